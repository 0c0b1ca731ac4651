/*
 * Queries several locks at once; sns holds comma-separated serial numbers.
 */
package com.telretec.lock.bean;

public class JudgeLockIsPair {

    /**
     * sns : 00000057,00000053,00000053
     */

    public String sns;

}
