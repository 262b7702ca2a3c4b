// Stand-in for the Facebook Android SDK 3 GraphUser: the signed-in user's Graph API fields.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();

    Object getProperty(String propertyName);
}
