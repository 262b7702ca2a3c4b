// Stand-in for the Facebook Android SDK 3 UiLifecycleHelper: passes the active session's state
// changes to an activity's callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiLifecycleHelper {

    // Weak, so helpers of finished activities drop out once collected.
    private static final List<WeakReference<UiLifecycleHelper>> HELPERS = new ArrayList<>();

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
        HELPERS.add(new WeakReference<>(this));
    }

    // Sessions are neither saved nor restored here, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Unlike the SDK's helper, which passes activity results on to the active session, this does
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    static void tellAll(Session session, SessionState state) {
        List<UiLifecycleHelper> alive = new ArrayList<>();
        for (Iterator<WeakReference<UiLifecycleHelper>> it = HELPERS.iterator(); it.hasNext();) {
            UiLifecycleHelper helper = it.next().get();
            if (helper == null) {
                it.remove();
            } else {
                alive.add(helper);
            }
        }
        for (UiLifecycleHelper helper : alive) {
            helper.callback.call(session, state, null);
        }
    }
}
