/*
 * Checks how MainActivity collects downloadable videos into videoFormats, from five sources:
 * resources the web view loads, addresses sent by the script injected on Facebook pages, a link
 * service asked about each visited page, Vimeo's player configuration, and the dialogs the
 * download button opens. Robolectric's WebView neither fetches pages nor calls its client, so
 * visit and the tests call the WebViewClient callbacks by hand. Results are expected to arrive
 * after a callback returns, so tests wait with waitFor, or sleep where they must show that nothing
 * is added. System properties send plain HTTP through the local server as a proxy and point the
 * Vimeo extractor at that server. clearProperties removes them after each test.
 */
package com.nortedex.viddwnld;

import android.app.Dialog;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortedex.viddwnld.activity.MainActivity;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DownloadLinksListener;
import unnamed.DownloadLinksTask;
import unnamed.VideoFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends AppTestBase {
    private static final byte[] VIDEO = new byte[300000]; // "0.2 MB"

    /**
     * System properties are JVM-wide. Without this, a later test's plain HTTP requests would still
     * go through this test's server.
     */
    @After
    public void clearProperties() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("vimeo.player");
    }

    /**
     * Loads the address, then reports the page start itself so the activity learns which site is
     * open. The returned client lets the caller feed in further page events.
     */
    private static WebViewClient visit(MainActivity activity, String url) {
        activity.webView.loadUrl(url);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageStarted(activity.webView, url, null);
        return client;
    }

    /**
     * Writes one line per format, as "quality url", in list order. Assertions on it therefore also
     * check the order and that there are no duplicates.
     */
    private static String qualities(List<VideoFormat> formats) {
        StringBuilder text = new StringBuilder();
        for (VideoFormat format : formats) {
            text.append(format.getQuality()).append(' ').append(format.getUrl()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void loadedVideoResourcesAreFoundOnceExceptOnHandledSites() throws Exception {
        serve("/clip.mp4", 200, "video/mp4", VIDEO);
        serve("/small.mp4", 200, "video/mp4", new byte[1000]);
        serve("/style.css", 200, "text/css", VIDEO);
        final MainActivity activity = startMain();
        WebViewClient client = visit(activity, "https://www.dailymotion.com/video/x1");
        // On Dailymotion, loaded resources are ignored even when they are videos. The sleep gives
        // a background check time to add something if it were going to.
        client.onLoadResource(activity.webView, base + "/clip.mp4");
        Thread.sleep(500);
        assertEquals(0, activity.videoFormats.size());

        client = visit(activity, "http://example.com/");
        // On another site the 1000-byte clip and the stylesheet are expected to be left out. The
        // two byte-range requests for one clip should give a single entry whose address loses
        // bytestart and byteend but keeps a=1.
        client.onLoadResource(activity.webView, base + "/small.mp4");
        client.onLoadResource(activity.webView, base + "/style.css");
        client.onLoadResource(activity.webView, base + "/clip.mp4?a=1&bytestart=0&byteend=99");
        client.onLoadResource(activity.webView, base + "/clip.mp4?a=1&bytestart=100&byteend=199");
        waitFor(() -> activity.videoFormats.size() > 0);
        // The extra wait lets a late second entry appear before the list is checked.
        Thread.sleep(500);
        assertEquals("0.2 MB " + base + "/clip.mp4?a=1\n", qualities(activity.videoFormats));
    }

    @Test
    public void facebookVideosComeFromTheInjectedScript() throws Exception {
        serve("/fb.mp4", 200, "video/mp4", VIDEO);
        final MainActivity activity = startMain();
        visit(activity, "http://example.com/");
        // Addresses passed to processVideo are ignored while the open page is not Facebook.
        activity.processVideo(base + "/fb.mp4", "1");
        Thread.sleep(500);
        assertEquals(0, activity.videoFormats.size());

        WebViewClient client = visit(activity, "https://m.facebook.com/story");
        // On a Facebook page, a loaded resource already makes the activity load a javascript:
        // address. Finishing the page injects the script whose call back into processVideo is
        // checked next.
        client.onLoadResource(activity.webView, "https://m.facebook.com/app.js");
        assertTrue(lastLoaded(activity).startsWith("javascript:"));
        client.onPageFinished(activity.webView, "https://m.facebook.com/story");
        // the page calls processVideo with both of its arguments
        assertTrue(lastLoaded(activity).contains("FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");"));
        // The file: address is expected to be dropped, so only the served http clip becomes a
        // format.
        activity.processVideo("file:///sdcard/secret.mp4", "2");
        activity.processVideo(base + "/fb.mp4", "1");
        waitFor(() -> activity.videoFormats.size() > 0);
        assertEquals("0.2 MB " + base + "/fb.mp4\n", qualities(activity.videoFormats));
    }

    @Test
    public void linkServiceIsAskedOncePerVisitedPage() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        final String[] query = new String[1];
        // Requests arrive through the proxy, so getRequestURI holds the absolute address the app
        // asked for. Every request is counted and answered with the same three links.
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            query[0] = exchange.getRequestURI().toString();
            byte[] page = "<a download href='/hd.mp4'>720p</a> <a href='/about'>About</a> <a download href='/sd.mp4'>360p</a>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // Java's HTTP client now sends the plain http requests of this JVM through the local
        // server as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        final MainActivity activity = startMain();
        WebViewClient client = visit(activity, "https://www.dailymotion.com/video/x1");
        client.doUpdateVisitedHistory(activity.webView, "https://www.dailymotion.com/video/x1", false);
        // The same page reported twice must reach the service only once. The query is the service
        // address with the page URL-encoded, for example ":" becomes %3A and "/" becomes %2F.
        client.doUpdateVisitedHistory(activity.webView, "https://www.dailymotion.com/video/x1", false);
        waitFor(() -> activity.videoFormats.size() == 2);
        assertEquals("http://topvideodownloader.com/?url=https%3A%2F%2Fwww.dailymotion.com%2Fvideo%2Fx1", query[0]);
        // A new page asks the service again, making the second request. The sleep and idle let
        // that answer be handled before the final check.
        client.doUpdateVisitedHistory(activity.webView, "https://imgur.com/gallery/x1", false);
        waitFor(() -> asked.get() == 2);
        Thread.sleep(300);
        idle();
        // Only the two links marked download are kept, each labelled with its text and resolved
        // against the service's host.
        assertEquals("720p http://topvideodownloader.com/hd.mp4\n360p http://topvideodownloader.com/sd.mp4\n",
                qualities(activity.videoFormats));
    }

    @Test
    public void linkServiceFailureIsReported() throws Exception {
        final String[] error = new String[1];
        // Runs the link task on its own: a 404 from the local server must reach onLinksError with
        // the status in the message.
        DownloadLinksTask task = new DownloadLinksTask();
        task.setListener(new DownloadLinksListener() {
            public void onLinksReceived(ArrayList<VideoFormat> links) {
            }

            public void onLinksError(String message) {
                error[0] = message;
            }
        });
        task.execute(base + "/missing");
        waitFor(() -> error[0] != null);
        assertTrue(error[0], error[0].contains("404"));
    }

    @Test
    public void vimeoStreamsComeFromThePlayerConfiguration() throws Exception {
        serve("/video/76979871/config", 200, "application/json", ("{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"http://v/360.mp4\"},{\"quality\":\"240p\",\"url\":\"http://v/240.mp4\"},"
                + "{\"quality\":\"1080p\",\"url\":\"http://v/1080.mp4\"}]}}}").getBytes());
        // The extractor reads this property, so the player configuration comes from the local
        // server. The id 76979871 is taken from the channel address.
        System.setProperty("vimeo.player", base);
        final MainActivity activity = startMain();
        String page = "https://vimeo.com/channels/staffpicks/76979871";
        visit(activity, page).doUpdateVisitedHistory(activity.webView, page, false);
        waitFor(() -> activity.videoFormats.size() == 2);
        // Of the three streams, only 1080p and 360p are expected, highest first; 240p is left out.
        assertEquals("1080p http://v/1080.mp4\n360p http://v/360.mp4\n", qualities(activity.videoFormats));
    }

    @Test
    public void downloadButtonOffersWhatWasFound() {
        MainActivity activity = startMain();
        activity.pageTitle = "Cats";
        // With nothing found, the button only shows the tv_notice message.
        activity.downloadFab.performClick();
        assertEquals(activity.getString(R.string.tv_notice), message(latestDialog()));

        activity.videoFormats.add(new VideoFormat("http://v/hd.mp4", "720p"));
        // A single format gives a question titled "page title - quality", with download and open
        // buttons.
        activity.downloadFab.performClick();
        AlertDialog ask = (AlertDialog) latestDialog();
        assertEquals("Cats - 720p", message(ask));
        assertEquals(activity.getString(R.string.download), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.open), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        activity.videoFormats.add(new VideoFormat("http://v/sd.mp4", "360p"));
        // Two or more formats give a pick_video list first. Picking the second entry leads to the
        // same question for that format.
        activity.downloadFab.performClick();
        Dialog picker = latestDialog();
        assertEquals(activity.getString(R.string.pick_video), ((TextView) picker.findViewById(R.id.alertTitle)).getText().toString());
        ListView list = findList(picker.getWindow().getDecorView());
        assertEquals("Cats - 360p", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertEquals("Cats - 360p", message(latestDialog()));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
