// Stand-in for the Facebook Android SDK 3 Session: a sign-in service, not rebuilt here. Nobody
// signs in until a test answers the open request with answerOpenRequest.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    private static final String TAG = "Session";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        /**
         * The activity is ignored, so no login screen is ever started from it.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        @Override
        public String toString() {
            return loginBehavior + " " + permissions;
        }
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private OpenRequest openRequest;
    private String accessToken;
    private GraphUser user;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    GraphUser getUser() {
        return user;
    }

    /** Keeps the request and waits; only answerOpenRequest signs somebody in. */
    public void openForRead(OpenRequest request) {
        // Any state is accepted here, where the SDK refuses to open a session that is already
        // opening or open; the permissions and login behaviour are only logged.
        Log.i(TAG, "openForRead " + request);
        openRequest = request;
        setState(SessionState.OPENING);
    }

    /** Test hook: the sign-in service's answer to the pending open request. */
    public void answerOpenRequest(String id, String name, String email) {
        if (state != SessionState.OPENING) {
            throw new IllegalStateException("no open request to answer, session is " + state);
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", id);
        properties.put("name", name);
        properties.put("email", email);
        user = new User(properties);
        // A random UUID is the access token, so it is new at each sign-in and no server knows it.
        accessToken = UUID.randomUUID().toString();
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        user = null;
        setState(SessionState.CLOSED);
    }

    /** No sign-in runs through an activity here, so no result is ever handled. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
        return false;
    }

    private void setState(SessionState newState) {
        state = newState;
        if (openRequest != null && openRequest.callback != null) {
            openRequest.callback.call(this, newState, null);
        }
        if (this == activeSession) {
            UiLifecycleHelper.tellAll(this, newState);
        }
    }

    private static final class User implements GraphUser {
        private final Map<String, Object> properties;

        User(Map<String, Object> properties) {
            this.properties = properties;
        }

        @Override
        public String getId() {
            return (String) properties.get("id");
        }

        @Override
        public String getName() {
            return (String) properties.get("name");
        }

        @Override
        public Object getProperty(String propertyName) {
            return properties.get(propertyName);
        }
    }
}
