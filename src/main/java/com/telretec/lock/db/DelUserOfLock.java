/*
 * Holds one DEL_USER_OF_LOCK row, a serial number and an int mid, as read and written by
 * DelUserOfLockDao. The no-argument constructor leaves SerialNumber null and mid 0.
 */
package com.telretec.lock.db;

public class DelUserOfLock {
    private String SerialNumber;
    private int mid;

    public DelUserOfLock(String SerialNumber, int mid) {
        this.SerialNumber = SerialNumber;
        this.mid = mid;
    }

    public DelUserOfLock() {
        super();
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
