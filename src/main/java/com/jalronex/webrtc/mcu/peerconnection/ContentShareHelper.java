/*
 * Shows content images whose URLs arrive over the data channel in the content ImageView, loading
 * them with Picasso one at a time. updateContentData records each new URL and starts a load only
 * when no load is in flight. Otherwise the URL waits in latestUrl and the miss is counted. When a
 * bitmap arrives, mContentTarget displays it and, if a newer URL came in meanwhile, loads that one
 * next, so intermediate URLs are skipped. Lombok @Data supplies the accessors used here, such as
 * isImageLoaded and setImageLoaded.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.jalronex.webrtc.json.ContentData;

import lombok.Data;

/**
 * Content viewer image rendering handler class
 *
 *  Renders data channel content image
 */
@Data
public class ContentShareHelper {
    private ImageView cotentViewer = null;
    private Activity activity = null;
    private long missedImageCount = 0;
    ImageView contentViewer = null;
    ImageView imageViewConverter = null;
    /**
     * True when no load is in flight; it is cleared before each load and set again by either
     * callback. It is volatile so a write in the callback is visible to the thread that calls
     * updateContentData.
     */
    private volatile boolean imageLoaded = true;
    /**
     * currentUrl is the URL being loaded or last loaded; latestUrl is the newest URL received,
     * which may not be loaded yet.
     */
    private String currentUrl = "";
    private String latestUrl = "";
    private WebRTCParameters webRTCParameters;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private String TAG = "ContentShareHelper";
    private boolean tablet = false;
    private volatile boolean initialImageLoaded = false;
    private PeerConnection peerConnection = null;
    private ContentShareHelper contentShareHelper = null;

    /**
     * ImageRendering callback on receiving success on image stream
     */
    private Target mContentTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            contentViewer.setImageBitmap(bitmap);
            setImageLoaded(true);

            // This is the catch-up step: if a URL arrived while this bitmap was loading, it is
            // loaded now. For example, updates A, B and C during A's load leave latestUrl at C, so
            // B is never fetched.
            if(!currentUrl.equals(latestUrl) && isImageLoaded()) {
                setImageLoaded(false);
                currentUrl = latestUrl;
                if(isTablet()) {
                    // Tablets get the image resized to the full display pixel size measured in the
                    // constructor.
                    Picasso.with(activity).load(currentUrl).resize(displayWidth, displayHeight).into(mContentTarget);
                }else {
                    Picasso.with(activity).load(currentUrl).into(mContentTarget);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // A failure only reopens the gate; the pending latestUrl is not loaded here, and the
            // next updateContentData call starts a load with its own URL.
            setImageLoaded(true);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };


    /**
     * Constructor
     *
     *
     * @param peerConnection webrtc peerconnection instance
     * @param webRTCParameters webrtc parameters
     */
    public ContentShareHelper(PeerConnection peerConnection, WebRTCParameters webRTCParameters) {
        WebRTCInterface.printConsolMessage(TAG,"  initializing ... ");
        this.webRTCParameters = webRTCParameters;
        this.contentViewer = webRTCParameters.getContentViewer();
        // The context must be an Activity, as the cast requires; it also supplies the window
        // metrics and runOnUiThread.
        this.activity = (Activity)webRTCParameters.getContext();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.displayWidth = displaymetrics.widthPixels;
        this.displayHeight = displaymetrics.heightPixels;
        this.tablet = webRTCParameters.isTablet();
        this.contentShareHelper = this;
        this.peerConnection = peerConnection;
    }

    /**
     * Update callback checks whether image is eligible to download and set resolution for inbound content
     *
     * @param contentData content datachannel data
     */
    protected void updateContentData(ContentData contentData){
        latestUrl = contentData.getURL();
        if(isImageLoaded()) {
            setImageLoaded(false);
            currentUrl = latestUrl;
            if(isTablet())
                Picasso.with(activity).load(currentUrl).resize(displayWidth, displayHeight).into(mContentTarget);
            else Picasso.with(activity).load(currentUrl).into(mContentTarget);
        }else {
            missedImageCount++;
            // Only every 80th skipped update is logged, for example at counts 80, 160 and 240.
            if ((missedImageCount % 80) == 0) {
                WebRTCInterface.printConsolMessage(TAG, "content rendering missed " + missedImageCount);
            }
        }
    }

    /**
     * image rendering stop
     */
    protected void stopContentViewing() {
        WebRTCInterface.printConsolMessage(TAG,"Resetting contentview ...");
        // The view change is posted to the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(() -> {
            contentViewer.setBackgroundResource(webRTCParameters.getBackgroudColor());
        });
    }
}
