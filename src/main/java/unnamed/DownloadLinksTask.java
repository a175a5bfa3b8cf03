/*
 * Fetches a page off the main thread with Jsoup and reports the result on the main thread. The
 * listener must be set before the task finishes, since onPostExecute calls it.
 */
package unnamed;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

/** Reads the link service's page at the given address: each a element with a download attribute is a link. */
public class DownloadLinksTask extends AsyncTask<String, Void, ArrayList<VideoFormat>> {
    private DownloadLinksListener listener;
    private String error;

    public void setListener(DownloadLinksListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<VideoFormat> doInBackground(String... urls) {
        try {
            ArrayList<VideoFormat> links = new ArrayList<>();
            // Only the first address is read; absUrl resolves a relative href against the page
            // address, and the link text becomes the quality label.
            for (Element a : Jsoup.connect(urls[0]).get().select("a[download]")) {
                links.add(new VideoFormat(a.absUrl("href"), a.text()));
            }
            return links;
        } catch (IOException e) {
            // Null marks failure; the message is kept in a field because onPostExecute only
            // receives the return value.
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<VideoFormat> links) {
        if (links == null) {
            listener.onLinksError(error);
        } else {
            listener.onLinksReceived(links);
        }
    }
}
