package unnamed;

/** A download that MainActivity started, with its notification id. */
public class DownloadEntry {
    public final VideoDownloadTask task;
    public final int id;

    public DownloadEntry(VideoDownloadTask task, int id) {
        this.task = task;
        this.id = id;
    }
}
