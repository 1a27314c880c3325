package com.v2.util;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.ImagePickerActivity;

import java.util.ArrayList;

/**
 * Opens the image picker; the activity gets the picked images in onActivityResult under the
 * extra "ImagePickerImages".
 */
public class UploadImageManager {

    private final Activity activity;

    public UploadImageManager(Activity activity) {
        this.activity = activity;
    }

    public void showImageUploadIntent(ArrayList<Image> images, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_IMAGES, images);
        activity.startActivityForResult(intent, requestCode);
    }
}
