/*
 * Gives each Robolectric test a fresh local HTTP server and a connected network, and clears the
 * database singleton afterwards. Results that background threads post to the main looper only
 * arrive when idle or waitFor runs it. The helpers also read what the WebView last loaded, fetch
 * the latest dialog and find the first list in a view tree.
 */
package com.nortedex.viddwnld;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortedex.viddwnld.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import unnamed.BrowserDatabase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: pages served on 127.0.0.1, a connected network, and waiting for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;
    protected String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets one handler block, as the download test's handler does, without
        // holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A connected Wi-Fi network makes checks of the active network pass; setNetwork(null)
        // later simulates having no connection.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() throws Exception {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
        // the app's database is one per process; each test has a new application
        java.lang.reflect.Field instance = BrowserDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field set to null, the next getInstance builds a helper on the new
        // application.
        instance.set(null, null);
    }

    /**
     * A null info leaves no active network.
     */
    protected static void setNetwork(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Answers requests for the path with the status, the Content-Type and the body. */
    protected void serve(String path, final int status, final String type, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            // The body length goes into the header up front, so the client knows where the body
            // ends.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException ignored) {
                // the app read only the headers
            }
        });
    }

    protected static MainActivity startMain() {
        // setupActivity runs the create, start and resume steps; idling then runs whatever those
        // steps posted.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the work is done, ten seconds at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each 50 ms round idles the main looper, so results posted by background threads are
        // delivered before the next check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a condition that never turns true fails with "timed
        // out".
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static String lastLoaded(MainActivity activity) {
        // The shadow records the last address passed to loadUrl.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search that returns the first ListView found, or null when the tree has none.
     */
    protected static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
