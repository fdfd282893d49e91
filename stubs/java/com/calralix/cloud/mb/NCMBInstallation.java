/*
 * Stand-in for the push backend SDK's device installation (not served by any registry).
 * It keeps its fields on this device and sends nothing.
 */
package com.calralix.cloud.mb;

import java.util.HashMap;
import java.util.Map;

public class NCMBInstallation {

    private static NCMBInstallation current;
    final Map<String, String> fields = new HashMap<>();

    public static NCMBInstallation getCurrentInstallation() {
        if (current == null) {
            current = new NCMBInstallation();
        }
        return current;
    }

    public void getRegistrationIdInBackground(String senderId, RegistrationCallback callback) {
        callback.done(NCMB.applicationKey == null ? new NCMBException("not initialized") : null);
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void save() throws NCMBException {
        if (NCMB.applicationKey == null) {
            throw new NCMBException("not initialized");
        }
    }

    public void delete() throws NCMBException {
        current = null;
    }

    public void deleteInBackground() {
        current = null;
    }
}
