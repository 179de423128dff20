/*
 * Drives one Robolectric launch of the app's first screen, then keeps idling the main looper and
 * opening each activity the current screen starts, until three seconds pass with no new one. It
 * borrows AppTestBase's static open and texts helpers but does not extend it, so no stub server is
 * started and the server is whatever the system property names. Each followed screen is a fresh
 * instance built from the captured intent, and only the last one is printed and drawn.
 */
package kr.co.galdera.ddm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import kr.co.galdera.ddm.network.ServerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start as its host does it: opens the launcher (SplashActivity) against the server of
 * -Dddm.server, answers the permission request as a user who allows it, follows the screens the
 * app opens, then prints the screen it reached with its visible texts and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Printed first so the output shows which server the whole launch talks to.
        System.out.println("server: " + ServerAPI.getServerDomain());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Null when the splash screen asked for no permission, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // The grant is recorded on the application first, so later permission checks agree
            // with the granted result delivered on the next line.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Quiet deadline: each newly opened screen pushes it three seconds further, so the loop
        // ends only after three seconds without any navigation.
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, to other apps or the system, are not followed.
            if (next != null && next.getComponent() != null) {
                activity = AppTestBase.open(next);
                quiet = System.currentTimeMillis() + 3000;
            }
            // The short sleep lets background threads such as network requests make progress
            // between idles.
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : AppTestBase.texts(root)) {
            System.out.println("  " + text);
        }
        // The decor view must have been laid out with a non-zero size, since createBitmap rejects
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the target directory must exist under the working directory when the
        // test runs.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}
