/*
 * Hosts a web app in a WebView and connects it to native Android features: runtime permissions, a
 * local camera preview, photo picking, QR scanning, ringtones, sharing and launching the meeting
 * screen. On creation the activity either finishes at once because it is not the task root, or it
 * builds the layout, a preview-only WebRTC interface, the WebView and a network-status receiver.
 * It then loads a URL made from a stored base, a version segment and a device-type segment. The
 * page drives the rest through WebJavascriptInterface callbacks, most of which are moved onto the
 * UI thread, and native results go back to the page as javascript: URLs that call named page
 * functions. State is shared through fields such as mWebview, presenceURL, mAppReadyData and
 * mUploadMessage, and through AppsharedPreference keys that hold the base URL, login state,
 * profile values, ring file names and user JSON.
 */
package com.ixlenor.webrtc;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.fontviews.EMBrandTextView;
import com.ixlenor.webrtc.fontviews.EMMainFontTextView;
import com.ixlenor.webrtc.fontviews.IconTextView;
import com.ixlenor.webrtc.jsondata.AlertMessage;
import com.ixlenor.webrtc.jsondata.AppReadyData;
import com.ixlenor.webrtc.jsondata.CallData;
import com.ixlenor.webrtc.jsondata.ChangeDomain;
import com.ixlenor.webrtc.jsondata.DeviceInfo;
import com.ixlenor.webrtc.jsondata.LoggedInData;
import com.ixlenor.webrtc.jsondata.RingData;
import com.ixlenor.webrtc.jsondata.UserProfile;
import com.ixlenor.webrtc.jsondata.Userdetails;
import com.ixlenor.webrtc.jsondata.WebData;
import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.p2p.MeetingRoomPeer;
import com.ixlenor.webrtc.presence.WebJavascriptInterface;
import com.ixlenor.webrtc.services.NetworkCheckingService;
import com.ixlenor.webrtc.utils.AlertDialog;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.ixlenor.webrtc.utils.DownloadRunnable;
import com.google.gson.Gson;
import com.jalronex.webrtc.TSTInterfaceMCU;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.jalronex.webrtc.utils.PercentFrameLayout;
import com.v2.QRCodeActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

/**
 * Main Activity for Miamigo application.
 * Hosting Miamigo Web APP and job of this activity is to WebView interaction.
 * Initializing WebRTC interfaces and responsible for managing video call cycle.
 */

