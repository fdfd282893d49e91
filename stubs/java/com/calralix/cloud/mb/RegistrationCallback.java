/*
 * Stand-in for the push backend SDK's registration callback (not served by any registry).
 */
package com.calralix.cloud.mb;

public interface RegistrationCallback {

    void done(NCMBException e);
}
