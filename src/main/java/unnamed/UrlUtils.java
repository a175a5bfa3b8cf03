package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** An address that can be opened: "http://" before one that has no http or https scheme. */
    public static String normalizeUrl(String text) {
        String url = text.trim();
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    /** The address of a Google web search for the text. */
    public static String toSearchUrl(String text) {
        try {
            return "https://www.google.com/search?q=" + URLEncoder.encode(text.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
