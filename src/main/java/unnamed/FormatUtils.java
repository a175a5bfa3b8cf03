package unnamed;

import java.util.List;

public class FormatUtils {

    /** Whether the list already holds a format with the same address. */
    public static boolean containsFormat(List<VideoFormat> formats, VideoFormat format) {
        for (VideoFormat f : formats) {
            if (f.getUrl().equals(format.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
