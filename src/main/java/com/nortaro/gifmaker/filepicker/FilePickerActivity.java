/*
 * Lists the device's videos, newest first by modification date. When a tap brings the picked list
 * up to the count the passed PickerConfig allows, it returns the uri of the last tapped video in
 * extra "uri" with RESULT_OK.
 */
package com.nortaro.gifmaker.filepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortaro.gifmaker.R;

import java.util.ArrayList;

import media.PickedFile;

/**
 * Selector de videos: lista los videos del dispositivo (los más recientes primero) y regresa el
 * elegido en el extra "uri"
 */
public class FilePickerActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Videos de la galería, en el orden de la lista
     */
    final ArrayList<PickedFile> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        // The config must arrive as extra "CONFIGS". Its selected files, already in the list
        // before this screen opens, count toward the limit.
        PickerConfig config = getIntent().getParcelableExtra("CONFIGS");
        ArrayList<PickedFile> selection = config.getSelectedFiles();

        ArrayList<String> names = new ArrayList<>();
        // The projection order fixes column 0 as the id and column 1 as the display name, and both
        // are read below by index.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                // videos and names grow together, so one list position indexes both.
                videos.add(new PickedFile(uri, cursor.getString(1)));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        listView = findViewById(R.id.videoList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PickedFile picked = videos.get(position);
            selection.add(picked);
            // Al completar la selección se regresa el último video elegido
            if (selection.size() >= config.getMaxSelection()) {
                Intent data = new Intent();
                data.putExtra("uri", picked.getUri());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
