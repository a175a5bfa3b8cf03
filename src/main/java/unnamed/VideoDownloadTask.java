/*
 * Streams a remote file to disk on a background thread while a notification shows its progress.
 * onPreExecute builds and posts the notification on the main thread, and doInBackground copies the
 * bytes and publishes whole percents. onProgressUpdate moves the bar, and onPostExecute marks the
 * notification saved or failed. The notification manager and builder are set in onPreExecute and
 * shared by the later steps.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.nortedex.viddwnld.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** Downloads a video into the app's download folder, its progress shown in a notification. */
public class VideoDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Channel id used both when creating the channel and when building the notification.
     */
    private static final String CHANNEL = "downloads";

    /**
     * True from onPreExecute until onPostExecute; callers read it to know whether this download is
     * still running.
     */
    public boolean isDownloading = false;
    private Context context;
    private int id;
    private String title, url;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;

    /** A task that downloads nothing. */
    public VideoDownloadTask() {
    }

    /**
     * Keeps the application context so the running task does not hold on to the starting activity.
     */
    public VideoDownloadTask(Context context, int id, String title, String url) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.title = title;
        this.url = url;
    }

    /** The folder named after the app in the public Downloads folder. */
    public static File getDownloadFolder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_name));
    }

    @Override
    protected void onPreExecute() {
        isDownloading = true;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on; creating a channel that already exists does
        // not fail, so each download may repeat the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
        }
        notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setProgress(100, 0, false);
        // The download's id doubles as the notification id, so each later notify with it replaces
        // this notification instead of adding another.
        notificationManager.notify(id, notification.build());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URLConnection connection = new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // The content length is -1 when the server does not send it; then no progress is
            // published and the bar stays at 0.
            long length = connection.getContentLength();
            File folder = getDownloadFolder(context);
            folder.mkdirs();
            // Characters not allowed in file names become underscores, so "Cats: the movie" is
            // saved as "Cats_ the movie.mp4".
            OutputStream out = new FileOutputStream(new File(folder, title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp4"));
            byte[] buffer = new byte[8192];
            long done = 0;
            int count, percent = -1;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // Publishing only when the whole percent changes limits updates to about 101; with
                // 50000 bytes, a first read of 8192 bytes gives 8192 * 100 / 50000 = 16.
                if (length > 0 && done * 100 / length != percent) {
                    percent = (int) (done * 100 / length);
                    publishProgress(percent);
                }
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            // Any I/O failure, such as a 404 or a refused connection, ends as false, which
            // onPostExecute shows as "Download failed".
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        notification.setProgress(100, progress[0], false);
        notificationManager.notify(id, notification.build());
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        isDownloading = false;
        // A maximum of zero removes the progress bar, and the done icon replaces the download
        // icon.
        notification.setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(saved ? "Video saved" : "Download failed");
        notificationManager.notify(id, notification.build());
    }
}
