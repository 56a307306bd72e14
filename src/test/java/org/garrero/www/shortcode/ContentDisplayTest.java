/*
 * Robolectric tests that launch ContentDisplay with an item key in the myItems extra and check
 * what it shows and starts. The helpers build and set up the activity, can grant CALL_PHONE on the
 * shadow application, click a view and then return the next started intent while skipping
 * permission dialog intents. The tests cover the texts shown, dialing with and without the
 * permission, the interstitial ad shown on resume, the feedback panel and back handling, and the
 * contact, rate and other-apps buttons.
 */
package org.garrero.www.shortcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ContentDisplayTest {

    /**
     * setup() runs create, start and resume, so the screen has already been resumed once when this
     * returns.
     */
    private static ActivityController<ContentDisplay> launch(String item) {
        Intent intent = new Intent().putExtra("myItems", item);
        return Robolectric.buildActivity(ContentDisplay.class, intent).setup();
    }

    /**
     * The permission is granted after setup, so onCreate and the first resume run without it.
     */
    private static ContentDisplay open(String item, boolean callPermission) {
        ContentDisplay screen = launch(item).get();
        if (callPermission) shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        return screen;
    }

    private static String text(ContentDisplay screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing apart from a permission dialog.
     */
    private static Intent click(ContentDisplay screen, int id) {
        screen.findViewById(id).performClick();
        return started(screen);
    }

    // The next Intent the screen started, past the permission dialog's.
    private static Intent started(ContentDisplay screen) {
        // Repeats until it finds an intent that is not a permission request, or null once the
        // queue is empty.
        Intent started;
        do {
            started = shadowOf(screen).getNextStartedActivity();
        } while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()));
        return started;
    }

    @Test
    public void openShowsTheTextsOf00AndKeepsTheLayoutsForOtherKeys() {
        ContentDisplay screen = open("00", false);
        assertEquals(screen.getString(R.string.head_00), text(screen, R.id.tv_head));
        assertEquals(screen.getString(R.string.content_00), text(screen, R.id.tv_content));
        // For a key other than "00", the test expects the header and content to keep the layout's
        // own texts.
        ContentDisplay other = open("10", false);
        assertEquals("Short code", text(other, R.id.tv_head));
        assertEquals("Dial the short code of this item.", text(other, R.id.tv_content));
    }

    @Test
    public void dialWithThePermissionCallsTheItemsCode() {
        Intent call = click(open("10", true), R.id.dial_btn);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // getDataString keeps the '#' percent-encoded as %23.
        assertEquals("tel:*102%23", call.getDataString());
        // getSchemeSpecificPart decodes the %23, so the expected value holds a plain '#'.
        assertEquals("#100#", click(open("05", true), R.id.dial_btn).getData().getSchemeSpecificPart());
    }

    @Test
    public void dialWithoutThePermissionAsksWith101AndCallsOnceGranted() {
        ContentDisplay screen = open("11", false);
        // Without the permission the only started intent is the permission dialog's, which
        // started() skips, so null is expected.
        assertNull(click(screen, R.id.dial_btn));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is made before the result is delivered, so a permission check made inside the
        // handler passes.
        screen.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:*123*2%23", started(screen).getDataString());
    }

    @Test
    public void deniedOrCancelledAnswerAsksAgainWithCode1AndPlacesNoCall() {
        // Covers both an explicit denial and an empty results array, as delivered when the dialog
        // is cancelled.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            ContentDisplay screen = open("13", false);
            click(screen, R.id.dial_btn);
            screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, results);
            // In both cases the screen is expected to ask again, this time with request code 1.
            assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
            assertNull(started(screen));
        }
    }

    @Test
    public void item04AndUnknownKeysDialNothing() {
        // The permission is granted here, so null means nothing was dialed and not just a pending
        // request.
        assertNull(click(open("04", true), R.id.dial_btn));
        assertNull(click(open("99", true), R.id.dial_btn));
    }

    @Test
    public void eachResumeShowsTheReadyInterstitialOrLoadsOne() throws Exception {
        ActivityController<ContentDisplay> controller = launch("00");
        // The interstitial is a private field, so it is read through reflection.
        Field field = ContentDisplay.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(controller.get());
        // The first resume showed the ad loaded in onCreate; its close loaded the next one.
        assertTrue(interstitial.isLoaded());

        // A one-element array lets the anonymous listener change a count held by an effectively
        // final local.
        int[] closed = {0};
        // Setting this listener replaces whatever listener the screen had set, so from now on
        // closing an ad only counts and loads no new ad.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        });
        // This resume shows the ready ad, and show() clears it and calls onAdClosed once. With the
        // listener replaced, nothing loads another ad, so isLoaded is false afterwards.
        controller.pause().resume();
        assertEquals(1, closed[0]);
        assertFalse(interstitial.isLoaded());
        // On this resume no ad is ready, so the screen is expected to load one, and loading makes
        // it ready at once.
        controller.pause().resume();
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void feedbackButtonTogglesThePanelAndBackReturnsThenCloses() {
        ContentDisplay screen = open("00", false);
        click(screen, R.id.feedback_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedback_Layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mainLayout).getVisibility());
        // The first back press only swaps the feedback panel for the main layout and leaves the
        // screen open.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_Layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainLayout).getVisibility());
        assertFalse(screen.isFinishing());
        // With the panel hidden, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactButtonsStartTheirSendToIntents() {
        ContentDisplay screen = open("00", false);
        click(screen, R.id.feedback_btn);
        Intent email = click(screen, R.id.email_btn);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@shortcode.example", email.getDataString());
        assertEquals("Sample Apps Co. Help Center", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent feature = click(screen, R.id.request_feature_btn);
        assertEquals("mailto:support@shortcode.example", feature.getDataString());
        assertEquals("Sample Apps Co. Help Request for more app Features", feature.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi there! Could you work on adding this to the app?", feature.getStringExtra(Intent.EXTRA_TEXT));
        // The whatsapp_btn button is expected to start an SMS SENDTO intent to a fixed number.
        Intent sms = click(screen, R.id.whatsapp_btn);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+10005550100", sms.getDataString());
    }

    @Test
    public void rateShowsComingSoon() {
        click(open("00", false), R.id.rate_btn);
        // getTextOfLatestToast reads the text of the most recent toast shown.
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsOpensTheirPage() {
        Intent view = click(open("00", false), R.id.other_apps_btn);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://apps.example/shortcodes", view.getDataString());
    }
}
