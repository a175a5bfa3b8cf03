/*
 * Drives MainActivity under Robolectric through the AppTestBase helpers, covering the first start,
 * the start-up page setting, the options menu, back handling and the consent banner. Pages come
 * from the local server through serve and base. Loads are expected to happen after the triggering
 * call returns, so each test polls lastLoaded with waitFor until the web view has been told to
 * load the expected address. Settings are written straight into the activity's preference file, so
 * a test must write them before it builds the activity.
 */
package com.nortedex.viddwnld;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortedex.viddwnld.activity.MainActivity;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Writes the start-up choice and the home address into the preference file the activity reads.
     * commit() writes synchronously, so an activity started right after sees the values. As the
     * next test shows, choice 1 opens homePage and choice 2 reopens the last page the previous
     * activity showed.
     */
    private static void startUpPage(int choice, String homePage) {
        RuntimeEnvironment.getApplication().getSharedPreferences("video_downloader_settings", 0).edit()
                .putInt("settings_start_up_page", choice).putString("settings_home_page_url", homePage).commit();
    }

    @Test
    public void startShowsTheHomeScreenAndAsksForStorage() {
        MainActivity activity = startMain();
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        assertEquals("Facebook", ((TextView) activity.fkCard.getChildAt(0)).getText().toString());
        // The blinking text's animation must already be running once the activity is set up.
        assertTrue(activity.blinkText.getAnimation().hasStarted());
        assertTrue(activity.bookmarkDb.getBookmarks().isEmpty());
        // No address has been loaded yet, because the first start shows the home layout rather
        // than a page.
        assertNull(lastLoaded(activity));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // Refusing the storage permission, answered under request code 1, closes the activity.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startUpPageIsTheHomePageOrTheLastPage() throws Exception {
        serve("/home", 200, "text/html", "<title>home</title>".getBytes());
        startUpPage(1, base + "/home");
        // The controller is kept so the first activity can be paused later. The last page is
        // expected to have been stored by that pause.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity first = controller.get();
        waitFor(() -> (base + "/home").equals(lastLoaded(first)));

        // Marks /last as the current page. With choice 2 and an empty home address, the second
        // start must reopen it.
        first.setCurrentPage(base + "/last", "last");
        serve("/last", 200, "text/html", "<title>last</title>".getBytes());
        controller.pause();
        startUpPage(2, "");
        final MainActivity second = startMain();
        waitFor(() -> (base + "/last").equals(lastLoaded(second)));
    }

    @Test
    public void menuHidesPageItemsAtHomeAndOpensThePolicyAndRefreshes() throws Exception {
        serve("/page", 200, "text/html", "<title>page</title>".getBytes());
        final MainActivity activity = startMain();
        // On the home screen the page-only items, refresh and bookmark, are hidden.
        assertFalse(activity.refreshMenuItem.isVisible());
        assertFalse(activity.bookmarkMenuItem.isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link is the address held in the privacy_policy string, opened in another app
        // through ACTION_VIEW.
        assertEquals(activity.getString(R.string.privacy_policy), policy.getDataString());

        activity.addressBar.setText(base + "/page");
        // Refresh loads whatever the address bar holds. It then shows the page items and hides the
        // home layout.
        shadowOf(activity).clickMenuItem(R.id.action_refresh_page);
        waitFor(() -> (base + "/page").equals(lastLoaded(activity)));
        assertTrue(activity.refreshMenuItem.isVisible());
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
    }

    @Test
    public void backAsksAtHomeReturnsHomeFromALoadedPageAndWaitsWhileLoading() throws Exception {
        serve("/page", 200, "text/html", "<title>page</title>".getBytes());
        final MainActivity activity = startMain();
        // Back on the home screen asks before leaving. The dialog's neutral button opens the app's
        // store page, and the negative one only closes the dialog, so the activity keeps running.
        activity.onBackPressed();
        Dialog ask = latestDialog();
        assertEquals(activity.getString(R.string.subject), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=com.nortedex.viddwnld", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());

        activity.addressBar.setText(base + "/page");
        // Pressing done on the keyboard loads the typed address, just as refresh does.
        activity.addressBar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> (base + "/page").equals(lastLoaded(activity)));
        // At 40 percent the page still counts as loading, so back only shows the cant_back toast
        // and the page stays open.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.cant_back), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.homeLayout.getVisibility());

        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        // Once progress reaches 100, back leaves the page for the home screen, hides the web view
        // and empties the address bar.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals("", activity.addressBar.getText().toString());
    }

    @Test
    public void consentOnceSavedAddsTheBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // No banner is added while no consent decision has been saved.
        assertEquals(0, activity.<android.widget.FrameLayout>findViewById(R.id.banner_container).getChildCount());

        // The two consent callbacks are expected to end with a saved decision. The container is
        // checked only after a pause and resume, so the banner is expected to come from the resume
        // rather than from the callbacks themselves.
        activity.onSomethingHappened(null);
        activity.onShowConsentDialogExplicitly(null);
        controller.pause().resume();
        android.widget.FrameLayout banners = activity.findViewById(R.id.banner_container);
        assertEquals(1, banners.getChildCount());
        assertTrue(banners.getChildAt(0) instanceof Banner);
    }
}
