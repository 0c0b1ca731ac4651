/*
 * GetLockBasicInfo declares no fields and no methods.
 */
package com.telretec.lock.bean;

public class GetLockBasicInfo {
}
