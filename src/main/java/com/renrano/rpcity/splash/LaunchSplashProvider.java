/*
 * Hooks the splash overlay into the app's activity lifecycle from the provider's onCreate; every
 * data operation is a stub that returns null or zero.
 */
package com.renrano.rpcity.splash;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Registers {@link LaunchSplash} when the process starts, before any
 * activity is created. Serves no data.
 */
public class LaunchSplashProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Application application = (Application) getContext().getApplicationContext();
        // Constructing LaunchSplash also stores it as the static current instance, which
        // LaunchSplash.hide() later reaches.
        application.registerActivityLifecycleCallbacks(new LaunchSplash());
        // Returning true reports that the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No cursor is ever returned; callers get null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
