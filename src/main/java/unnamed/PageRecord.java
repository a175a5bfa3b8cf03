package unnamed;

/** A stored page: type 0 is a visited page (history), 1 a bookmark. */
public class PageRecord {
    public final String title;
    public final String url;
    public final int type;

    public PageRecord(String title, String url, int type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }
}
