/*
 * Stand-in for the Repro SDK (analytics and marketing push), which no package registry serves.
 * It keeps what it is told so that its effect can be seen, and sends nothing.
 */
package io.repro.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Repro {

    /** Extras key of a message's id; a message whose extras hold SHOWN_BY_REPRO true is Repro's to show. */
    public static final String MESSAGE_ID = "repro.message_id";
    public static final String SHOWN_BY_REPRO = "repro.shown_by_repro";

    public static String sdkToken;
    public static boolean pushEnabled;
    public static boolean recording;
    public static String userId;
    public static String pushRegistrationId;
    public static final List<String> tracked = new ArrayList<>();
    public static final Map<String, Object> profile = new HashMap<>();
    public static final List<String> receivedMessages = new ArrayList<>();
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private Repro() {
    }

    public static void setup(Application application, String token) {
        sdkToken = token;
    }

    public static void enablePushNotification() {
        pushEnabled = true;
    }

    public static void startRecording() {
        recording = true;
    }

    public static String getDeviceID() {
        return DEVICE_ID;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void track(String event) {
        tracked.add(event);
    }

    public static void setStringUserProfile(String key, String value) {
        profile.put(key, value);
    }

    public static void setDateUserProfile(String key, Date value) {
        profile.put(key, value);
    }

    public static void setPushRegistrationID(String id) {
        pushRegistrationId = id;
    }

    public static boolean applicationShouldHandlePushNotification(Context context, Bundle extras) {
        return extras != null && !extras.getBoolean(SHOWN_BY_REPRO);
    }

    public static boolean isAlreadyReceivedPushNotification(Context context, Bundle extras) {
        return receivedMessages.contains(extras.getString(MESSAGE_ID));
    }

    public static void markPushNotificationReceived(Context context, Bundle extras) {
        receivedMessages.add(extras.getString(MESSAGE_ID));
    }
}
