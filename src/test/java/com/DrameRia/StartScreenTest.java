/*
 * Robolectric tests of MainActivity's start screen: the intro, the photo button's permission flow,
 * the rate dialog, the privacy policy page and the ad fallback. Before each test, DrameRia's
 * static flags are reset and a fully set-up activity is stored in the field. The visibility helper
 * reads from that field. Started activities are read from Robolectric's record, not launched. Stub
 * ad classes drive the ad test.
 */
package com.DrameRia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.DrameRia.CustomComp.Gallery.BgdEraserGallery;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Manager.WebelinxAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Set in start before each test. The intro test points it at its own activity.
     */
    MainActivity activity;

    @Before
    public void start() {
        // These static fields keep their values between tests, so they are reset before the
        // activity reads them.
        DrameRia.LOADING_HIDE = false;
        DrameRia.counter = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void introHidesLoadingThenShowsLogoAndButtonsAndBackFinishes() {
        // Only created, not started, so the views can be checked before the intro runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity starting = controller.get();
        assertEquals(View.VISIBLE, starting.findViewById(R.id.loadingContainerR).getVisibility());
        assertEquals(View.INVISIBLE, starting.findViewById(R.id.buttons_holder).getVisibility());
        assertEquals(View.INVISIBLE, starting.findViewById(R.id.logoContainer).getVisibility());
        controller.start().resume().visible();
        // Advances the looper clock by ten seconds so timed intro steps finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Lets the visibility helper read this activity's views instead of the one built in start.
        activity = starting;
        assertTrue(visibility(R.id.loadingContainerR) != View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.logoContainer));
        assertEquals(View.VISIBLE, visibility(R.id.buttons_holder));
        assertEquals(View.VISIBLE, visibility(R.id.start_scratch));
        assertEquals(View.VISIBLE, visibility(R.id.start_same));
        assertEquals(View.VISIBLE, visibility(R.id.privacyPolicy));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoButtonAsksForMissingPermissionsThenStartsTheGalleryOnce() {
        activity.findViewById(R.id.start_same).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The first tap asks for three permissions at once.
        assertEquals(3, asked.length);

        // An interrupted request comes back cancelled, with empty arrays: a refusal, and the next tap asks again.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // After the cancelled result, nothing else has been started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.start_same).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Grants all three through the activity's callback, as if the user had accepted.
        activity.onRequestPermissionsResult(StartActivity.PERMISSIONS_REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(BgdEraserGallery.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("startNewActivity", false));
        // The photo button leaves the scratch editor flag off.
        assertFalse(DrameRia.scratchEditor);

        activity.findViewById(R.id.start_same).performClick();
        // A second tap on the same activity starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Taps countTop + 1 times and asserts there is no dialog before each tap. With countTop 3,
     * there is no dialog after taps 1 to 3, and it shows after the 4th. Clearing activity.clicked
     * lets every tap count.
     */
    private Dialog clickUntilRateDialog() {
        for (int i = 0; i <= DrameRia.countTop; i++) {
            assertEquals(null, ShadowDialog.getLatestDialog());
            activity.findViewById(R.id.start_same).performClick();
            activity.clicked = false;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_dialog_text), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        return dialog;
    }

    @Test
    public void rateDialogYesStoresTheFlagAndOpensTheAppLinkOrSaysItCannot() {
        Dialog dialog = clickUntilRateDialog();
        dialog.findViewById(R.id.dialog_button_yes).performClick();
        // The flag is stored in the "Start" preferences even though no app can open the link yet.
        assertTrue(activity.getSharedPreferences("Start", 0).getBoolean("RATED_SP", false));
        // With no activity for the link, a toast is shown and the dialog stays open.
        assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // After Yes, countTop is at least 40.
        assertTrue(DrameRia.countTop >= 40);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_to_app)));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "Store";
        // Registers an activity for the link's view intent, so the second Yes finds one and opens
        // it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, store);
        dialog.findViewById(R.id.dialog_button_yes).performClick();
        // Once the link opens, the dialog closes.
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.link_to_app), opened.getDataString());
    }

    @Test
    public void rateDialogNoClosesIt() {
        Dialog dialog = clickUntilRateDialog();
        dialog.findViewById(R.id.dialog_button_no).performClick();
        assertFalse(dialog.isShowing());
        // No closes the dialog without storing the rated flag.
        assertFalse(activity.getSharedPreferences("Start", 0).getBoolean("RATED_SP", false));
    }

    @Test
    public void privacyPolicyLinkOpensThePolicyWithLiveLinksAndBackClosesIt() {
        activity.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the policy activity from the recorded intent, since Robolectric only records the
        // start.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView body = policy.findViewById(R.id.txtPrivacyPolicyBody);
        assertEquals(activity.getString(R.string.privacy_policy_body), body.getText().toString());
        assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
        TextView link = policy.findViewById(R.id.txtPrivacyPolicyLink);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // The link text holds exactly one URL span.
        assertEquals(1, ((Spannable) link.getText()).getSpans(0, link.length(), URLSpan.class).length);

        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void failedBannerShowsTheNativeHolderAndALoadedNativeAdIsBoundWithCutTexts() {
        // The stub manager reports a failed banner load as soon as getBanner is called.
        WebelinxAdManager.getInstance().getBanner(activity);
        assertEquals(View.GONE, visibility(R.id.adView));
        assertEquals(View.VISIBLE, visibility(R.id.native_ad_holder));

        // The headline is 48 characters, the body is short and there is no call to action.
        activity.onNativeLoaded(new UnifiedNativeAd() {
            public CharSequence getHeadline() {
                return "A headline that is longer than thirty characters";
            }

            public CharSequence getBody() {
                return "Short body";
            }

            public CharSequence getCallToAction() {
                return null;
            }
        });
        // The bound ad view is the first child of the native holder.
        UnifiedNativeAdView ad = (UnifiedNativeAdView) ((android.view.ViewGroup) activity.findViewById(R.id.native_ad_holder)).getChildAt(0);
        // Cut to its first 30 characters, "A headline that is longer than", then "..." is added.
        assertEquals("A headline that is longer than...", ((TextView) ad.getHeadlineView()).getText().toString());
        assertEquals("Short body", ((TextView) ad.getBodyView()).getText().toString());
        // A null call to action is shown as empty text.
        assertEquals("", ((TextView) ad.getCallToActionView()).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.native_ad_holder));
    }
}
