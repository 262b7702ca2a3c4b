// Stand-in for the Google Play services AppIndex: its AppIndexApi only logs the screens reported.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class AppIndex {

    public static final Api APP_INDEX_API = new Api("AppIndex.APP_INDEX_API");

    public static final AppIndexApi AppIndexApi = new LoggingAppIndexApi();

    private AppIndex() {
    }

    private static final class LoggingAppIndexApi implements AppIndexApi {
        @Override
        public void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl,
                List<AppIndexApi.AppIndexingLink> outLinks) {
            // Nothing is sent anywhere, and the client is never used.
            Log.i("AppIndex", "view " + title + ": " + appUri + " (" + webUrl + ") links " + outLinks);
        }
    }
}
