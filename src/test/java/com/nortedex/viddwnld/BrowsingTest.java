/*
 * Drives MainActivity's browsing through Robolectric: typing in the address bar, the home cards,
 * the war_youtube warning and the WebView page events. It also covers the bookmark and history
 * screens. Each test checks what the WebView shadow last loaded, the toasts and dialogs shown, or
 * what landed in BrowserDatabase. Loads are awaited with waitFor, and pickFirst hands the results
 * of the list screens back to MainActivity.
 */
package com.nortedex.viddwnld;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedex.viddwnld.activity.BookmarksActivity;
import com.nortedex.viddwnld.activity.HistoryActivity;
import com.nortedex.viddwnld.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.UrlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowsingTest extends AppTestBase {

    /**
     * Submits the text either by an Enter key press or by the keyboard's Done action, so both
     * paths into the address bar are exercised.
     */
    private static void type(MainActivity activity, String text, boolean enter) {
        activity.addressBar.setText(text);
        if (enter) {
            activity.addressBar.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } else {
            activity.addressBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Test
    public void addressBarLoadsAnAnsweringAddressAndSearchesOtherwise() throws Exception {
        serve("/page", 200, "text/html", "<title>page</title>".getBytes());
        final MainActivity activity = startMain();
        type(activity, base.substring("http://".length()) + "/page", true);
        waitFor(() -> (base + "/page").equals(lastLoaded(activity)));

        // Nothing listens on port 1, so the test expects a web search for the typed text to be
        // loaded instead.
        type(activity, "http://127.0.0.1:1/closed", false);
        waitFor(() -> UrlUtils.toSearchUrl("http://127.0.0.1:1/closed").equals(lastLoaded(activity)));
        type(activity, "cute cats", false);
        // URLEncoder turns the space into "+", giving "cute+cats".
        waitFor(() -> "https://www.google.com/search?q=cute+cats".equals(lastLoaded(activity)));

        // With no active network, the test expects an error toast instead of a load.
        setNetwork(null);
        type(activity, base + "/page", false);
        assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressesGetASchemeAndSearchesAreEncoded() {
        assertEquals("http://example.com/a", UrlUtils.normalizeUrl(" example.com/a "));
        // The scheme check lowercases the text first, so an upper-case scheme is kept as typed.
        assertEquals("HTTPS://example.com", UrlUtils.normalizeUrl("HTTPS://example.com"));
        // "&" becomes %26, "=" becomes %3D and the space becomes "+".
        assertEquals("https://www.google.com/search?q=a%26b+%3Dc", UrlUtils.toSearchUrl("a&b =c"));
    }

    @Test
    public void cardsLoadTheirSites() throws Exception {
        final MainActivity activity = startMain();
        // Addresses paired by index with the cards below; the test expects card i to aim at site
        // i.
        String[] sites = {"https://m.facebook.com", "https://www.instagram.com", "https://mobile.twitter.com", "https://www.dailymotion.com"};
        View[] cards = {activity.fkCard, activity.itgmCard, activity.twtrCard, activity.dmtnCard};
        for (int i = 0; i < cards.length; i++) {
            final String site = sites[i];
            cards[i].performClick();
            // no site answers here, so each ends in the web search for its address
            waitFor(() -> UrlUtils.toSearchUrl(site).equals(lastLoaded(activity)));
        }
        // After a card is used, the test expects the home layout to be hidden and the download
        // button and the refresh and bookmark menu items to be shown.
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.downloadFab.getVisibility());
        assertTrue(activity.refreshMenuItem.isVisible() && activity.bookmarkMenuItem.isVisible());
    }

    @Test
    public void youtubeIsRefusedTypedOrReached() throws Exception {
        final MainActivity activity = startMain();
        type(activity, "https://www.youtube.com/watch?v=1", false);
        assertEquals(activity.getString(R.string.war_youtube),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        waitFor(() -> UrlUtils.toSearchUrl("https://google.com").equals(lastLoaded(activity)));

        latestDialog().dismiss();
        // The test expects a page start on another host of the same site, reached through the
        // WebView rather than typed, to show the warning again.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, "https://m.youtube.com/", null);
        assertTrue(latestDialog().isShowing());
        // currentUrl still holds the typed address, so the refused page start did not replace it.
        assertEquals("https://www.youtube.com/watch?v=1", activity.currentUrl);
    }

    @Test
    public void pageEventsKeepAddressAndTitleAndStoreHistory() throws Exception {
        final MainActivity activity = startMain();
        // no title before the first load, then a title that ends with "status"
        String bare = "https://mobile.twitter.com/status";
        // Two rounds of the full event sequence for the same bare address, each followed by
        // loadUrl.
        for (int i = 0; i < 2; i++) {
            WebViewClient client = shadowOf(activity.webView).getWebViewClient();
            client.onPageStarted(activity.webView, bare, null);
            client.doUpdateVisitedHistory(activity.webView, bare, false);
            client.onPageCommitVisible(activity.webView, bare);
            client.onPageFinished(activity.webView, bare);
            activity.webView.loadUrl(bare);
        }
        // The test expects none of these events to leave a title.
        assertEquals("", activity.pageTitle);
        String tweet = "https://mobile.twitter.com/someone/status/12345";
        activity.webView.loadUrl(tweet);
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, tweet, null);
        assertEquals(tweet, activity.addressBar.getText().toString());
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView, tweet, false);
        // The test expects the title "2345" to be set at the visited-history update, before the
        // page finishes.
        assertEquals("2345", activity.pageTitle);
        shadowOf(activity.webView).getWebViewClient().onPageCommitVisible(activity.webView, tweet);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, tweet);
        // Finishing the page stores it in history; since history is newest first, the page is at
        // index 0.
        assertEquals(tweet, activity.bookmarkDb.getHistory().get(0).url);

        // Turns history saving off through the app's preferences; a new activity is started so
        // that it reads the setting.
        RuntimeEnvironment.getApplication().getSharedPreferences("video_downloader_settings", 0).edit()
                .putInt("settings_save_history", 0).commit();
        MainActivity private_ = startMain();
        int stored = private_.bookmarkDb.getHistory().size();
        private_.webView.loadUrl("http://example.com/");
        shadowOf(private_.webView).getWebViewClient().onPageFinished(private_.webView, "http://example.com/");
        // The counts before and after are compared because the database still holds rows from
        // earlier in this test.
        assertEquals(stored, private_.bookmarkDb.getHistory().size());
    }

    @Test
    public void bookmarksAreStoredListedAndOpened() throws Exception {
        serve("/saved", 200, "text/html", "<title>saved</title>".getBytes());
        final MainActivity activity = startMain();
        // With no current page yet, the test expects bookmarking to store nothing.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertTrue(activity.bookmarkDb.getBookmarks().isEmpty());

        // setCurrentPage gives the bookmark its address and title directly, without loading a
        // page.
        activity.setCurrentPage(base + "/saved", "Saved page");
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertEquals(activity.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());

        activity.bookmarkCard.performClick();
        // The row joins title and address with a newline, the way BookmarksActivity builds it.
        pickFirst(activity, BookmarksActivity.class, "Saved page\n" + base + "/saved");
        waitFor(() -> (base + "/saved").equals(lastLoaded(activity)));
    }

    @Test
    public void historyIsListedNewestFirstAndOpened() throws Exception {
        serve("/new", 200, "text/html", "<title>new</title>".getBytes());
        final MainActivity activity = startMain();
        // Stored in this order, so New gets the higher id and comes first in HistoryActivity.
        activity.recordPage(base + "/old", "Old");
        activity.recordPage(base + "/new", "New");

        activity.historyCard.performClick();
        pickFirst(activity, HistoryActivity.class, "New\n" + base + "/new");
        waitFor(() -> (base + "/new").equals(lastLoaded(activity)));
    }

    /** Opens the list screen that MainActivity started, checks its first line, picks it and hands the result back. */
    private static void pickFirst(MainActivity activity, Class<? extends Activity> screen, String firstLine) {
        // The shadow records the request instead of launching anything; its intent is used to
        // build the screen by hand.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // setup runs onCreate, which builds the list from the database.
        Activity list = Robolectric.buildActivity(screen, started.intent).setup().get();
        ListView rows = findList(list.getWindow().getDecorView());
        assertEquals(firstLine, rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(0);
        // Picking a row finishes the screen, so its result is ready to read.
        assertTrue(list.isFinishing());
        // Passes back the request intent, the result code and the result intent, so MainActivity
        // handles the result as it would after the screen closes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }
}
