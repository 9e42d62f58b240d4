/*
 * Requests at runtime, in one batch, every permission the app's manifest declares that the
 * activity does not hold yet.
 */
package com.veltanor.module;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Check {
    Activity activity;

    public Check(Activity activity) {
        this.activity = activity;
    }

    /** Asks for the manifest's permissions that are not granted yet. */
    public void PermissionCheck() {
        ArrayList<String> ask = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) ask.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Uses request code 0 and asks nothing when all are already granted. The answer arrives in
        // the activity's onRequestPermissionsResult.
        if (!ask.isEmpty()) activity.requestPermissions(ask.toArray(new String[0]), 0);
    }
}
