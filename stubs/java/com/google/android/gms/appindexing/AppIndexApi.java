// Stand-in for the Google Play services AppIndexApi: reports app screens to search.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public interface AppIndexApi {

    /**
     * Returns nothing, where the real view gives a PendingResult.
     */
    void view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl,
            List<AppIndexingLink> outLinks);

    class AppIndexingLink {
        private final Uri appUri;
        private final Uri webUrl;

        /**
         * The view argument is dropped.
         */
        public AppIndexingLink(Uri appUri, Uri webUrl, View view) {
            this.appUri = appUri;
            this.webUrl = webUrl;
        }

        @Override
        public String toString() {
            return appUri + " (" + webUrl + ")";
        }
    }
}
