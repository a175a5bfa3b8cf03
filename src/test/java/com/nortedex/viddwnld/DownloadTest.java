/*
 * Checks downloading through MainActivity: a video is served in two parts so the running state can
 * be seen midway, and failures come from a missing file and a closed port. It also covers opening
 * a format directly in a player and the downloads screen. Notifications are read back from the
 * shadow NotificationManager by the download's id, and the saved file is compared byte for byte
 * with what the server sent.
 */
package com.nortedex.viddwnld;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.nortedex.viddwnld.activity.DownloadActivity;
import com.nortedex.viddwnld.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import unnamed.DownloadEntry;
import unnamed.VideoDownloadTask;
import unnamed.VideoFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    /**
     * Returns the latest notification posted under the id, which VideoDownloadTask reuses for
     * every update.
     */
    private static Notification notification(Context context, int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static AlertDialog askToDownload(MainActivity activity, String url) {
        // The format is added by hand so the download button has something to offer; the tests
        // expect the positive button to download and the negative button to open the video.
        activity.videoFormats.add(new VideoFormat(url, "0.2 MB"));
        activity.downloadFab.performClick();
        return (AlertDialog) latestDialog();
    }

    @Test
    public void downloadSavesTheVideoWithItsProgressAndKeepsTheDownloadsScreenShut() throws Exception {
        final byte[] video = new byte[50000];
        // A fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(video);
        final CountDownLatch release = new CountDownLatch(1);
        server.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only the first 1000 bytes go out, then the handler blocks until release opens,
                // so the download is still running during the checks below.
                out.write(video, 0, 1000);
                out.flush();
                release.await();
                out.write(video, 1000, video.length - 1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        final MainActivity activity = startMain();
        activity.pageTitle = "Cats: the movie";
        askToDownload(activity, base + "/v.mp4").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The id of the newest download, which the test expects to be above 200 and to match the
        // last entry in activeDownloads.
        int id = MainActivity.downloadCounter;
        DownloadEntry entry = MainActivity.activeDownloads.get(MainActivity.activeDownloads.size() - 1);
        assertTrue(id > 200);
        assertEquals(id, entry.id);
        assertSame(activity.downloadTask, entry.task);
        assertTrue(activity.downloadTask.isDownloading);
        // onPreExecute has already posted the notification with a maximum of 100.
        assertEquals(100, notification(activity, id).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        shadowOf(activity).clearNextStartedActivities();
        // While a download runs, the test expects a toast and no downloads screen.
        activity.downloadCard.performClick();
        assertEquals("downloading please wait", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        release.countDown();
        // Waits for onPostExecute, which clears isDownloading on the main looper.
        waitFor(() -> !activity.downloadTask.isDownloading);
        // The colon in the title became an underscore when the file was named.
        File saved = new File(VideoDownloadTask.getDownloadFolder(activity), "Cats_ the movie.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertEquals("Video saved", notification(activity, id).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void failedDownloadsSaySo() throws Exception {
        final MainActivity activity = startMain();
        // The first address has no handler, so the server answers 404; nothing listens on port 1,
        // so the second connection is refused. The test expects both to end as a failed download.
        for (String url : new String[]{base + "/missing.mp4", "http://127.0.0.1:1/v.mp4"}) {
            activity.startDownload(url);
            waitFor(() -> !activity.downloadTask.isDownloading);
            assertEquals("Download failed", notification(activity, MainActivity.downloadCounter).extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void openStartsAVideoViewer() {
        MainActivity activity = startMain();
        // The negative button opens the remote address itself, with no download.
        askToDownload(activity, "http://v/hd.mp4").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://v/hd.mp4", viewer.getDataString());
        assertEquals("video/*", viewer.getType());
    }

    @Test
    public void downloadsScreenListsTheFilesAndOpensThem() throws Exception {
        // as on a phone, the public Download folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        MainActivity activity = startMain();
        File folder = VideoDownloadTask.getDownloadFolder(activity);
        folder.mkdirs();
        // Written b first and a second, so the order the screen shows must come from its sorting.
        Files.write(new File(folder, "b.mp4").toPath(), new byte[]{1});
        Files.write(new File(folder, "a.mp4").toPath(), new byte[]{2});
        activity.downloadCard.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        ListView list = findList(downloads.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        // Sorting by path puts a.mp4 first.
        assertEquals("a.mp4", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent viewer = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/*", viewer.getType());
        // The expected content URI uses the fileprovider authority and encodes the space in the
        // folder name as %20.
        assertEquals("content://com.nortedex.viddwnld.fileprovider/downloads/Video%20Downloader/a.mp4", viewer.getDataString());
        // The test checks that the read grant is set, so the player can open the URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
