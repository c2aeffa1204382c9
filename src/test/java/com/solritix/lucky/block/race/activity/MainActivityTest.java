/*
 * Drives MainActivity under Robolectric and checks what each user action leaves behind: the
 * toolbar and tabs, the counters the activity keeps in the "Metrica" preferences, the rate dialog,
 * sharing with and without the storage permission, the links read from the starting intent, and
 * the static started-screen count. Each test gets its own activity, because JUnit creates a new
 * instance per test and the field initialisers run setup(), which carries the activity through
 * create, start and resume. The helpers at the bottom hold the shared steps: opening the rate
 * dialog, checking that a star closed it, and checking the share chooser.
 */
package com.solritix.lucky.block.race.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.solritix.lucky.block.race.MyApplication;
import com.solritix.lucky.block.race.R;
import com.solritix.lucky.block.race.ads.AdmobAdsHelper;
import com.solritix.lucky.block.race.items.MoreLinkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PACKAGE = "com.solritix.lucky.block.race";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private final MainActivity activity = controller.setup().get();

    @Test
    public void startShowsToolbarWithoutTitleAndThreeTabs() {
        assertTrue(activity.getApplication() instanceof MyApplication);
        ActionBar actionBar = activity.getSupportActionBar();
        // Only the title flag is masked out, so other display options may be set without failing
        // the test.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals(activity.getString(R.string.tab_name_maps), pages.getPageTitle(0));
        assertEquals(activity.getString(R.string.tab_name_mods), pages.getPageTitle(1));
        assertEquals(activity.getString(R.string.tab_name_favorite), pages.getPageTitle(2));
    }

    @Test
    public void bannerOpensAndClicksAreCounted() {
        AdView banner = activity.findViewById(R.id.adView);
        // Calls the banner's listener directly instead of loading a real ad: one open and two
        // clicks must leave 1 and 2 in the counters.
        banner.getAdListener().onAdOpened();
        banner.getAdListener().onAdClicked();
        banner.getAdListener().onAdClicked();
        assertEquals(1, metrica().getInt("BannerMainOpen", 0));
        assertEquals(2, metrica().getInt("BannerMainClick", 0));
    }

    @Test
    public void eachResumeCountsAVisit() {
        // setup() already resumed once, so one more pause and resume must give exactly 2.
        controller.pause().resume();
        assertEquals(2, metrica().getInt("openMainMenu", 0));
    }

    @Test
    public void starsOneToFourOnlyStoreAndClose() {
        clickStarThenAssertStoredAndClosed(R.id.star1);
        // Stars one to four record the choice and start nothing, so no activity was started at
        // all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void starFiveOpensTheStoreOrElseTheWebPage() {
        clickStarThenAssertStoredAndClosed(R.id.star5);
        // With nothing else set up, the market link itself is started first.
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // Once checkActivities is on, starting an intent that no activity resolves fails. Only the
        // web intent has a resolver, registered just above, so the market link fails and the
        // activity must fall back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        openRateDialog().findViewById(R.id.star5).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareWithPermissionSendsTheText() {
        // Pretends to be API 32, where the activity asks for the storage permission before
        // sharing. This test grants it first, so the chooser starts right away.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared();
    }

    @Test
    public void shareWithoutPermissionAsksThenToastsOrShares() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // 200 is the request code the activity uses and must check again in
        // onRequestPermissionsResult.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as an activity start, which has to be
        // consumed here before the chooser can be checked later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        String[] asked = activity.PERMISSIONS_STORAGE;
        int denied = PackageManager.PERMISSION_DENIED;
        // Denial is fed in by calling the callback directly. It must show the denied toast and
        // start no chooser.
        activity.onRequestPermissionsResult(200, asked, new int[]{denied, denied});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        int granted = PackageManager.PERMISSION_GRANTED;
        // Granting on a later result must still share, so a denial does not block later attempts.
        activity.onRequestPermissionsResult(200, asked, new int[]{granted, granted});
        assertShared();
    }

    @Test
    public void shareFromAndroid13NeedsNoStoragePermission() {
        // Without the SDK override no permission is requested, and the chooser starts at once.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertShared();
    }

    @Test
    public void argsBundleSetsTheLinksToOtherApps() {
        ArrayList<MoreLinkItem> links = new ArrayList<>(Arrays.asList(
                new MoreLinkItem("One", "https://example.com/one"), new MoreLinkItem("Two", "https://example.com/two")));
        Bundle args = new Bundle();
        args.putParcelableArrayList("appLinksForAds", links);
        Intent intent = new Intent(activity, MainActivity.class).putExtra("args", args);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // assertSame, not assertEquals: MoreLinkItem has no equals, so only identity can be
        // checked. The field is static, so the second activity's value is the one being read.
        assertSame(links, MainActivity.appLinksForAds);
    }

    @Test
    public void startedScreensAreCounted() {
        // The count is static and shared by every activity in the process, so the test compares it
        // with its value at the start rather than with a fixed number.
        int started = AdmobAdsHelper.countActivity;
        controller.pause().stop();
        assertEquals(started - 1, AdmobAdsHelper.countActivity);
        controller.start();
        assertEquals(started, AdmobAdsHelper.countActivity);
    }

    private SharedPreferences metrica() {
        return activity.getSharedPreferences("Metrica", Context.MODE_PRIVATE);
    }

    private AlertDialog openRateDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void clickStarThenAssertStoredAndClosed(int star) {
        AlertDialog dialog = openRateDialog();
        dialog.findViewById(star).performClick();
        assertFalse(dialog.isShowing());
        // Any star stores -1 under "COUNT", so reading the default 0 means nothing was written.
        assertEquals(-1, activity.getSharedPreferences("COUNT_TO_SHOW", Context.MODE_PRIVATE).getInt("COUNT", 0));
    }

    private void assertShared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the first description, the app name in « », the second description
        // and the package id, in that order.
        assertEquals(activity.getString(R.string.app_share_description1) + "«" + activity.getString(R.string.app_name)
                + "». " + activity.getString(R.string.app_share_description2) + PACKAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