public class PresenceActivity extends Activity implements
        WebJavascriptInterface.OnWebviewEvents, AlertDialog.OnAlertDialogButtonEvents {

    /* Web app version segment of the presence URL */
    private final String WEB_VERSION_NUMBER_CLIENT = "v8.1";

    /**
     * Handler and task for delayed delivery of a picked image, created in onActivityResult for one
     * device model; onShowFileChooser removes myRunnable so that an older pending delivery cannot
     * fire into a newer chooser's callback.
     */
    Handler handler;
    Runnable myRunnable;

    /* Field Instances for TST's WebRTC Interface Variables */
    SurfaceViewRenderer mLocalRenderer = null;

    private TSTInterfaceMCU mWebrtcInterface = null;
     /**
      * Set once in loadPresenceVersion from ConstantsApp.isTablet. It picks landscape or portrait,
      * the device segment in prepareURL, whether the local preview is shown, which exit call the
      * page gets after a meeting, and whether back is forwarded to the page.
      */
     boolean mIsTablet = false;

    /*for web rtc */
    private WebRTCInterface webRTCInterface = null;

    /*Alert Dialog stuff*/
    private AlertDialog mAlertDialog = null;
    /**
     * The alert currently on screen; onAlert dismisses it before replacing it, and
     * onAlertDialogButtonClicked dismisses it.
     */
    private Dialog mDilaogAlert = null;

    /**
     * Stays true unless initApplication finds this activity is not the task root. onDestroy only
     * clears the in-call flag, cancels the ongoing notification and unregisters the receiver while
     * it is true, because after an early finish the receiver was never registered.
     */
    boolean isTaskRoot = true;
    /*
     *
     * Application stuff
     *
     * */

    ProgressDialog mProgressDialog;
    /**
     * used to manage network status
     * */
    private BroadcastReceiver mNetworkStatusReceiver = null;
    /**
     * used to play ringing audio
     * */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * used to handle url for different app irrespective of build flavor
     * */
    URL urlOne;
    /**
     * urlOne holds the stored presence base, while urlTwo, urlThree and urlFour are built from the
     * alpha, client and beta resource URLs; setLoginStatus fills all four and compares them.
     */
    URL urlTwo;
    URL urlThree;
    URL urlFour;
    Gson gson;
    /**
     * The user-details JSON last built by setLoginStatus.
     */
    String mJson = "";
    /**
     * Which resource URL the stored base equals. The writes in setLoginStatus test them in the
     * order alpha, client, beta, so at most one preference key gets the JSON.
     */
    Boolean mIsAlpha = false;
    Boolean mIsClient = false;
    Boolean mIsBeta = false;

    final int request_code_permission = 501;
    boolean isPreviewShowing = false;
    boolean isPreviewStarted = false;

    /**
     * Main view to hold web view and video views.
     */
    @BindView(R.id.constraintlayout_presence)
    ConstraintLayout mConstraintLayout_Presence;

    /**
     * Shown by onNetworkError and hidden again when tapped, in onRetryButtonClicked.
     */
    @BindView(R.id.bt_retry)
    IconTextView btRetry;
    @BindView(R.id.txt_emBrand)
    EMBrandTextView txtEmBrand;
    /**
     * Status text that shows the retrying, logging-in or network-error message, shown and hidden
     * together with the brand text by setBrandVisibleStatus.
     */
    @BindView(R.id.txt_msgs)
    EMMainFontTextView txtErrMsg;
    /*
     *
     * Local Video stuff
     *
     * */
    /**
     * Layout for hosting Local video view
     */
    PercentFrameLayout mLocalLayouit;
    /*
     *
     * Web view stuff
     *
     * */
    /**
     * for hosting the presence web app
     */
    private WebView mWebview;
    /**
     * Request code for photo intent
     */
    private int profileselect = 2222;
    /**
     * Request code for Meeting Room intent
     */
    private int requestCodeEnterMeetingRoom = 100;

    /**
     * Shows or hides the brand and status texts
     *
     * @param mIsFlag true to show them
     */
    private void setBrandVisibleStatus(boolean mIsFlag) {
        // INVISIBLE rather than GONE keeps both views' space in the layout, so hiding them does
        // not move other views.
        if (mIsFlag) {
            txtEmBrand.setVisibility(View.VISIBLE);
            txtErrMsg.setVisibility(View.VISIBLE);
        } else {
            txtEmBrand.setVisibility(View.INVISIBLE);
            txtErrMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * this method used to initialize application for further process
     */
    private void initApplication() {
        // When another activity already roots this task, the activity closes at once and skips all
        // setup; isTaskRoot is cleared so onDestroy also skips the cleanup that only the root
        // does.
        if (!isTaskRoot()) {
            isTaskRoot = false;
            Log.d("background", "isTaskRoot Called !");
            finish();
        } else {
            // A fresh root start clears the in-call flag before any UI is built.
            AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);
            loadPresenceVersion();
        }

    }

    /**
     * All setup goes through initApplication, which may finish the activity before any view
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApplication();
    }

    /**
     * this method used to load guest app instead of presence
     */
    private void loadGuestVersion() {
        // Replaces this screen with GuestActivity; finish takes this activity off the back stack.
        startActivity(new Intent(this, GuestActivity.class));
        finish();
    }

    /**
     * used to load presence version of the app
     */
    private void loadPresenceVersion() {

        /*Just to check and handle device */

        mIsTablet = ConstantsApp.isTablet(this, ConstantsApp.TAB_SIZE);
        // The orientation is fixed before the layout is inflated: landscape for tablets, portrait
        // for phones.
        if (mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mAlertDialog = new AlertDialog(this);
        // setContentView must run before ButterKnife.bind and findViewById, since both look up
        // views in the inflated layout.
        setContentView(R.layout.presence_new_constraint);
        ButterKnife.bind(this);

        /*Initializing local video view*/
        mLocalRenderer = findViewById(R.id.local_video_view);
        // The renderer stays hidden until a preview is shown; the WebRTC interface draws the local
        // camera into it.
        mLocalRenderer.setVisibility(View.INVISIBLE);

        /*creating webrtc interface object*/
        WebRTCParameters mWebRTCParameters = new WebRTCParameters();
        mWebRTCParameters.setContext(this);
        mWebRTCParameters.setPipRender(mLocalRenderer);
        mWebRTCParameters.setVideoBorder(R.drawable.border);
        // Preview-only parameters: this screen only shows the local camera, and the meeting itself
        // runs in MeetingRoomPeer, started by enterMeeting.
        mWebRTCParameters.setPreviewOnly(true);
        webRTCInterface = new WebRTCInterface(mWebRTCParameters);

        txtErrMsg.setTypeface(ConstantsApp.FONT_APPLICATION);
        txtErrMsg.setText(getString(R.string.network_retrying));
        // The WebView is set up before the network receiver, because the receiver calls mWebview
        // as soon as a broadcast arrives.
        initWebView();
        initNetworkCheckingService();
    }

    /*Permission results*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request 101 comes from requestPermission, which asks for camera, microphone and phone
        // state; only the first result, the camera, is checked before the tablet preview starts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {

            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                initIamAwsomeComponents();
            } else {
                Toast
                        .makeText(this,
                                "Please allow Camera permission",
                                Toast.LENGTH_LONG)
                        .show();
            }
        }

        /*camera permission */
        else if (requestCode == ConstantsApp.REQ_CODE_SCANNER_PERMISSION) {
            // The scanner request lists only the camera, so index 0 is its result.
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                initiateScan();
            } else {
                Toast
                        .makeText(this,
                                "Allow camera permission!",
                                Toast.LENGTH_LONG)
                        .show();
            }
        }
        /*sdcard permission */
        else if (requestCode == ConstantsApp.REQ_CODE_WRITE_EXTERNAL_STORAGE) {

            // requestSDCardReadPermission asks for four permissions with WRITE_EXTERNAL_STORAGE
            // last, so index 3 is the storage result; for example, results of granted, granted,
            // denied, granted still start the downloads.
            if (grantResults.length > 3
                    && grantResults[3]
                    == PackageManager.PERMISSION_GRANTED) {
                // onAppReady stores mAppReadyData before it asks for this permission; the null
                // check covers a result that arrives without that data.
                if (mAppReadyData != null) {
                    DownloadAudioRings(mAppReadyData);
                }
            } else {
                Toast
                        .makeText(this,
                                "Allow camera permission!",
                                Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /*requests camera permission for the QR scanner*/
    private void requestCameraPermissionForScanner() {

        // If the camera is already granted the scanner opens at once; otherwise
        // onRequestPermissionsResult calls initiateScan once the grant arrives.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            ConstantsApp.REQ_CODE_SCANNER_PERMISSION);
        } else {
            initiateScan();
        }
    }

    /**
     * initialize QR code scanner
     */
    private void initiateScan() {

        /*launch activity*/
        Intent mQRCodeScanIntent = new Intent(this, QRCodeActivity.class);
        // The scan result comes back in onActivityResult under REQ_CODE_QRREADER and is passed to
        // the page's onScanSuccess.
        startActivityForResult(mQRCodeScanIntent, ConstantsApp.REQ_CODE_QRREADER);
    }

    /** used to requestPermission
     * */
    protected void requestPermission() {

        // The prompt is skipped only when camera, microphone and phone state are all granted; if
        // any one is missing, all three are requested under code 101.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            initIamAwsomeComponents();
        } else {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                            101);
        }
    }

    /**
     * requestion necessary permission
     * */
    public void requestSDCardReadPermission(AppReadyData mAppReadyData) {

        // Only the storage permission decides whether to prompt, but the request also lists
        // camera, microphone and phone state, which is why the storage result is read at index 3.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            ConstantsApp.REQ_CODE_WRITE_EXTERNAL_STORAGE);
        } else {
            DownloadAudioRings(mAppReadyData);
        }
    }

    /********************************************
     * Method Name    :           initNetworkCheckingService
     * Description    :           Init Network Checking service
     * Input Params   :           void
     * Return Value   :           void
     *******************************************/
    private void initNetworkCheckingService() {
        // Relays connectivity broadcasts to the page by calling window.networkOnline or
        // window.networkOffline; a broadcast without the extra defaults to false and is treated as
        // offline.
        mNetworkStatusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                boolean mIsNetworkAvailable = intent.getBooleanExtra(getString(R.string.NETWORK_AVAILABLE), false);
                if (mIsNetworkAvailable) {
                    /*Online*/

                    mWebview.loadUrl("javascript:(function () {window.networkOnline();})()");
                    Log.d("miamigo.easymeeting.net", "Network available");
                } else {
                    /*Offline*/
                    mWebview.loadUrl("javascript:(function () {window.networkOffline();})()");
                    Log.d("miamigo.easymeeting.net", "Network NOT available");
                }
            }
        };

        /* Start network checking service */
        Intent mIntentService = new Intent(this, NetworkCheckingService.class);
        startService(mIntentService);

        /* Register receiver */
        registerReceiver(mNetworkStatusReceiver, new IntentFilter("easymeeting"));
    }

    /**
     * Shows the local camera preview on tablets
     */
    private void initIamAwsomeComponents() {
        // Only tablets show the local preview; stopPreview runs first so each call starts from a
        // stopped preview.
        if (mIsTablet) {
            stopPreview();
            webRTCInterface.showPreview();
        }
    }

    /**
     * used as a call back from web view
     */
    private void createChromeClient() {
        // Logs the page's console output and takes over the page's file-input chooser.
        mWebview.setWebChromeClient(new WebChromeClient() {
            Uri photoURI = null;

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.e("miamigo.easymeeting.net",
                        "MyApplication : " + cm);
                return super.onConsoleMessage(cm);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("miamigo.easymeeting.net", "MyApplication : " +
                        message + " -- From line " +
                        lineNumber + " of " + sourceID);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true below commits to answering filePathCallback later, which
                // onActivityResult does under request code profileselect; a pending delayed
                // delivery is cancelled first so it cannot answer this new callback.
                if (handler != null) {
                    handler.removeCallbacks(myRunnable);
                }
                mUploadMessage = filePathCallback;
                Log.e("FileCooserParams => ", filePathCallback.toString());
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only when a camera app resolves and a temporary
                // file could be created; otherwise the chooser lists only the gallery intent.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    File photoFile = null;
                    try {
                        Log.d("photoupload", "intryblock");
                        photoFile = createImageFile();
                        Log.d("photoupload", "path:" + photoFile);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Log.d("photoupload", "" + ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The file: prefix lets onActivityResult turn the path straight into a Uri
                        // when the camera returns no data intent.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                        Log.d("photoupload", "photofile not null");
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // Gallery picks are limited to image types.
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The gallery intent is the main entry and the camera intent, if any, is added as
                // an initial option in the same chooser.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), profileselect);
                return true;
            }
        });
    }

    /**
     * Builds the page URL as base + WEB_VERSION_NUMBER_CLIENT + "/" + a device segment: phones get
     * android/, tablets get cameraapp/ when ConstantsApp.isValidCameraApplication accepts the
     * fixed app string, else androidtab/. For example, a phone with stored base B gets
     * Bv8.1/android/, so the base must end with a slash. A null or blank base falls back to
     * SIO_URL and also resets presenceURL. Returns null, after a toast, when the result is not a
     * valid URL.
     */
    private String prepareURL(String urlString) {

        if (urlString == null || urlString.trim().equals("")) {

            urlString = getString(R.string.SIO_URL);
            presenceURL = urlString;
        }

        urlString = urlString + WEB_VERSION_NUMBER_CLIENT + "/";
        String app_url = "android/";

        if (mIsTablet) {
            if (ConstantsApp
                    .isValidCameraApplication("miamigo.easymeeting.net")) {
                app_url = "cameraapp/";
            } else {
                app_url = "androidtab/";
            }
        }

        urlString = urlString + app_url;
        // URLUtil.isValidUrl looks only at the scheme prefix of the string.
        if (URLUtil.isValidUrl(urlString)) {
            System.out.println("App url 3:" + urlString);
            return urlString;
        } else {
            Toast.makeText(
                    this,
                    "Please check url(" + urlString + ")",
                    Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * used to initialize web view for further process
     */
    private void initWebView() {
        /*Initializing web view*/

        mWebview = findViewById(R.id.web_login);
        mWebview.setScrollContainer(true);
        // Initialize the DOM storage
        mWebview.getSettings().setDomStorageEnabled(true);
        // Software layering is only the starting state; once a URL is loaded it is switched to
        // hardware on KitKat and later.
        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Forgets any earlier answers to SSL error prompts for this WebView.
        mWebview.clearSslPreferences();
        // This listener consumes no touches; when a URL is loaded it is replaced by one that also
        // stops the preview.
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The same WebJavascriptInterface is the WebViewClient for load and error callbacks and,
        // once a URL is loaded, the page's JavaScript object.
        mInterface = new WebJavascriptInterface(this);
        mWebview.setWebViewClient(mInterface);
        createChromeClient();
        mWebview.getSettings().setSupportZoom(false);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.invalidate();

        /*Presence url */
        presenceURL = AppsharedPreference.
                getAppPrefrerence(this).
                readStringData(getString(R.string.key_presence_url));

        // From here on presenceURL holds the full page URL, while the preference keeps only the
        // base that prepareURL extends.
        presenceURL = prepareURL(presenceURL);

        /*load  URL */
        if (presenceURL == null) {

            Toast.makeText(this, "Presence URL Error ! ", Toast.LENGTH_LONG).show();

        } else {

            // The JavaScript bridge and settings below are applied only when there is a URL to
            // load; with a null URL the WebView keeps its defaults.
            mWebview.loadUrl(presenceURL);
            mWebview.requestFocus(View.FOCUS_DOWN);
            // Page scripts reach mInterface as window.Android.
            mWebview.addJavascriptInterface(mInterface, "Android");
            mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setUseWideViewPort(false);
            mWebview.getSettings().setAllowFileAccess(true);
            mWebview.getSettings().setLoadWithOverviewMode(true);
            mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // LOAD_NO_CACHE fetches every resource from the network, so each load needs
            // connectivity.
            mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Any touch on the page stops the camera preview; returning false lets the WebView
            // still handle the touch.
            mWebview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stopPreview();
                    return false;
                }
            });
            mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

    }

    /**
     * Creates an empty, uniquely named JPEG in the public Pictures folder, such as
     * JPEG_<yyyyMMdd_HHmmss>_<random digits>.jpg; createTempFile adds the random part, so two
     * captures in the same second get different names. An IOException here makes onShowFileChooser
     * drop the camera option.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            // If the folder still cannot be made, createTempFile throws.
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }


    /**
     * Reloads presenceURL and restores the retrying message and brand color that onNetworkError
     * replaced, then shows the brand texts again.
     */
    public void onRetryButtonClicked(View mView) {
        mView.setVisibility(View.INVISIBLE);
        mWebview.loadUrl(presenceURL);
        txtErrMsg.setText(getString(R.string.network_retrying));
        txtErrMsg.setTextColor(getResources().getColor(R.color.em_brand_text_color));
        setBrandVisibleStatus(true);
    }

    /**
     * Shows the retry button and turns the status text into the error message in the retry color;
     * the brand texts keep their current visibility.
     */
    private void onNetworkError() {
        btRetry.setVisibility(View.VISIBLE);
        btRetry.setText(getResources().getString(R.string.retry_icon_text));
        txtErrMsg.setText(getString(R.string.network_error));
        txtErrMsg.setTextColor(getResources().getColor(R.color.retry_color));
    }

    @Override
    public void onReceiveWebError(WebView mWebview, int errorCode, String description, String failingUrl) {
        // The client callback may arrive off the UI thread, so the view changes are posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkError();
            }
        });
    }

    @Override
    public void onPageLoadingFinished(WebView mBaseWebView, String keyURL) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Starts MeetingRoomPeer with the call fields as extras keyed by string resources, plus a
     * per-join id of room + MY_ID + a random number from 0 to 77776; room 42 with a draw of 315
     * gives 42MY_ID315. The result returns under requestCodeEnterMeetingRoom, where
     * onActivityResult tells the page the meeting ended.
     */
    private void enterMeeting(final CallData callData) {
        final Intent intent =
                new Intent(this, MeetingRoomPeer.class);
        Random mRandom = new Random();
        int mIntRandom = mRandom.nextInt(77777);
        String mMyId = "";
        String mRoomNumber = callData.getRoomnumber();
        mMyId = mRoomNumber + "MY_ID" + mIntRandom;
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_CALLID),
                callData.getCallid());
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_JWTTOKEN),
                callData.getMeetingtoken());
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_DISPNAME),
                callData.getDisplayname());
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_ROOMNUMBER),
                mRoomNumber);
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_BANDWIDTH),
                callData.getBandwidth());
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_MYID),
                mMyId);
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_ISMYROOM),
                callData.ismyroom());
        intent.putExtra(this.getString(R.string.INTENT_EXTRA_ISMUTED),
                callData.ismuted());
        startActivityForResult(intent, requestCodeEnterMeetingRoom);

        // Phones and the camera-app variant ask the page to drop its calling screen; other tablets
        // keep it, and on return they get app.exitmeeting instead of onExitMeeting.
        if (!mIsTablet || ConstantsApp
                .isValidCameraApplication("miamigo.easymeeting.net")) {
            mWebview.loadUrl("javascript:(function () {removeCallingScreen();})()");
        }

    }


    /**
     * This and the next two callbacks are required by OnWebviewEvents and do nothing here.
     */
    @Override
    public void onLoginClicked() {

    }

    @Override
    public void onPhoneBookClicked() {

    }

    @Override
    public void onCallNotification(String callData) {

    }

    @Override
    public void onReceiveWebCall(final CallData callData) {
        Log.d("Incominggggg", "Call from web called with Presence");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The preview is stopped before the meeting screen starts, both on the UI thread,
                // so this screen's camera preview is not running when the meeting begins.
                stopPreview();
                enterMeeting(callData);
            }
        });
    }

    /**
     * Returns Build.MODEL on every path; the account lookup before it reads the first account of
     * type com.google and splits its name at "@" into a local value.
     */
    private String getDeviceName() {
        AccountManager accountManager =
                AccountManager.get(PresenceActivity.this);
        Account[] accounts =
                accountManager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");
          String deviceName = "";
  
            if(parts[0] != null){
               deviceName = parts[0];
            }else{
                 deviceName = Build.MODEL;
            }
            
        }
        return Build.MODEL;
    }

    /**
     * Filled from Build.MODEL and Build.MANUFACTURER in onActivityResult, where deviceName selects
     * delayed image delivery.
     */
    String deviceName = "", deviceManufacturer = "";
     /**
      * Serializes a DeviceInfo with the app string, a fixed app version, an empty device id,
      * Build.MODEL and the push token saved in preferences; onApploaded passes this JSON to the
      * page. The local deviceName hides the field of the same name, which stays unchanged.
      */
     private String getDeviceDetails() {
        DeviceInfo mDeviceInfo = new DeviceInfo();
        mDeviceInfo.setApp("miamigo.easymeeting.net");
        mDeviceInfo.setAppversion(27524850);
        mDeviceInfo.setDeviceid("");
        String deviceName = Build.MODEL;
        mDeviceInfo.setDevicename(deviceName);
        mDeviceInfo.setPushnotificationtoken(AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.key_fcm_token)));
        return ConstantsApp.GSON.toJson(mDeviceInfo);
    }

    /**
     * Intent data from image picker other than inbuilt.
     * */
    Intent mIntentdata = null;
    /**
     * URL of the presence web app
     * */
    String presenceURL = "";

    /*
     *
     * Web Interface stuff
     *
     * */
    WebJavascriptInterface mInterface = null;
    /**
     * The page's chooser callback, set in onShowFileChooser and answered once in onActivityResult,
     * then set to null.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * file: URI string of the temporary photo the camera was told to write.
     */
    private String mCameraPhotoPath = null;
    ClipData images;
    File file;
    String filePath = null;
    /**
     * The Uris handed to mUploadMessage; kept as a field so the delayed task can fill it.
     */
    Uri[] results = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are routed by request code: the image chooser (profileselect), the QR scanner
        // and the meeting screen.
        super.onActivityResult(requestCode, resultCode, intent);
        deviceName = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;
        Log.d("device", "" + deviceName);
        Log.d("device", "" + deviceManufacturer);
        // Kept in a field because the delayed task reads it after this method has returned.
        mIntentdata = intent;
        // A null intent is taken as a camera capture to mCameraPhotoPath; otherwise its data
        // string, a gallery item, is used, and in both cases a single Uri is passed back.
        if (resultCode == Activity.RESULT_OK && requestCode == profileselect) {
            /*On Redmi 3S the picked image is handed to the web view after a delay*/
            if (deviceName.equals("Redmi 3S")) {
                // On this one model the picked image reaches the page five seconds later; the
                // handler and task live in fields so the next onShowFileChooser can cancel them.
                handler = new Handler();
                myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            filePath = mCameraPhotoPath;
                            if (mIntentdata == null) {
                                if (mCameraPhotoPath != null) {
                                    Log.d("photoupload", "inActivityresult:" + mCameraPhotoPath);
                                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                                }
                            } else {
                                String dataString = mIntentdata.getDataString();
                                if (dataString != null) {
                                    results = new Uri[]{Uri.parse(dataString)};
                                }
                            }
                        } catch (Exception e) {
                            Log.e("miamigo.easymeeting.net", "Exception", e);
                            Log.d("photoupload", "exception:" + e);
                        }
                        if (mUploadMessage != null) {
                            Log.d("photoupload", "uploadmessagenotnull");
                            mUploadMessage.onReceiveValue(results);
                        }
                        // Set to null after delivery so the callback is answered at most once.
                        mUploadMessage = null;
                    }
                };
                handler.postDelayed(myRunnable, 5000);
            } else {
                // The same steps as the delayed task, run at once.
                try {
                    filePath = mCameraPhotoPath;
                    if (mIntentdata == null) {
                        if (mCameraPhotoPath != null) {
                            Log.d("photoupload", "inActivityresult:" + mCameraPhotoPath);
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = mIntentdata.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                } catch (Exception e) {
                    Log.e("miamigo.easymeeting.net", "Exception", e);
                    Log.d("photoupload", "exception:" + e);
                }
                if (mUploadMessage != null) {
                    Log.d("photoupload", "uploadmessagenotnull");
                    mUploadMessage.onReceiveValue(results);
                }
                mUploadMessage = null;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == profileselect) {
            // A cancelled chooser answers the callback with null, which WebView takes as no file
            // chosen.
            results = null;
            mUploadMessage.onReceiveValue(null);
        } else if (resultCode == RESULT_OK && requestCode == ConstantsApp.REQ_CODE_QRREADER) {
            /*Scanning result for QR code captured here ..*/
            System.out.println("Scanning Success");
            // The scanner returns its text in the result extra. JSONObject.quote turns it into a
            // JavaScript string literal, so a"b becomes "a\"b", and a missing extra becomes the
            // text null through String.valueOf.
            String mQrCodeData = intent.getStringExtra("result");
            /*Result is passed as a quoted JavaScript string*/
            mWebview.loadUrl("javascript:(function () {window.onScanSuccess("
                    + JSONObject.quote(String.valueOf(mQrCodeData)) + ");})()");

        } else if (resultCode == RESULT_OK && requestCode == requestCodeEnterMeetingRoom) {
            // Mirrors the condition in enterMeeting: ordinary tablets get app.exitmeeting, and
            // phones and the camera-app variant get onExitMeeting; only RESULT_OK triggers either
            // call.
            if (mIsTablet && !ConstantsApp.isValidCameraApplication("miamigo.easymeeting.net")) {
                mWebview.loadUrl("javascript:(function () {app.exitmeeting();})()");
            } else {
                mWebview.loadUrl("javascript:(function () {onExitMeeting();})()");
            }

        }
    }

    @Override
    public void onIamAwsome() {
        // The page asks for the camera preview; permissions are requested on the UI thread, and
        // once they are granted initIamAwsomeComponents shows the preview on tablets.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /*ask many permission as a request */
                requestPermission();
            }
        });
    }


    /*Media Player for Web view */
    @Override
    public void onStartRingEvent(final RingData mRingData) {
        // Player setup runs on the UI thread, while onStopRingEvent below calls stopRinging
        // directly on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("miamigo.easymeeting.net", "Ringing Start Called");
                startRing(mRingData);
            }
        });

    }

    @Override
    public void onStopRingEvent(RingData mRingData) {
        Log.d("miamigo.easymeeting.net", "Ringing Stop Called");
        // Releases the player; the next startRing creates a new one.
        stopRinging();
    }

    @Override
    public void onShareURL(final WebData mWebData) {
        // Opens the system share sheet with the text the page sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareData(mWebData.getData());
            }
        });
    }


    @Override
    public void onToastMSG(final WebData mWebData) {
        // showToastMSG posts again itself; called from the UI thread here, its inner post runs at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMSG(mWebData.getData());
            }
        });
    }

    /**
     * Data received when the web app is ready
     */
    private AppReadyData mAppReadyData = null;

    @Override
    public void onAppReady(AppReadyData mData) {
        // Keeps the page's data for the downloads, shows the WebView and hides the status texts,
        // then asks for storage access, which leads to DownloadAudioRings either now or from
        // onRequestPermissionsResult.
        mAppReadyData = mData;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebview.setVisibility(View.VISIBLE);
                setBrandVisibleStatus(false);
            }
        });
        requestSDCardReadPermission(mAppReadyData);
    }

    /**
     * Used to fetch file extension
     *
     * @param fileName url of file
     *                 return file extension
     */
    private String getFileExtension(String fileName) {
        // Takes the text after the last "/" and then after its last ".": .../tones/ring.mp3 gives
        // ring.mp3 and then mp3. A name with no dot comes back whole, and a URL ending in "/"
        // yields the segment before it, because split drops trailing empty strings.
        String[] strings = fileName.split("/");
        String fileNameWithExtension = strings[strings.length - 1];
        String[] separateExt = fileNameWithExtension.split("\\.");
        return separateExt[separateExt.length - 1];
    }

    /**
     * downloading audio rings
     */
    public void DownloadAudioRings(AppReadyData mAppReadyData) {
        // For each of ring, chat-send beep and dial tone, builds a local name from a string
        // resource plus the URL's extension, saves that name under the same resource key, and
        // queues a DownloadRunnable on ConstantsApp.EXECUTER. This method does not wait for the
        // downloads; startRing later reads the saved names.
        DownloadRunnable mDownloadRunnable;
        String audioRingName = "";
        String audioBeepName = "";
        String audioDialToneName = "";

        /*Audio Ring Tone Name */
        audioRingName = getString(R.string.audio_ring_name) + "." + getFileExtension(mAppReadyData.getAudio_ring());
        // A ring URL ending in .mp3 gives the audio_ring_name resource value followed by .mp3.
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.audio_ring_name),
                audioRingName);
        mDownloadRunnable = new DownloadRunnable(mAppReadyData.getAudio_ring(), audioRingName);
        ConstantsApp.EXECUTER.execute(mDownloadRunnable);


        /*Audio ChatSend */
        audioBeepName = getString(R.string.audio_beep_name) + "." + getFileExtension(mAppReadyData.getAudio_chatSend());
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.audio_beep_name),
                audioBeepName);
        mDownloadRunnable = new DownloadRunnable(mAppReadyData.getAudio_chatSend(), audioBeepName);
        ConstantsApp.EXECUTER.execute(mDownloadRunnable);


        /*Audio_Dial */
        audioDialToneName = getString(R.string.audio_dialtone_name) + "." + getFileExtension(mAppReadyData.getAudio_dial());
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.audio_dialtone_name),
                audioDialToneName);
        mDownloadRunnable = new DownloadRunnable(mAppReadyData.getAudio_dial(), audioDialToneName);
        ConstantsApp.EXECUTER.execute(mDownloadRunnable);

    }

    @Override
    public void onAlert(final AlertMessage alertMessage) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any open alert is dismissed before a new one is built from the layout, so at
                // most one is on screen; the window is then sized to its content and centered.
                if (mDilaogAlert != null) {
                    mDilaogAlert.dismiss();
                }

                mDilaogAlert = null;
                mDilaogAlert = mAlertDialog.createDialog(PresenceActivity.this,
                        R.layout.alert_dialog, alertMessage.getTitle(),
                        alertMessage.getMessage());

                Window window = mDilaogAlert.getWindow();
                WindowManager.LayoutParams windowLp = new WindowManager.LayoutParams();
                windowLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                windowLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setLayout(windowLp.width, windowLp.height);
                window.setGravity(Gravity.CENTER);

                mDilaogAlert.show();
            }
        });
    }

    @Override
    public void onAppLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page is hidden behind the logging-in status until onAppReady shows it again.
                txtErrMsg.setText(getString(R.string.loging_in));
                mWebview.setVisibility(View.INVISIBLE);
                setBrandVisibleStatus(true);
                Log.d("onAppLogin", "onAppLoginMSg");
            }
        });
    }


    @Override
    public void onOpenInBrowser(String mURL) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(mURL));
        startActivity(browserIntent);
    }

    /*
     *
     * Application Stuff
     *
     * */
    @Override
    public void setLoginStatus(LoggedInData loggedInData) {
        // Refreshes presenceURL, then saves the raw stored base, or SIO_URL when it is empty,
        // under empresence_raw_url. That base is compared with the alpha, client and beta resource
        // URLs, and the user JSON goes to the key of the first match, or to none if nothing
        // matches. The logged-in flag is written in every case.
        presenceURL = AppsharedPreference.
                getAppPrefrerence(this).
                readStringData(getString(R.string.key_presence_url));
        presenceURL = prepareURL(presenceURL);
        Log.d("emstatus","empresence:"+presenceURL);
        String mUrlvalue = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.key_presence_url));
        // The same empty-base fallback as prepareURL, without the version and device segments.
        if (mUrlvalue == null || mUrlvalue.trim().equals("")) {
            mUrlvalue = getString(R.string.SIO_URL);
        }
        /*the meeting rooms read this url to find the user json saved below*/
        AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.empresence_raw_url), mUrlvalue);
        try {
            urlOne = new URL(mUrlvalue);
            urlTwo = new URL(getString(R.string.ALPHA_URL));
            urlThree = new URL(getString(R.string.CLIENT_URL));
            urlFour = new URL(getString(R.string.BETA_URL));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        /*check for alpha, client and beta urls*/
        mIsAlpha = urlOne.equals(urlTwo);
        mIsClient = urlThree.equals(urlOne);
        mIsBeta = urlFour.equals(urlOne);

        // Logged out: display and profile names become Build.MODEL through getDeviceName, the
        // other fields are empty, and all of this app's notifications are cancelled.
        if (!loggedInData.isStatus()) {
            Userdetails userdetails = new Userdetails();
            userdetails.setBandWidth("");
            userdetails.setDisplayname(getDeviceName());
            userdetails.setProfilename(getDeviceName());
            userdetails.setProfilepic("");
            userdetails.setRoom("");
            userdetails.setStatus(loggedInData.isStatus());
            userdetails.setToken("");
            userdetails.setUserhash("");
            gson = new Gson();
            mJson = gson.toJson(userdetails);
            if (mIsAlpha) {
                Log.d("emstatus","emalphaclient:"+mIsAlpha);
                AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.emalphaclient), mJson);
            } else if (mIsClient) {
                Log.d("emstatus","emclient:"+mIsClient);
                AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.emclient), mJson);
            } else if (mIsBeta) {
                Log.d("emstatus","embeta:"+mIsBeta);
                AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.embeta), mJson);
            }
            String notDisplayname = getDeviceName();

            NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.cancelAll();
        } else {
            // Logged in: the fields come from the page, except the profile name, which
            // onUserProfileSet saved in preferences.
            String mLoggedinStatusProfileName = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.profilenamevalue));
           Userdetails userdetails = new Userdetails();
            userdetails.setBandWidth(loggedInData.getBandWidth());
            userdetails.setDisplayname(loggedInData.getDisplayname());
            userdetails.setProfilename(mLoggedinStatusProfileName);
            userdetails.setProfilepic(loggedInData.getProfilepic());
            userdetails.setRoom(loggedInData.getRoom());
            userdetails.setStatus(loggedInData.isStatus());
            userdetails.setToken(loggedInData.getToken());
            userdetails.setUserhash(loggedInData.getUserhash());
            gson = new Gson();
            mJson = gson.toJson(userdetails);
            if (mIsAlpha) {
                Log.d("emstatus","emalphaclient:"+mIsAlpha);
                AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.emalphaclient), mJson);
            } else if (mIsClient) {
                Log.d("emstatus","emclient:"+mIsClient);
                AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.emclient), mJson);
            } else if (mIsBeta) {
                Log.d("emstatus","embeta:"+mIsBeta);
                AppsharedPreference.getAppPrefrerence(this).writeStringData(getString(R.string.embeta), mJson);
            }
            mToken = loggedInData.getToken();
        }
        AppsharedPreference.getAppPrefrerence(this).
                writeBooleanData(getString(R.string.key_is_logged_in), loggedInData.isStatus());

    }

    String mToken = "";
    Boolean isMyRoom = false;
    Boolean isMuted = false;
    String callId = "";
    Boolean isInvited = false;
    String roomnumber = "";
    Boolean isLoggedInStatus = false;
    String mUserDisplayname = "";
    String mBandWidth = "";
    Intent mIntent = null;

    /**
     * Stores name, picture and room under preference keys; setLoginStatus reads the saved name
     * into the user JSON it writes.
     */
    @Override
    public void onUserProfileSet(UserProfile mUserProfileData) {

        /*Saving Profile name */
        AppsharedPreference.getAppPrefrerence(this)
                .writeStringData(getString(R.string.profilenamevalue), mUserProfileData.getDisplayName());
        System.out.println("setUserProfile presence " + mUserProfileData.getDisplayName());

        /*Saving Profile Pic*/
        AppsharedPreference.getAppPrefrerence(this)
                .writeStringData(getString(R.string.profilepic), mUserProfileData.getProfilePic());

        /*Saving Profile room*/
        AppsharedPreference.getAppPrefrerence(this)
                .writeStringData(getString(R.string.profileroom), mUserProfileData.getRoom());


    }

    @Override
    public void onQrCodeScanRequested() {
        /*Add camera permission */
        stopPreview();
        // The preview is stopped first, then the scanner opens once the camera permission is
        // granted.
        requestCameraPermissionForScanner();
    }

    @Override
    public void onAppLoading(final ChangeDomain mChangeDomain) {
        // The page switches domain: a valid URL is saved as the new base, the status texts are
        // shown, and the page reloads from the base extended by prepareURL; later runs of
        // initWebView and setLoginStatus read this saved base.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (URLUtil.isValidUrl(mChangeDomain.getAppurl())) {
                    Log.d("emstatus","empresence:"+mChangeDomain.getAppurl());
                    AppsharedPreference.getAppPrefrerence(PresenceActivity.this)
                            .writeStringData(getString(R.string.key_presence_url), mChangeDomain.getAppurl());
                    System.out.println("App url 1 :" + mChangeDomain.getAppurl());
                    setBrandVisibleStatus(true);
                    presenceURL = prepareURL(mChangeDomain.getAppurl());
                    System.out.println("App url 2 :" + presenceURL);

                    /*Load Url */
                    mWebview.loadUrl(presenceURL);

                } else {
                    Toast.makeText(PresenceActivity.this, "Please enter a valid domain  !", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onApploaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getDeviceDetails returns a JSON object that is placed unquoted in the call, so
                // the page receives an object literal rather than a string.
                mWebview.loadUrl("javascript:(function () {window.setEMDeviceInfo("
                        + getDeviceDetails() + ");})()");
            }
        });
    }

    /**
     * used to show toast message at  the bottom
     */
    private void showToastMSG(final String msg) {
        // Posts to the UI thread itself, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PresenceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * used to share data url format with different apps
     */
    private void shareData(String url) {
        // The text goes in EXTRA_TEXT with a fixed subject resource; createChooser always shows
        // the app picker.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.share_button_extra_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Meeting URL"));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes this screen; phones hand it to
        // the page's goBack and tablets ignore it.
        if (!mIsTablet) {
            mWebview.loadUrl("javascript:(function () {goBack();})()");
        }
    }

    /**
     * used to start the dial, ring or notify sound
     */
    private void startRing(RingData ringData) {
        // Picks a sound by ringData type: dial, ring or notify. If preferences hold a downloaded
        // file name for that type, the player reads <external storage>/<folder>/<name>; otherwise
        // a bundled asset under audio/ is used, and any other type sets no source. Exceptions,
        // including those thrown in playRing, are logged and not rethrown.
        try {

            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // reset puts a reused player back in its idle state so a new data source can be set.
            mMediaPlayer.reset();
            // The folder name is the literal with each dot replaced by an underscore.
            String mBaseURL = Environment.getExternalStorageDirectory().toString() + "/" + "meetings.app.example".replace(".", "_");
            AssetFileDescriptor afd = null;
            String mValue = "";
            switch (ringData.getType()) {
                case "dial":
                    mValue = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.audio_dialtone_name));
                    if (!mValue.equals("")) {
                        mBaseURL = mBaseURL + "/" + mValue;
                    } else {
                        afd = getAssets().openFd("audio/audio_dialtone_name.mp3");
                    }
                    break;
                case "ring":
                    mValue = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.audio_ring_name));
                    if (!mValue.equals("")) {
                        mBaseURL = mBaseURL + "/" + mValue;
                    } else {
                        afd = getAssets().openFd("audio/ringtone.mp3");
                    }
                    break;
                case "notify":
                    mValue = AppsharedPreference.getAppPrefrerence(this).readStringData(getString(R.string.audio_beep_name));
                    if (!mValue.equals("")) {
                        mBaseURL = mBaseURL + "/" + mValue;
                    } else {
                        afd = getAssets().openFd("audio/beep.mp3");
                    }
                    break;
            }
            // A saved file name takes priority over the asset; the asset descriptor is closed once
            // setDataSource has returned.
            if (!mValue.equals("")) {
                mMediaPlayer.setDataSource(mBaseURL);
            } else if (afd != null) {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            if (afd != null) {
                afd.close();
            }

            playRing(ringData);

        } catch (Exception e) {
            Log.e("miamigo.easymeeting.net", "Exception", e);
        }
    }


    /**
     * used to prepare and play the ring
     */
    private void playRing(RingData ringData) {

        try {
            // prepare blocks until the source is ready; looping follows ringData, so a ring can
            // repeat until stopRinging.
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mMediaPlayer.setLooping(ringData.isLoop());
            mMediaPlayer.start();
        } catch (IOException ioe) {
            Log.e("miamigo.easymeeting.net", "Exception", ioe);
        }
    }

    /**
     * used to stop ringing
     */
    private void stopRinging() {
        // Stops the player only if it is playing, but always releases it and sets the field to
        // null; startRing checks for null and creates a fresh player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void stopPreview() {
        // The null check covers calls made before loadPresenceVersion built the interface, such as
        // onPause or onDestroy after an early finish in initApplication.
        if (webRTCInterface != null) {
            webRTCInterface.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showDialog() {
        // Asks before launching the scanner; Yes starts QRCodeActivity with the same request code
        // as initiateScan, so the result reaches the page the same way.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to scan QR code ?");
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent mQRCodeScanIntent = new Intent(PresenceActivity.this, QRCodeActivity.class);
                startActivityForResult(mQRCodeScanIntent, ConstantsApp.REQ_CODE_QRREADER);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Create the AlertDialog
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onPause() {
        // The preview stops whenever the screen leaves the foreground, and nothing in onResume
        // restarts it.
        stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (isTaskRoot) {
            AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call), false);
            MissedCallNotification.cancelOngoingNotification(this);
        }
        /*Unregister network receiver*/
        if (isTaskRoot) {
            if (mNetworkStatusReceiver != null) {
                unregisterReceiver(mNetworkStatusReceiver);
            }
        }

        // The preview is stopped on every path, including the early-finish one.
        stopPreview();
        super.onDestroy();
    }


    @Override
    public void onAlertDialogButtonClicked(View view) {
        // Closes the alert that onAlert last showed.
        mDilaogAlert.dismiss();
    }


    public boolean isPermissionGranted() {
        // Before API 23 there are no runtime permissions, so install-time grants count; from API
        // 23 on, a missing phone-state grant returns false and starts a request under code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {

                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Required by OnWebviewEvents; nothing happens at page start.
     */
    @Override
    public void onPageStart(WebView mBaseWebView, String mURL, Bitmap bmp) {

    }


}
