package com.nortedex.viddwnld.activity;

import java.util.ArrayList;

import unnamed.BrowserDatabase;
import unnamed.PageRecord;

/** Lists the visited pages, newest first; picking one returns its address to MainActivity. */
public class HistoryActivity extends BookmarksActivity {

    @Override
    public ArrayList<PageRecord> loadPages() {
        return BrowserDatabase.getInstance(this).getHistory();
    }

    @Override
    public String resultExtra() {
        return "resultUrlHistory";
    }
}
