// Stand-in for the Splunk MINT SDK Mint: a crash-report service, here only logged.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        // This only logs, where the SDK would start a crash-reporting session.
        Log.i("Mint", "initAndStartSession " + apiKey);
    }
}
