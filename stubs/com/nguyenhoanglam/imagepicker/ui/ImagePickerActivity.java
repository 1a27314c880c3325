/*
 * Stand-in for the ImagePicker library's picking screen (com.nguyenhoanglam:imagepicker), which no
 * reachable registry serves: lists the device's images and returns the tapped one as a list of
 * Image under the extra "ImagePickerImages".
 */
package com.nguyenhoanglam.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    public static final String EXTRA_IMAGES = "ImagePickerImages";

    private final ArrayList<Image> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (Image image : images) {
            names.add(image.getName());
        }
        // This stub lists only the file names as plain text rows, unlike the library's picker,
        // which shows the images as thumbnails.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<Image> picked = new ArrayList<>();
            picked.add(images.get(position));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGES, picked));
            finish();
        });
        setContentView(list);
    }
}
