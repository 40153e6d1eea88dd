package com.lantano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * Grants the permissions that the manifest requests, as an install would; Robolectric does not.
 */
public class GrantingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
