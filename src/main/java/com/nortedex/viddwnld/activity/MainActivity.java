/*
 * A single-screen in-app browser that finds video links on the page being viewed and offers to
 * download or open them. Page callbacks from the WebView feed currentUrl, pageTitle and the
 * address bar. Site-specific sources add VideoFormat entries to the shared videoFormats list:
 * resource sniffing, a JavaScript bridge on Facebook, a remote link service and a Vimeo extractor.
 * Several of them run on background threads, so every access to that list synchronizes on it. The
 * download button snapshots the list and routes it to a notice, a single download dialog or a
 * format picker. onCreate must set the layout, open the database and run initViews before
 * resetState or any page load, because those read the views and the database.
 */
package com.nortedex.viddwnld.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortedex.viddwnld.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.consentdialog.ConsentDialogFragment;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import unnamed.BrowserDatabase;
import unnamed.DownloadEntry;
import unnamed.DownloadLinksListener;
import unnamed.DownloadLinksTask;
import unnamed.FormatUtils;
import unnamed.PageRecord;
import unnamed.UrlUtils;
import unnamed.VideoDownloadTask;
import unnamed.VideoFormat;
import unnamed.VimeoCallback;
import unnamed.VimeoExtractor;
import unnamed.VimeoVideo;

/**
 * Acts as the listener for the link-service task through onLinksReceived and as the click handler
 * for the home-screen cards wired in onResume.
 */
public class MainActivity extends AppCompatActivity implements DownloadLinksListener, View.OnClickListener {

    /**
     * Shared id source for downloads; startDownload pre-increments it, so the first download gets
     * id 201.
     */
    public static int downloadCounter = 200;
    /**
     * True while the home screen is shown, so Back offers to close the app. loadPage clears it and
     * resetState sets it again. It is static and therefore shared by every instance of this
     * activity.
     */
    public static boolean exitOnBack = true;
    /**
     * Static registry of started download tasks with their ids, appended to by startDownload and
     * never cleared here.
     */
    public static ArrayList<DownloadEntry> activeDownloads = new ArrayList<>();
    public WebView webView;

    public TextView blinkText;
    public Animation blinkAnimation;

    public RelativeLayout homeLayout;
    public CardView fkCard, itgmCard, twtrCard, dmtnCard, bookmarkCard, downloadCard, historyCard;
    public EditText addressBar;

    public VideoDownloadTask downloadTask;
    public ProgressBar loadProgress;
    public FrameLayout webContainer;
    public FloatingActionButton downloadFab;
    public MenuItem refreshMenuItem, bookmarkMenuItem;
    /**
     * URL captured in onPause while a YouTube page is open; initViews loads it into the WebView
     * when it is not empty.
     */
    public String pendingUrl = "";
    /**
     * Last URL sent to the link service, so repeated history updates for the same page do not
     * refetch; a different URL in between resets it (A, B, A fetches A twice).
     */
    public String lastFetchedUrl = "";
    public BrowserDatabase bookmarkDb;
    public boolean saveHistory = true;
    public ArrayList<PageRecord> bookmarks;
    /**
     * Formats found for the current page. UI callbacks, the JavaScript bridge thread, worker
     * threads and async callbacks all write it, and each access locks on the list itself.
     */
    public ArrayList<VideoFormat> videoFormats = new ArrayList<>();

    /**
     * Mixes two meanings: the site a home card or the address bar chose (1 to 4, 6) and the value
     * 100 set when page progress completes, which onBackPressed reads as "page fully loaded".
     */
    public int pageType;
    public String pageTitle = "";
    public String currentUrl = "";
    /**
     * Same role as lastFetchedUrl, but for Vimeo extraction.
     */
    public String lastVimeoUrl = "";
    public StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Replaces the in-memory bookmark list with a fresh read from bookmarkDb, which must already
     * be open.
     */
    public final void loadBookmarks() {
        bookmarks = bookmarkDb.getBookmarks();
    }

