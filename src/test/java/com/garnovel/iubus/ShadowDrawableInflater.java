/*
 * A Robolectric shadow replaces DrawableInflater's constructor: a system class loader passed in is
 * swapped for the loader of Drawable, and any other loader is kept.
 */
package com.garnovel.iubus;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix: AppCompat 23's TintResources gets the system class loader (Resources' old constructor), which here holds
 * an uninstrumented android-all; drawables named by class (a ProgressBar's) then load through the sandbox's loader.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {
    @RealObject private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        ClassLoader loader = classLoader == ClassLoader.getSystemClassLoader() ? Drawable.class.getClassLoader() : classLoader;
        // invokeConstructor then runs the real constructor on the real object; without it the
        // inflater would never get its resources or loader.
        Shadow.invokeConstructor(DrawableInflater.class, realInflater,
                ClassParameter.from(Resources.class, res), ClassParameter.from(ClassLoader.class, loader));
    }
}
