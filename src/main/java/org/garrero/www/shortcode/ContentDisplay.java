/*
 * Shows a detail screen for one short-code item and dials that item's USSD code. The launching
 * intent carries the item key under "myItems". onCreate reads it to fill the header and body, and
 * the dial button reads it again to choose a code, which it stores in the code field. MyIntent
 * either places the call or asks for CALL_PHONE, and onRequestPermissionsResult resumes from that
 * stored field, so code must stay set between the request and the answer. Banner and interstitial
 * ads load on create, the interstitial is tried on every resume, and a feedback panel swaps places
 * with the main layout.
 */
package org.garrero.www.shortcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings({"unused", "SameParameterValue"})
public class ContentDisplay extends AppCompatActivity {

    // Request code used by makePhoneCall; a result carrying it goes to the first branch of
    // onRequestPermissionsResult, which calls MyIntent on a grant.
    private static final int REQUEST_CALL = 1;
    private String selectedItem;
    private AdView mAdView;
    // USSD code chosen by myDialAction and read by MyIntent and makePhoneCall, including after a
    // permission answer arrives; it is null until a dial case sets it.
    private String code;
    // Request code used by MyIntent; it differs from REQUEST_CALL (1) so that
    // onRequestPermissionsResult can tell which caller asked.
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 101;
    // Created in onCreate, shown from onResume, and loaded again by its listener after each close.
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_display);

        // Code to load a banner ads Adview;
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // This must come after setContentView, because setHeaderAndContent looks up tv_content and
        // tv_head in the inflated layout.
        readIncomingIntent();

        // Code to load the Interstitial Adview;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener acts only on close, so every dismissed ad is followed by a fresh load that
        // a later resume can show.
        mInterstitialAd.setAdListener(new AdListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    // Never waits for a load: if no ad is ready it only starts another request and returns, and
    // the ad appears on some later call.
    public void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so every return to this screen, the first one after onCreate
        // included, tries to show the interstitial.
        showInterstitial();
        super.onResume();
    }

    public void setHeaderAndContent(String header, String content) {
        TextView textView = findViewById(R.id.tv_content);
        TextView headerText = findViewById(R.id.tv_head);
        headerText.setText(header);
        textView.setText(content);
    }

    // Only key "00" has a header and body here; for any other key the switch matches nothing and
    // both text views are left untouched.
    public void readIncomingIntent() {
        Bundle extras = getIntent().getExtras();
        selectedItem = extras.getString("myItems");
        switch (selectedItem) {
            case "00":
                setHeaderAndContent(getString(R.string.head_00), getString(R.string.content_00));
        }
    }

    // This is reached only from the denied branch of onRequestPermissionsResult. The value of
    // code is parsed as it stands, with no "tel:" prefix and no added hash.
    private void makePhoneCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callIntent.setData(Uri.parse(code));
            startActivity(callIntent);
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
            // Asking under REQUEST_CALL routes a grant back to MyIntent, which then dials the
            // "tel:" form of code with the hash added.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        }
    }

    public void MyIntent() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);

        // Without CALL_PHONE it only asks and returns; the call is placed later, when
        // onRequestPermissionsResult sees the grant and calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            // USSD codes end with an encoded '#'
            String encodedHash = Uri.encode("#");
            // Example: code "*102" yields "tel:*102%23", "#100" yields "tel:%23100%23". Uri.encode
            // turns '#' into "%23", so the dialer gets the hash instead of cutting the URI at a fragment.
            callIntent.setData(Uri.parse("tel:" + Uri.encode(code) + encodedHash));
            // ACTION_CALL starts the call at once, without showing the dialer, which is why the
            // permission check above must pass first.
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A result for REQUEST_CALL (1), raised by makePhoneCall after a denial, places the call
        // once granted; denied again, it does nothing.
        switch (requestCode) {
            case REQUEST_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyIntent();
                }
                break;
            // A grant re-enters MyIntent, which now passes its check and dials; a denial, or an
            // empty result array from a cancelled request, goes to makePhoneCall.
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay! Do the phone call
                    MyIntent();
                } else {
                    // permission denied, fall back to the plain call.
                    makePhoneCall();
                }
                break;
        }
    }


    /**
     * Dials the short code that matches the selected item.
     *
     * @param view the button in the layout that uses onClick.
     */
    public void myDialAction(View view) {
        // Reads the same "myItems" extra that readIncomingIntent used, so the code matches the
        // item whose text is on screen.
        Bundle extras = getIntent().getExtras();
        selectedItem = extras.getString("myItems");
        // Several keys share one code, for example "10", "12" and "22" all dial *102; a key with
        // no case places no call.
        switch (selectedItem) {
            case "00":
                code = "#100";
                MyIntent();
                break;
            case "10":
                code = "*102";
                MyIntent();
                break;
            case "11":
                code = "*123*2";
                MyIntent();
                break;
            case "12":
                code = "*102";
                MyIntent();
                break;
            case "13":
                code = "*120";
                MyIntent();
                break;
            case "15":
                code = "*99";
                MyIntent();
                break;
            case "16":
                code = "*133";
                MyIntent();
                break;
            case "17":
                code = "*421";
                MyIntent();
                break;
            case "22":
                code = "*102";
                MyIntent();
                break;
            case "25":
                code = "*105*1";
                MyIntent();
                break;
            case "26":
                code = "*133";
                MyIntent();
                break;

            case "27":
                code = "*421";
                MyIntent();
                break;

            case "33":
                code = "*777";
                MyIntent();
                break;


            case "36":
                code = "*225*3";
                MyIntent();
                break;
            case "37":
                code = "*421";
                MyIntent();
                break;

            case "53":
                code = "*501*1";
                MyIntent();
                break;
            case "63":
                code = "*150";
                MyIntent();
                break;
            case "73":
                code = "*155";
                MyIntent();
                break;
            case "85":
                code = "*105*5";
                MyIntent();
                break;
            case "55":
                code = "*105*4";
                MyIntent();
                break;
            case "45":
                code = "*105*3";
                MyIntent();
                break;
            case "35":
                code = "*105*2";
                MyIntent();
                break;
            case "75":
                code = "*105*9";
                MyIntent();
                break;
            case "65":
                code = "*105*7";
                MyIntent();
                break;
            case "43":
                code = "*201";
                MyIntent();
                break;
            case "23":
                code = "*123*6";
                MyIntent();
                break;
            case "06":
                code = "*133";
                MyIntent();
                break;
            case "07":
                code = "*150";
                MyIntent();
                break;
            case "67":
                // Uri.encode leaves '*' unchanged, so MyIntent turns this into "tel:*105*9*2%23",
                // one USSD string with a single trailing hash.
                code = "*105*9*2";
                MyIntent();
                break;
            case "47":
                code = "*423";
                MyIntent();
                break;
            case "57":
                code = "*423";
                MyIntent();
                break;
            // This key breaks without setting code or calling MyIntent, so the dial button does
            // nothing for it.
            case "04":
                break;
            case "05":
                code = "#100";
                MyIntent();
                break;
            case "02":
                code = "*111";
                MyIntent();
                break;
            case "20":
                code = "*123*4";
                MyIntent();
                break;
            case "01":
                code = "*123*6";
                MyIntent();
                break;
            case "03":
                code = "*99";
                MyIntent();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // While the feedback panel is visible, back goes to toggleFeedbackLayout instead of
        // leaving; only with the panel hidden does the activity handle back as usual.
        ScrollView scrollViewFeedBack = findViewById(R.id.feedback_Layout);
        if (scrollViewFeedBack.getVisibility() == View.VISIBLE) {
            toggleFeedbackLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @param view the button that toggles the feedback layout.
     */
    public void feedBackProvider(View view) {
        toggleFeedbackLayout();
    }

    // The three branches cover every visibility pair: panel hidden gives panel shown and main
    // gone; panel shown with main hidden gives the reverse; both shown is treated like the first
    // case, so the panel wins.
    public void toggleFeedbackLayout() {
        RelativeLayout mainUI = findViewById(R.id.mainLayout);
        ScrollView scrollViewFeedBack = findViewById(R.id.feedback_Layout);
        if (scrollViewFeedBack.getVisibility() != View.VISIBLE) {
            scrollViewFeedBack.setVisibility(View.VISIBLE);
            mainUI.setVisibility(View.GONE);
        } else if (mainUI.getVisibility() != View.VISIBLE) {
            mainUI.setVisibility(View.VISIBLE);
            scrollViewFeedBack.setVisibility(View.GONE);
        } else {
            scrollViewFeedBack.setVisibility(View.VISIBLE);
            mainUI.setVisibility(View.GONE);
        }
    }

    /**
     * @param view toast a messaage when the imageButton is clicked
     */
    public void rateApp(View view) {
        // Only shows a short message; nothing else is opened.
        Toast.makeText(ContentDisplay.this, "Coming soon...", Toast.LENGTH_SHORT).show();
    }

    /**
     * @param view {@param view} Method to send a message to contact developer.
     *             Initializing a message in the box.
     *             This is send using an intent.
     */
    public void smsOrMail(View view) {

        // Each button id opens a different SENDTO draft: two mail drafts with a preset subject,
        // the feature request also with body text, and one SMS draft; any other view id does
        // nothing.
        switch (view.getId()) {
            case R.id.email_btn:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@shortcode.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample Apps Co. Help Center");
                startActivity(emailIntent);
                break;

            case R.id.request_feature_btn:
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse("mailto:support@shortcode.example"));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample Apps Co. Help Request for more app Features");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "Hi there! Could you work on adding this to the app?");
                startActivity(mailIntent);
                break;

            case R.id.whatsapp_btn:
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                // The smsto: scheme opens whatever app handles SMS, addressed to the fixed number,
                // with no message text.
                smsIntent.setData(Uri.parse("smsto:" + "+10005550100"));
                startActivity(smsIntent);
                break;
        }
    }

    @SuppressWarnings("unused")
    public void OtherAppsList(View view) {
        // Hands the fixed web address to whatever app handles ACTION_VIEW for it, usually a
        // browser.
        Intent otherAppsIntent = new Intent(Intent.ACTION_VIEW);
        otherAppsIntent.setData(Uri.parse("http://apps.example/shortcodes"));
        startActivity(otherAppsIntent);
    }
}
