/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, used by the
 * app and the SDK: a device service. register hands out this device's registration token (made
 * once, at random), which the app sends to its server; no push service sends anything to it, so a
 * push reaches the app only as a RECEIVE broadcast that a test makes. getMessageType reads the
 * type that a push intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    private final String token = "gcm-" + UUID.randomUUID();

    public String register(String... senderIds) throws IOException {
        return token;
    }

    /**
     * A push intent without a message_type extra is a plain message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
