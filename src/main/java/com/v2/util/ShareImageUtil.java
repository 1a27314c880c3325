/*
 * Shares a Share's title, text and link through the system chooser, and attaches its image when
 * the image URL loads through Picasso. With no image URL the chooser opens at once. Otherwise the
 * loaded bitmap is saved to the media store, and both the loaded and the failed outcome end in
 * startShare.
 */
package com.v2.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.v2.entity.Share;

/**
 * Shares the page's title, text and link, with its image when one is given and loads.
 */
public class ShareImageUtil {

    // Picasso holds targets weakly; this keeps the one in flight.
    private static Target pendingTarget = null;

    public static void shareImageAndData(Activity activity, Share share) {
        if (share.getImg() == null || share.getImg().isEmpty()) {
            startShare(activity, share, null);
            return;
        }
        pendingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // insertImage gives null when saving fails, and the share then goes out as text
                // only.
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        bitmap, share.getTitle(), share.getContent());
                startShare(activity, share, path == null ? null : Uri.parse(path));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                startShare(activity, share, null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(activity).load(share.getImg()).into(pendingTarget);
    }

    private static void startShare(Activity activity, Share share, Uri image) {
        // Dropping the reference here lets the finished target be collected.
        pendingTarget = null;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
        // The text is the content, the link, or both on two lines: content "Join" with url U gives
        // "Join\nU".
        String text = share.getContent() == null ? "" : share.getContent();
        if (share.getUrl() != null && !share.getUrl().isEmpty()) {
            text = text.isEmpty() ? share.getUrl() : text + "\n" + share.getUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, share.getTitle()));
    }
}
