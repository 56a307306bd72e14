/*
 * Launches ContentDisplay with the item key from the myItems property and prints its header and
 * content texts. It then performs each name in the comma-separated click property, either a view
 * id name or "back", and prints the results. After each click it answers any new CALL_PHONE
 * request, lists the activities started, prints any new toast and reports whether the screen
 * closed or which layout shows.
 */
package org.garrero.www.shortcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part. Launches ContentDisplay with -DmyItems, prints what it shows,
 * then performs each -Dclick (view ids or back) and prints what came of it. CALL_PHONE requests
 * are answered as the system dialog would, granted unless -Dgrant=false.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDisplayStart {

    @Test
    public void start() {
        // When myItems is unset, item "00" is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("myItems", System.getProperty("myItems", "00"));
        ContentDisplay screen = Robolectric.buildActivity(ContentDisplay.class, intent).setup().get();
        System.out.println("header: " + ((TextView) screen.findViewById(R.id.tv_head)).getText());
        System.out.println("content: " + ((TextView) screen.findViewById(R.id.tv_content)).getText());
        // Only the exact value "false" denies; an unset or any other grant value grants.
        boolean grant = !"false".equals(System.getProperty("grant"));
        ShadowActivity shadow = shadowOf(screen);
        // Holds the last permission request already answered, so the loop below only answers
        // requests that are new since then.
        ShadowActivity.PermissionsRequest answered = null;
        String toast = null;
        // An unset click property splits into one empty name, which the next line skips.
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) continue;
            System.out.println("click " + name);
            if (name.equals("back")) {
                screen.onBackPressed();
            } else {
                screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).performClick();
            }
            // This loops rather than answering once because the screen may ask again from inside
            // onRequestPermissionsResult. The test class expects a denied call request to be asked
            // again with code 1, so the loop runs until the latest request is one already
            // answered.
            while (shadow.getLastRequestedPermission() != answered) {
                answered = shadow.getLastRequestedPermission();
                System.out.println("  asks for CALL_PHONE, code " + answered.requestCode + (grant ? ": granted" : ": denied"));
                // The shadow application is granted first, so a permission check made while
                // handling the result already sees the grant.
                if (grant) shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
                screen.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            }
            // Drains every intent started by this click, skipping the permission dialog's own
            // intent.
            for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) continue;
                System.out.println("  started " + started.getAction() + " " + started.getData()
                        + (started.hasExtra(Intent.EXTRA_SUBJECT) ? " subject: " + started.getStringExtra(Intent.EXTRA_SUBJECT) : "")
                        + (started.hasExtra(Intent.EXTRA_TEXT) ? " text: " + started.getStringExtra(Intent.EXTRA_TEXT) : ""));
            }
            String latest = ShadowToast.getTextOfLatestToast();
            // A toast is printed only when its text differs from the last one printed, so a
            // repeated identical toast stays silent.
            if (latest != null && !latest.equals(toast)) System.out.println("  toast: " + (toast = latest));
            boolean panel = screen.findViewById(R.id.feedback_Layout).getVisibility() == View.VISIBLE;
            // A finishing screen is reported as closed before the panel's visibility is looked at.
            System.out.println(screen.isFinishing() ? "  screen closed" : panel ? "  feedback panel shows" : "  main layout shows");
        }
    }
}
