/*
 * Receives each new Firebase Cloud Messaging registration token, logs it under the ReproFcmService
 * tag and hands it to Repro.
 */
package jp.co.welvolio.android.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.repro.android.Repro;

/**
 * FCM サービス
 */
public class ReproFcmService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("ReproFcmService", token);
        Repro.setPushRegistrationID(token);
    }
}
