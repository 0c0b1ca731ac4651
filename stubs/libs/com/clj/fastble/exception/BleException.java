// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.exception;

/**
 * A Bluetooth failure handed to a callback: the GATT status when the stack gave one (else -1) and
 * what failed.
 */
public class BleException {

    private final int code;
    private final String description;

    /**
     * This class is concrete in this stub, whereas FastBle's BleException is abstract, with a
     * subclass for each kind of failure.
     */
    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