    /**
     * Counts any active network as available, even one that is not yet connected; PageLoadTask
     * applies the stricter isConnectedOrConnecting check.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null);
    }

    /**
     * Finds the views and wires their listeners, then configures the WebView and its two clients;
     * it needs setContentView to have run first.
     */
    public final void initViews() {
        downloadTask = new VideoDownloadTask();
        blinkText = findViewById(R.id.textView_Blink);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        blinkText.startAnimation(blinkAnimation);
        homeLayout = findViewById(R.id.relative_home);
        fkCard=findViewById(R.id.cardView_fk);
        itgmCard=findViewById(R.id.cardView_itgm);
        twtrCard=findViewById(R.id.cardView_twtr);
        dmtnCard=findViewById(R.id.cardView_dmtn);
        bookmarkCard=findViewById(R.id.cardView_bookmark);
        downloadCard=findViewById(R.id.cardView_download);
        historyCard=findViewById(R.id.cardView_history);
        addressBar = findViewById(R.id.editView_web);
        // The address bar starts unfocusable so it does not grab focus or the keyboard; the touch
        // listener below turns focus on, and hideKeyboard turns it off again.
        addressBar.setFocusableInTouchMode(false);
        addressBar.setFocusable(false);
        addressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch proceed normally, so the same tap that enables
                // focus also places the cursor.
                addressBar.setFocusableInTouchMode(true);
                addressBar.setFocusable(true);
                return false;
            }
        });
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter key (event is null for soft-keyboard actions) or the
                // keyboard's Done action, and loads whatever text is in the bar.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Navigate to the url in the address bar
                    pageType = 6;
                    // Hiding the keyboard also makes the bar unfocusable again until it is next
                    // touched.
                    hideKeyboard(MainActivity.this, addressBar);
                    currentUrl = addressBar.getText().toString();
                    loadPage(currentUrl);
                }
                return false;
            }
        });
        downloadFab = findViewById(R.id.fabDownload);
        // Copies the formats under the lock and passes the copy on, so dialogs index a list that
        // background threads cannot change while they are shown.
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<VideoFormat> found;
                // Copying inside the lock keeps the copy consistent with concurrent add and clear
                // calls.
                synchronized (videoFormats) {
                    found = new ArrayList<>(videoFormats);
                }
                onVideosFound(found);
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // FBDownloader; the injected Facebook scripts call processVideo through it.
        webView.addJavascriptInterface(this, "FBDownloader");

        if (!pendingUrl.equals("") && pendingUrl != null) {
            webView.loadUrl(pendingUrl);
        }

        webContainer = findViewById(R.id.frameLayout);
        loadProgress = findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Each setting is applied through reflection so that a method missing from the platform's
        // WebSettings throws instead of failing to link. All six calls share one try block, so the
        // first missing method skips the rest, and all failures are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
                m1.invoke(settings, Boolean.TRUE);

                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
                m2.invoke(settings, Boolean.TRUE);

                Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
                m3.invoke(settings, "/data/data/" + getPackageName() + "/databases/");

                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
                // The int 8 MiB (8,388,608 bytes) is widened to the long parameter by
                // Method.invoke.
                m4.invoke(settings, 1024 * 1024 * 8);

                Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
                m5.invoke(settings, "/data/data/" + getPackageName() + "/cache/");

                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
                m6.invoke(settings, Boolean.TRUE);

            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // Shows load progress and, once a page reaches 100, reveals the WebView and hides the
        // overlay container.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                loadProgress.setVisibility(View.VISIBLE);
                loadProgress.setProgress(newProgress);

                // Only the final progress value is stored in pageType, which is what lets
                // onBackPressed tell that a page has finished loading.
                if (newProgress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    webContainer.setVisibility(View.GONE);
                    pageType = newProgress;
                }

            }


        });



        // Page events keep the address bar and title in sync, trigger site-specific video
        // discovery and record history.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                setCurrentPage(url, view.getTitle());


                // Twitter status titles are trimmed to the text after "status" plus two
                // characters; for example, with "abc status: hi", s is 4, so the substring starts
                // at 12 and gives "hi".
                if (url.contains("twitter.com") && view.getTitle() != null && view.getTitle().contains("status"))
                {
                    // Math.min clamps the start index, so a title that ends right after "status"
                    // yields an empty string rather than an exception.
                    int s = view.getTitle().indexOf("status");
                    if(s != -1)
                        setCurrentPage(url, view.getTitle().substring(Math.min(s + 6 + 2, view.getTitle().length()), view.getTitle().length()));
                }
                if(url.contains("dailymotion.com")
                        || url.contains("soundcloud.com")
                        || url.contains("imgur.com")
                        || url.contains("9gag.com"))
                {
                    // These sites are handled by the remote link service rather than by resource
                    // sniffing; the check stops repeat requests for the URL that was just fetched.
                    if(!lastFetchedUrl.equals(url))
                    {
                        lastFetchedUrl = url;
                        fetchDownloadLinks(url);
                    }
                }
                if(url.contains("vimeo.com"))
                {
                    // Vimeo pages go through the extractor, which clears the list and fills it
                    // with one entry per known quality.
                    if(!lastVimeoUrl.equals(url))
                    {
                        lastVimeoUrl = url;
                        fetchVideoFormats(url);
                    }
                }
            }


            // Runs for each resource the page loads. Sites in the first group are skipped,
            // Facebook gets a script re-injected, and every other resource URL is checked on a new
            // thread by inspectUrl.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // scan loaded resources for videos, except on sites handled elsewhere
                if (currentUrl.contains("youtube.com") ||
                        currentUrl.equals("soundcloud.com") ||
                        currentUrl.contains("dailymotion.com") ||
                        currentUrl.contains("vimeo.com") ||
                        currentUrl.contains("soundcloud.com")){
                    // these sites are not scanned here
                }else if (currentUrl.contains("facebook.com")){
                    // Finds inline-video elements, removes their marker attribute so the same
                    // element is not rewritten twice, and makes a click call processVideo with the
                    // src and videoID taken from the element's stored JSON.
                    final String js = "javascript:(function prepareVideo() { " +
                            "var el = document.querySelectorAll('div[data-sigil]');" +
                            "for(var i=0;i<el.length; i++){" +
                            "var sigil = el[i].dataset.sigil;" +
                            "if(sigil.indexOf('inlineVideo') > -1){" +
                            "delete el[i].dataset.sigil;" +
                            "console.log(i);" +
                            "var jsonData = JSON.parse(el[i].dataset.store);" +
                            "el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');" +
                            "}" +
                            "}" +
                            "})()";
                    // Loading a javascript: URL runs the script in the current page instead of
                    // navigating away from it.
                    webView.loadUrl(js);
                    final String js2 = "javascript:( window.onload=prepareVideo;)()";
                    webView.loadUrl(js2);
                }else{
                    // check whether the loaded resource itself is a video
                    inspectUrl(url);
                }
            }

            // Updates the title once the new page's content first becomes visible, using the same
            // status-title trimming as the history update.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Unlike the history update, this path does not require a Twitter URL, so any
                // title containing "status" is trimmed.
                if (view.getTitle() != null && view.getTitle().contains("status"))
                {
                    int s = view.getTitle().indexOf("status");
                    if(s != -1)
                        setCurrentPage(url, view.getTitle().substring(Math.min(s + 6 + 2, view.getTitle().length())));
                }
                else
                    setCurrentPage(url, view.getTitle());
            }

            // Records the finished page in history using the trimmed title, then re-runs the
            // Facebook rewrite, because inline videos may only exist after the page has fully
            // loaded.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // record history
                if (view.getTitle() != null && view.getTitle().contains("status"))
                {
                    int s = view.getTitle().indexOf("status");
                    if(s != -1)
                        recordPage(url, view.getTitle().substring(Math.min(s + 6 + 2, view.getTitle().length())));
                }
                else
                    recordPage(url, view.getTitle());
                // currentUrl was set by the earlier callbacks for this load, so it reflects the
                // page that just finished.
                if (currentUrl.contains("facebook.com")) {
                    // make inline facebook videos call processVideo when clicked
                    final String js = "javascript:(function() { " +
                            "var el = document.querySelectorAll('div[data-sigil]');" +
                            "for(var i=0;i<el.length; i++){" +
                            "var sigil = el[i].dataset.sigil;" +
                            "if(sigil.indexOf('inlineVideo') > -1){" +
                            "delete el[i].dataset.sigil;" +
                            "var jsonData = JSON.parse(el[i].dataset.store);" +
                            "el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');" +
                            "}" +
                            "}" +
                            "})()";
                    webView.loadUrl(js);
                }
            }

            // Forwards to onPageStart, which may block a YouTube load and which resets the format
            // list for the new page.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The title read here may still belong to the previous page, because the new one
                // has not loaded yet.
                if (view.getTitle() != null && view.getTitle().contains("status"))
                {
                    int s = view.getTitle().indexOf("status");
                    if(s != -1) {
                        onPageStart(url, view.getTitle().substring(Math.min(s + 6 + 2, view.getTitle().length())));
                    }
                }
                else
                    onPageStart(url, view.getTitle());
            }

            // Shows the overlay container on each navigation; onProgressChanged hides it again at
            // 100. The call to super keeps the default behaviour, so the WebView itself loads the
            // link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Showing the container here pairs with hiding it at full progress, so it stays up
                // during the whole load.
                webContainer.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }



























    /** DOWNLOAD FUNCTIONS */

    public void setCurrentPage(String pageUrl, String pageTitle)
    {
        // Updates the displayed URL and title without touching the format list or history; called
        // from history updates and from the first content paint.
        this.pageTitle = pageTitle;
        currentUrl = pageUrl;
        addressBar.setText(pageUrl);
    }

    /**
     * Unsupported URLs get a warning and a redirect through loadPage, and the method returns
     * before any state changes. Otherwise the formats found for the previous page are dropped.
     */
    public void onPageStart(String pageUrl, String pageTitle)
    {
        if (pageUrl.toLowerCase().contains("youtube.com")) {
            // youtube is not supported
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.war_youtube));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.show();
            // load google
            loadPage("https://google.com");
            return;
        }
        // Clearing here keeps formats from one page from appearing on the next; anything found
        // later for this page is added after the reset.
        synchronized (videoFormats) {
            videoFormats.clear();
        }
        this.pageTitle = pageTitle;
        currentUrl = pageUrl;
        addressBar.setText(pageUrl);
    }

    /**
     * Updates the current page like setCurrentPage and, when saveHistory allows it, stores a
     * history record.
     */
    public void recordPage(String pageUrl, String pageTitle)
    {
        this.pageTitle = pageTitle;
        currentUrl = pageUrl;
        addressBar.setText(pageUrl);
        if (saveHistory) {
            // History entries pass 0 as the third value, while addBookmark passes 1 for the same
            // record type.
            bookmarkDb.insertPage(new PageRecord(this.pageTitle, currentUrl, 0));
        }
    }

    /**
     * Checks on a worker thread whether a typed URL answers with HTTP 200, trying http and then
     * https. If it does, it loads that URL; if not, it loads a web search for the original text
     * instead.
     */
    public class PageLoadTask extends AsyncTask<String, Void, Boolean> {

        public String resolvedUrl = "", originalUrl = "";

        @Override
        public Boolean doInBackground(String... urls) {

            // The original text is kept separately so a failed probe can search for exactly what
            // was typed rather than for the normalized URL.
            resolvedUrl = urls[0];
            originalUrl = urls[0];
            Boolean ret = false;

            try {
                // check internet
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if ((info != null) && (info.isConnectedOrConnecting())) {

                    // test http connectivity first
                    resolvedUrl = UrlUtils.normalizeUrl(resolvedUrl);
                    // The probe uses a one-second connect timeout; any IOException, including a
                    // timeout or an unknown host, leaves ret false and leads to the search
                    // fallback.
                    HttpURLConnection urlc = (HttpURLConnection) new URL(resolvedUrl).openConnection();
                    urlc.setConnectTimeout(1000);
                    urlc.connect();
                    // Only an exact 200 counts. A redirect such as http to https returns 3xx,
                    // because HttpURLConnection does not follow redirects across protocols, and
                    // that sends control to the https retry.
                    if (urlc.getResponseCode() == 200) {
                        ret = true;
                    }else{
                        // else, test https connectivity
                        resolvedUrl = resolvedUrl.replaceFirst("^http:", "https:");
                        HttpURLConnection urlc2 = (HttpURLConnection) new URL(resolvedUrl).openConnection();
                        urlc2.setConnectTimeout(1000);
                        urlc2.connect();
                        if (urlc2.getResponseCode() == 200) {
                            ret = true;
                        }
                        urlc2.disconnect();
                    }
                    urlc.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Runs on the UI thread, so it can drive the WebView directly.
         */
        @Override
        public void onPostExecute(Boolean reachable) {
            super.onPostExecute(reachable);

            // Unboxes the Boolean returned by doInBackground, which always returns a non-null
            // value.
            if (reachable == true) {
                webView.loadUrl(resolvedUrl);
            }else{
                // fall back to a web search
                String webSearchUrl = UrlUtils.toSearchUrl(originalUrl);
                webView.loadUrl(webSearchUrl);
            }
        }
    }













    /** add bookmark */

    public final void addBookmarkEntry(PageRecord b) {
        bookmarks.add(b);
    }

    /**
     * Saves the current page as a bookmark (type 1); pages with an empty or whitespace-only URL
     * are ignored.
     */
    public final void addBookmark() {
        if (currentUrl.trim().equals("")) {
            // do nothing
        }else{
            PageRecord b = new PageRecord(pageTitle,  currentUrl, 1);
            // An insert id of -1 is treated as failure, so no toast is shown and the in-memory
            // list stays unchanged.
            long bookmarkId = bookmarkDb.insertPage(b);
            if (bookmarkId > -1) {
                Toast.makeText(this, getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT).show();
                // Keeps the in-memory list in step with the database so it does not need to be
                // reloaded.
                addBookmarkEntry(new PageRecord(pageTitle, currentUrl, 1));
            }
        }
    }

    /* Menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Caches the two page-specific items so loadPage and onBackPressed can toggle them later; they
     * are hidden while the home screen is visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // get menu items
        refreshMenuItem = menu.findItem(R.id.action_refresh_page);
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark);

        if (homeLayout.getVisibility() == View.VISIBLE) {
            refreshMenuItem.setVisible(false);
            bookmarkMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh reloads whatever is in the address bar, which may have been edited since the
        // page loaded.
        switch (id) {
            case R.id.action_refresh_page:
                hideKeyboard(this, addressBar);
                currentUrl = addressBar.getText().toString();
                loadPage(currentUrl);
                break;
            case R.id.action_bookmark:
                addBookmark();
                break;
            case R.id.action_privacy_policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy)));
                startActivity(browserIntent);
                break;

            default:
                break;
        }
        // Every item also reaches the superclass, so its return value decides whether the event
        // counts as handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Home-screen cards: each site card sets its pageType code before loading, some also show an
     * interstitial ad, and the bookmark and history cards use request codes 1 and 2, which
     * onActivityResult matches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardView_fk:
                pageType = 1;
                StartAppAd.showAd(this);
                loadPage("https://m.facebook.com");
                break;
            case R.id.cardView_itgm:
                pageType = 2;
                StartAppAd.showAd(this);
                loadPage("https://www.instagram.com");
                break;
            case R.id.cardView_dmtn:
                pageType = 4;
                loadPage("https://www.dailymotion.com");
                break;
            case R.id.cardView_twtr:
                pageType = 3;
                loadPage("https://mobile.twitter.com");
                break;
            case R.id.cardView_bookmark:
                Intent intentBookmarks = new Intent(MainActivity.this, BookmarksActivity.class);
                startActivityForResult(intentBookmarks, 1);
                break;
            case R.id.cardView_history:
                Intent intentHistory = new Intent(MainActivity.this, HistoryActivity.class);
                startActivityForResult(intentHistory, 2);
                StartAppAd.showAd(this);
                break;
            case R.id.cardView_download:
                // downloadTask is created in initViews and replaced by each startDownload, so this
                // checks only the most recently started download.
                if((downloadTask.isDownloading))
                    Toast.makeText(MainActivity.this, "downloading please wait", Toast.LENGTH_SHORT).show();
                else {
                    Intent intentDownloads = new Intent(MainActivity.this, DownloadActivity.class);
                    startActivity(intentDownloads);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        super.onActivityResult(requestCode, resultCode, returnData);

        // Each result is accepted only with RESULT_OK and a non-null URL extra; its key differs
        // between the bookmarks and history screens.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            // from bookmarks
            String url = returnData.getStringExtra("resultUrlBookmarks");
            if (url != null) {
                currentUrl = url;
                loadPage(currentUrl);
            }
        }
        if ((requestCode == 2) && (resultCode == RESULT_OK)) {
            // from history
            String url = returnData.getStringExtra("resultUrlHistory");
            if (url != null) {
                currentUrl = url;
                loadPage(currentUrl);
            }
        }
    }

    /**
     * Saves the current URL for the "last page" start-up option, and swaps a YouTube page for the
     * YouTube mobile start page while paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveLastPage();
        if (currentUrl.contains("youtube.com")) {
            // navigate away from youtube while paused
            pendingUrl = webView.getUrl();
            webView.loadUrl("https://m.youtube.com");
        }else{
            pendingUrl = "";
        }
    }

    public void onShowConsentDialogExplicitly(View view)
    {
        ConsentDialogFragment.show(this);
    }

    public void onSomethingHappened(View view)
    {
        if (ConsentDialogFragment.isUserDecisionSaved(this))
            StartAppAd.showAd(this);
        else
            ConsentDialogFragment.show(this);
    }

    /**
     * Adds an ad banner only after the user's consent choice is saved, and only when the container
     * exists and has no children, so repeated resumes do not stack banners.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ConsentDialogFragment.isUserDecisionSaved(this)) {
            // Add banner to existing view
            FrameLayout bannerContainer = findViewById(R.id.banner_container);
            if (null != bannerContainer && 1 > bannerContainer.getChildCount()) {
                Banner banner = new Banner(this);
                FrameLayout.LayoutParams bannerParameters = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
                bannerContainer.addView(banner, bannerParameters);
            }
        }
        // Card click listeners are set on every resume rather than once in initViews.
        fkCard.setOnClickListener(this);
        itgmCard.setOnClickListener(this);
        twtrCard.setOnClickListener(this);
        dmtnCard.setOnClickListener(this);
        bookmarkCard.setOnClickListener(this);
        downloadCard.setOnClickListener(this);
        historyCard.setOnClickListener(this);
    }

    /**
     * The ad SDK is initialised in both branches; the boolean argument is true only when a consent
     * decision has been saved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConsentDialogFragment.isUserDecisionSaved(this)) {
            StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",true);
            // Load an ad
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
            // Show the Splash Ad
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig()

                            .setTheme(SplashConfig.Theme.BLAZE)
                            .setAppName("Free Video Downloader")
                            .setLogo(R.drawable.strtappicon)
                            .setOrientation(SplashConfig.Orientation.PORTRAIT)

            );
        } else {
            StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",false);
            // Load an ad
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
            // Show the Splash Ad
            StartAppAd.showSplash(this, savedInstanceState,

                    new SplashConfig()

                            .setTheme(SplashConfig.Theme.BLAZE)
                            .setAppName("Free Video Downloader")
                            .setLogo(R.drawable.strtappicon)
                            .setOrientation(SplashConfig.Orientation.PORTRAIT)

            );

        }
        // Must run before bookmarkDb is used by resetState and before initViews looks up views in
        // this layout.
        setContentView(R.layout.activity_main);

        // open the database
        bookmarkDb = BrowserDatabase.getInstance(this);

        // init views
        initViews();

        // init defaults
        resetState();

        // load start-up page
        if (isNetworkAvailable()) {
            // Without a network, no start-up page loads and the home screen stays visible.
            loadStartupPage();
        }else{
            Toast.makeText(MainActivity.this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }

        // request storage permission if not granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Refusing storage permission, or dismissing the request with empty result arrays, closes the
     * activity, because downloads cannot be written without it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Blocking network call used from a worker thread by processVideo. The size is rounded down to
     * one decimal in MB; for example, 5,500,000 bytes is 5.245 MB, which gives 52 tenths and the
     * label "5.2 MB".
     */
    public void probeFileSize(final String url) {
        try {
            URL mURL = new URL(url);
            URLConnection mCon = mURL.openConnection();
            // getContentLength returns -1 when the length is unknown or exceeds Integer.MAX_VALUE;
            // -1 rounds to 0.0 and is then rejected below.
            double size = mCon.getContentLength();
            size = ((int)((size / 1048576) * 10.0));
            size = size / 10.0;
            // Values come in steps of 0.1 and 0.1 itself fails this test, so only files of 0.2 MB
            // (about 209,716 bytes) or more are offered.
            if(size > 0.1) {
                VideoFormat f = new VideoFormat(url, size + " MB");
                synchronized (videoFormats) {
                    // Skips formats that containsFormat reports as already present, so repeated
                    // clicks on the same video add nothing.
                    if (!FormatUtils.containsFormat(videoFormats, f)) {
                        videoFormats.add(f);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one thread per loaded resource; it reads the Content-Type header and, for video
     * types, measures and adds the resource as a format using the same rounding and threshold as
     * probeFileSize.
     */
    public void inspectUrl(final String url)
    {
        // get actual content type of file at location
        final Thread t1 = new Thread() {
            public void run() {
                URL server = null;
                URLConnection conection = null;
                try {
                    server = new URL(url);
                    conection= server.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (conection != null) {
                    // Reading a header makes the connection connect; failures to open it leave
                    // conection null and the resource is skipped.
                    String contentType = conection.getHeaderField("Content-Type");

                    if(contentType != null) {
                        // Matches any content type containing "video", such as video/mp4.
                        if (contentType.contains("video")) {
                            try {
                                // The byte-range suffix is removed before measuring, so the size
                                // is that of the whole file rather than one fragment, and the
                                // stored URL points at the whole file.
                                String real_url = stripByteRange(url);
                                URL mURL = new URL(real_url);
                                URLConnection mCon = mURL.openConnection();
                                double size = mCon.getContentLength();
                                size = ((int)((size / 1048576) * 10.0));
                                size = size / 10.0;
                                if(size > 0.1) {
                                    VideoFormat f = new VideoFormat(real_url, size + " MB");
                                    synchronized (videoFormats) {
                                        if (!FormatUtils.containsFormat(videoFormats, f))
                                            videoFormats.add(f);
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        t1.start();
    }

    /**
     * Drops everything from the first "&bytestart" on; for example,
     * "v.mp4?id=1&bytestart=0&byteend=99" becomes "v.mp4?id=1". A URL without it is returned
     * unchanged.
     */
    public String stripByteRange(String original) {
        String bytes = "&bytestart";
        int index = original.indexOf(bytes);
        if (index != -1) {
            original = original.substring(0, index);
        }
        return original;
    }

    /**
     * Matches the host exactly or as a subdomain, so "m.facebook.com" passes while
     * "facebook.com.other" and "notfacebook.com" do not.
     */
    private boolean isFacebookPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("facebook.com") || host.endsWith(".facebook.com");
    }

    /**
     * Accepts only http or https URLs, in any letter case; null or schemeless input returns false.
     */
    private boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Called by page script through the FBDownloader bridge, off the UI thread. It ignores calls
     * unless the current page is on Facebook and the video URL is http or https, then probes the
     * size on another new thread.
     */
    @JavascriptInterface
    public void processVideo(final String vd,final String id) {
        if (!isFacebookPage(currentUrl) || !isWebUrl(vd)) {
            return;
        }
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                probeFileSize(vd);
            }
        });
        t1.start();
    }

    /**
     * Asks whether to download the chosen format or open it in an external video app; both actions
     * use the format's URL.
     */
    public void showDownloadDialog(VideoFormat vf) {

        // show download options
        final String url = vf.getUrl();
        // The label combines the current page title with the quality string, which is a resolution
        // for Vimeo and a size such as "5.2 MB" for probed files.
        final String title = pageTitle + " - " + vf.getQuality();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(title);
        builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                startDownload(url);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                openVideoExternally(url);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Each download gets the next id and the current page title; it runs on the thread-pool
     * executor so several downloads can proceed at once.
     */
    public void startDownload(String url) {
        downloadCounter++;
        downloadTask = new VideoDownloadTask(this, downloadCounter, pageTitle, url);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // downloadTask now points at this task, which is the one the download card checks.
        activeDownloads.add(new DownloadEntry(downloadTask, downloadCounter));
    }

    /**
     * Sends the page URL, encoded as a query parameter, to a remote link service; results arrive
     * asynchronously in onLinksReceived.
     */
    public void fetchDownloadLinks(String url) {
        DownloadLinksTask getDownloadLink = new DownloadLinksTask();
        getDownloadLink.setListener(this);
        getDownloadLink.execute("http://topvideodownloader.com/?url=" + Uri.encode(url));
    }

    /**
     * Merges the service's results into the shared list under its lock, skipping formats that
     * containsFormat reports as already present.
     */
    @Override
    public void onLinksReceived(final ArrayList<VideoFormat> urls) {
        synchronized (videoFormats) {
            for (int i = 0; i < urls.size(); i++)
            {
                if(!FormatUtils.containsFormat(videoFormats, urls.get(i))) {
                    videoFormats.add(urls.get(i));
                }
            }
        }

    }
    @Override
    public void onLinksError(String error) {
    }

    /**
     * Builds one label per format in the same order as formats, so a clicked row position indexes
     * the matching format directly.
     */
    public final void showFormatPicker(final ArrayList<VideoFormat> formats) {
        final ArrayList<String> formatTitles = new ArrayList<String>();

        for (int i = 0; i < formats.size(); i++) {
            String text = pageTitle + " - " + formats.get(i).getQuality();
            formatTitles.add(text);
        }

        ListView modeList = new ListView(this);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, formatTitles);
        modeList.setAdapter(modeAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pick_video));
        builder.setView(modeList);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

        });

        // The dialog is created before the item listener is attached so that the listener can
        // dismiss it after opening the download dialog.
        final AlertDialog dialog = builder.create();
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    final int position, long itemId) {

                showDownloadDialog(formats.get(position));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        });
        dialog.show();

    }

    /**
     * Hands the URL to any app that handles video; startActivity throws if no such app exists.
     */
    public void openVideoExternally(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    /**
     * Resets the list and asks the Vimeo extractor for the page's streams; only the four listed
     * qualities are taken, and a failure leaves the list empty.
     */
    public void fetchVideoFormats(String url) {
        synchronized (videoFormats) {
            videoFormats.clear();
        }

        VimeoExtractor.getInstance().fetchVideo(url, null, new VimeoCallback() {
            @Override
            public void onSuccess(VimeoVideo video) {


                String stream1080 = video.getStreams().get("1080p");
                String stream720 = video.getStreams().get("720p");
                String stream540 = video.getStreams().get("540p");
                String stream360 = video.getStreams().get("360p");

                // Adds the qualities from highest to lowest, so the picker normally lists them in
                // that order; missing qualities are skipped.
                synchronized (videoFormats) {
                    if (stream1080 != null) {
                        VideoFormat f = new VideoFormat(stream1080, "1080p");
                        if (!FormatUtils.containsFormat(videoFormats, f))
                            videoFormats.add(f);
                    }
                    if (stream720 != null) {
                        VideoFormat f = new VideoFormat(stream720, "720p");
                        if (!FormatUtils.containsFormat(videoFormats, f))
                            videoFormats.add(f);
                    }
                    if (stream540 != null) {
                        VideoFormat f = new VideoFormat(stream540, "540p");
                        if (!FormatUtils.containsFormat(videoFormats, f))
                            videoFormats.add(f);
                    }
                    if (stream360 != null) {
                        VideoFormat f = new VideoFormat(stream360, "360p");
                        if (!FormatUtils.containsFormat(videoFormats, f))
                            videoFormats.add(f);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Zero formats shows a notice, exactly one goes straight to the download dialog, and more
     * opens the picker.
     */
    public void onVideosFound(ArrayList<VideoFormat> formats) {
        if (formats.size() <= 0) {
            showNoVideosDialog();
        }else if (formats.size() == 1) {
            // go ahead and download that one
            VideoFormat vf = formats.get(0);
            showDownloadDialog(vf);
        }else{
            showFormatPicker( formats);
        }
    }

    public final void showNoVideosDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Entering a page hides the home screen and shows the download button and page menu items.
     * Unsupported URLs are redirected once to a search page, whose URL does not match the block,
     * so the recursion stops after one step.
     */
    public void loadPage(String url) {
        if (isNetworkAvailable()) {
            if (refreshMenuItem != null) { // the menu is made after onCreate, which loads the start-up page
                refreshMenuItem.setVisible(true);
                bookmarkMenuItem.setVisible(true);
            }
            downloadFab.setVisibility(View.VISIBLE);
            homeLayout.setVisibility(View.GONE);
            if (url.toLowerCase().contains("youtube.com")){
                // youtube is not supported
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.war_youtube));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
                // load google
                loadPage("https://google.com");
            }else{
                // leave the home state
                disableExitOnBack();
                // Network probing happens in PageLoadTask, so the WebView load happens only after
                // that check returns.
                new PageLoadTask().execute(url);
            }
        }else{
            Toast.makeText(MainActivity.this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Besides hiding the keyboard, makes the view unfocusable so the address bar's touch listener
     * must re-enable focus before the next edit.
     */
    public void hideKeyboard(Activity activity, View view)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
    }

    /**
     * Clears every key in this preference file before writing, so it only ever holds the last page
     * URL; commit writes synchronously during onPause.
     */
    public final void saveLastPage() {
        SharedPreferences settings = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putString("settings_last_page_url", currentUrl);
        editor.commit();
    }

    /**
     * Start-up choice 0, the default, loads nothing. 1 loads the saved home page (default
     * about:blank) and 2 loads the URL stored by saveLastPage.
     */
    public final void loadStartupPage() {



        SharedPreferences settings = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        String home_page = settings.getString("settings_home_page_url", "about:blank");
        int start_up = settings.getInt("settings_start_up_page", 0);
        if (start_up == 1) {
            // navigate to home page

            loadPage(home_page);
        }
        if (start_up == 2) {
            // navigate to last page
            SharedPreferences settings2 = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
            String last_page_url = settings2.getString("settings_last_page_url", "");
            loadPage(last_page_url);
        }
    }

    /**
     * Returns to the home state: Back exits again, any load is stopped, the bar is emptied and
     * bookmarks are reloaded from the database.
     */
    public final void resetState() {
        exitOnBack = true;
        webView.stopLoading();
        addressBar.setText("");
        loadBookmarks();
    }

    /**
     * Called when a page is opened, so Back navigates within the app instead of offering to close
     * it.
     */
    public final void disableExitOnBack() {
        exitOnBack = false;
    }

    /**
     * Stored value 1, which is also the default, enables history; any other value disables it.
     */
    public final void loadHistorySetting() {
        SharedPreferences settings = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        int x = settings.getInt("settings_save_history", 1);
        if (x == 1) {
            saveHistory = true;
        }else{
            saveHistory = false;
        }
    }

    /**
     * Rereads the history setting on each resume, so a change made in another screen takes effect
     * when the user returns.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        loadHistorySetting();
    }

    /**
     * Back either offers to close the app, returns from a fully loaded page to the home screen, or
     * refuses while a page is still loading.
     */
    @Override
    public void onBackPressed() {

        // exitOnBack is only true before any page has been opened through loadPage.
        if (exitOnBack == true) {
            // they're on the homepage

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle );
            builder.setTitle(getResources().getString(R.string.closing_app));
            builder.setIcon(R.drawable.abc_dialog_alert);
            builder.setMessage(getResources().getString(R.string.subject));
            builder.setPositiveButton(getResources().getString(R.string.answer_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit after finish ends the whole process, including any download
                    // threads still running.
                    finish();
                    System.exit(0);
                }
            });
            builder.setNeutralButton(R.string.rate_title ,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.answer_no), null);
            builder.show();
        } else {
            // A hidden home layout means a page is showing; returning home does not reset
            // exitOnBack, so the next Back reaches the visible-home branch below.
            if (homeLayout.getVisibility() == View.GONE) {
                // they're on a page
                if (pageType == 100) {
                    // page fully loaded, return to the home screen
                    refreshMenuItem.setVisible(false);
                    // Assumes the menu has been prepared; both items are cached by
                    // onPrepareOptionsMenu.
                    bookmarkMenuItem.setVisible(false);
                    homeLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    addressBar.setText("");
                    downloadFab.setVisibility(View.GONE);
                } else {
                    // pageType is below 100 while a page is still loading, or after a card or the
                    // address bar has set a new site code.
                    Toast.makeText(this, getString(R.string.cant_back), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Same closing dialog as the first branch, reached from the home screen once a
                // page has been visited.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle );
                builder.setTitle(getResources().getString(R.string.closing_app));
                builder.setIcon(R.drawable.abc_dialog_alert);
                builder.setMessage(getResources().getString(R.string.subject));

                builder.setPositiveButton(getResources().getString(R.string.answer_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                           System.exit(0);
                    }
                });
                builder.setNeutralButton(R.string.rate_title ,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.answer_no), null);
                builder.show();

            }
        }
    }






}
