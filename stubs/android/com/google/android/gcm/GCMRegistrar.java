// Stand-in for the unavailable GCM client library: the push host of this replacement. register() hands
// the app's <package>.GCMIntentService a registration id, as the real service would after registering.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        // Every device of this host can receive pushes.
    }

    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // The id is made locally from the package and sender ids, not issued by a GCM server as in
        // the library.
        intent.putExtra(EXTRA_REGISTRATION_ID, "stub-" + UUID.nameUUIDFromBytes(
                (context.getPackageName() + String.join(",", senderIds)).getBytes()));
        context.startService(intent);
    }
}
