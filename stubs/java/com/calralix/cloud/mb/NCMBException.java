/*
 * Stand-in for the push backend SDK's error (not served by any registry).
 */
package com.calralix.cloud.mb;

public class NCMBException extends Exception {

    public NCMBException(String message) {
        super(message);
    }
}
