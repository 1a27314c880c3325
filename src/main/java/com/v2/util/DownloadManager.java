/*
 * Downloads the audio cues of an Audio object into the app's files folder on one background thread
 * shared by all calls. For each non-empty URL, the file name is the cue's key plus the URL's
 * extension. That name is written to the preferences under the key before the download is queued,
 * so the preference can already name a file that is still downloading.
 */
package com.v2.util;

import android.app.Activity;
import android.util.Log;

import com.ixlenor.webrtc.utils.DownloadRunnable;
import com.v2.entity.Audio;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads the page's audio cues into the app's files folder. Each cue's file is named after its
 * type, and the preference under the type holds that name for AudioPlayerManager.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * A single thread runs the downloads one after another, in the order they were queued, even
     * across calls.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public void downloadAudioFiles(Activity activity, Audio audio) {
        if (audio == null) {
            Log.e(TAG, "No audio files to download");
            return;
        }
        // The LinkedHashMap keeps the queue order fixed: ring first, userLeave last.
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("ring", audio.getRing());
        urls.put("dial", audio.getDial());
        urls.put("notify", audio.getNotify());
        urls.put("chatReceive", audio.getChatReceive());
        urls.put("chatSend", audio.getChatSend());
        urls.put("userJoin", audio.getUserJoin());
        urls.put("userLeave", audio.getUserLeave());

        String folder = activity.getFilesDir().getAbsolutePath();
        for (Map.Entry<String, String> entry : urls.entrySet()) {
            String url = entry.getValue();
            // A cue with no URL is skipped and keeps whatever file name its preference already
            // held.
            if (url == null || url.isEmpty()) {
                continue;
            }
            String fileName = entry.getKey() + getExtension(url);
            PreferenceManager.getAppPrefrerence(activity).writeStringData(entry.getKey(), fileName);
            EXECUTOR.execute(() -> {
                try {
                    DownloadRunnable.downloadFile(url, fileName, folder);
                } catch (IOException e) {
                    Log.e(TAG, "Download failed " + url, e);
                }
            });
        }
    }

    /**
     * ".mp3" for ".../ring.mp3?v=2", "" when the file name has no extension.
     */
    private static String getExtension(String url) {
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
