/*
 * Receives from DownloadLinksTask, on the main thread, either the links found or an error text.
 */
package unnamed;

import java.util.ArrayList;

public interface DownloadLinksListener {
    void onLinksReceived(ArrayList<VideoFormat> links);

    void onLinksError(String error);
}
