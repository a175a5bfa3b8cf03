// Replaces the Vimeo extractor library, which no registry serves: reads the streams of a Vimeo video
// from its player's configuration. The player's base address is the system property "vimeo.player",
// https://player.vimeo.com when it is not set.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoExtractor {
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:[^?#]*/)?(\\d+)(?:[/?#]|$)");

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    /** Answers the callback from a background thread. */
    public void fetchVideo(final String pageUrl, final String referrer, final VimeoCallback callback) {
        new Thread() {
            public void run() {
                try {
                    Matcher id = VIDEO_ID.matcher(pageUrl);
                    if (!id.find()) {
                        throw new IOException("no Vimeo video id in " + pageUrl);
                    }
                    URLConnection connection = new URL(System.getProperty("vimeo.player", "https://player.vimeo.com")
                            + "/video/" + id.group(1) + "/config").openConnection();
                    if (referrer != null) {
                        connection.setRequestProperty("Referer", referrer);
                    }
                    String config = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    JSONArray progressive = new JSONObject(config).getJSONObject("request")
                            .getJSONObject("files").getJSONArray("progressive");
                    Map<String, String> streams = new HashMap<>();
                    for (int i = 0; i < progressive.length(); i++) {
                        JSONObject stream = progressive.getJSONObject(i);
                        streams.put(stream.getString("quality"), stream.getString("url"));
                    }
                    callback.onSuccess(new VimeoVideo(streams));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        }.start();
    }
}
