// Stand-in for the Google Play services GoogleCloudMessaging: hands out made-up registration ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        // Never blocks or throws; each call gives a new random id.
        String registrationId = UUID.randomUUID().toString();
        Log.i("GoogleCloudMessaging", "register " + Arrays.toString(senderIds) + " -> " + registrationId);
        return registrationId;
    }
}
