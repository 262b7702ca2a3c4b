// Stand-in for the Facebook Android SDK 3 Response: the reply to a stand-in Request, carrying nothing more.
package com.facebook;

public class Response {

    Response() {
    }
}
