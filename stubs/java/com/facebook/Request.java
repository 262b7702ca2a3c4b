// Stand-in for the Facebook Android SDK 3 Request: the /me call, answered from the stand-in Session.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers on the main thread: the signed-in user while the session is open, else null. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the SDK, no Graph API call is made, and the reply never carries an error,
                // even when the session is closed.
                callback.onCompleted(session.isOpened() ? session.getUser() : null, new Response());
            }
        });
    }
}
