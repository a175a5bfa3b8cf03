// Replaces the Vimeo extractor library, which no registry serves: a video's streams by quality.
package unnamed;

import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    /** From quality ("720p") to the stream's address. */
    public Map<String, String> getStreams() {
        return streams;
    }
}
