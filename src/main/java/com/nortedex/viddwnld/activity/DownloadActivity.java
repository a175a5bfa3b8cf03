/*
 * Lists the files in the download folder, sorted by path, and opens a picked file in a video app.
 * It passes a FileProvider content URI with a read grant rather than a raw file path.
 */
package com.nortedex.viddwnld.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.VideoDownloadTask;

/** Lists the downloaded videos by name; picking one opens it in a video player. */
public class DownloadActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] found = VideoDownloadTask.getDownloadFolder(this).listFiles();
        // listFiles gives null when the folder does not exist yet or cannot be read; an empty
        // array then shows an empty list instead of failing.
        final File[] files = found == null ? new File[0] : found;
        // File sorts by path name, so "a.mp4" comes before "b.mp4"; the rows are built from the
        // sorted array, which keeps each position in step with files[position].
        Arrays.sort(files);
        ArrayList<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared for the app; getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                intent.setDataAndType(FileProvider.getUriForFile(DownloadActivity.this,
                        getPackageName() + ".fileprovider", files[position]), "video/*");
                // Without this flag the receiving player has no permission to read the content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        setContentView(list);
    }
}
