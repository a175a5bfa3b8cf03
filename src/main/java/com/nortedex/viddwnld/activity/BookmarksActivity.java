/*
 * Shows the stored pages of one kind as a one-column list, then hands the picked page's address
 * back to the activity that started it and closes. A subclass changes which pages are listed by
 * overriding loadPages, and the extra key the address is returned under by overriding resultExtra.
 */
package com.nortedex.viddwnld.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.BrowserDatabase;
import unnamed.PageRecord;

/** Lists the bookmarks; picking one returns its address to MainActivity. */
public class BookmarksActivity extends AppCompatActivity {

    /**
     * Source of the rows; bookmarks come back newest first because the database sorts by
     * descending row id.
     */
    public ArrayList<PageRecord> loadPages() {
        return BrowserDatabase.getInstance(this).getBookmarks();
    }

    public String resultExtra() {
        return "resultUrlBookmarks";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<PageRecord> pages = loadPages();
        ArrayList<String> lines = new ArrayList<String>();
        for (PageRecord page : pages) {
            lines.add(page.title + "\n" + page.url);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes pages directly because lines was built from pages
                // in the same order; the address goes back under the key from resultExtra, with
                // RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(resultExtra(), pages.get(position).url));
                finish();
            }
        });
        setContentView(list);
    }
}
