// Stand-in for the Facebook Android SDK 3 SessionLoginBehavior: how a sign-in would be shown.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SUPPRESS_SSO
}
