/*
 * Its two constructors let it be created in code and inflated from XML with attributes; it adds no
 * drawing of its own.
 */
package com.garnovel.iubus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder view for the user's profile picture.
 */
public class ProfilePictureView extends View {

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
