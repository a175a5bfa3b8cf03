package unnamed;

/** A video that can be downloaded: its address and its quality or size. */
public class VideoFormat {
    private final String url;
    private final String quality;

    public VideoFormat(String url, String quality) {
        this.url = url;
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }
}
