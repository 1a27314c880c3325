/*
 * WebViewClient that logs navigation and load errors and reports failed loads to a
 * PresenceInterface. onReceivedError clears the loadedSuccessFully flag and passes the error
 * description to applicationLoadError. onPageFinished reads that flag to choose its log message
 * and then sets it back to true, so the next load starts out assumed successful.
 */
package com.v2.presence;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.v2.PresenceInterface;

import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolError;
import static com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface.printConsolMessage;

public class WebViewManager extends WebViewClient {
    private  static String TAG ="WebViewManager";
    private PresenceInterface presenceInterface=null;
    private boolean loadedSuccessFully=true;
    public WebViewManager(PresenceInterface presenceInterface) {
        this.presenceInterface=presenceInterface;
    }

    @Override
    public void onReceivedError(WebView view, int erroCode, String errorDesc, String failedUrl) {
        loadedSuccessFully=false;
        // With no PresenceInterface the error is only logged, not reported.
        if(presenceInterface!=null) {
            printConsolError(TAG,"No Internet !");
            this.presenceInterface.applicationLoadError(errorDesc);
        }else{
            printConsolError(TAG,"No Internet ! failed to report error !");
        }

        printConsolError(TAG, "Error onReceivedError erroCode : " + erroCode +" error description :"+ errorDesc + " failed url : "+ failedUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        printConsolError(TAG,"Error onReceivedHttpError errorResponse : "+errorResponse.getData());

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        printConsolError(TAG, "Error shouldOverrideUrlLoading url : " + url);
        // Returning true means the WebView does not load the URL itself, and nothing here loads
        // it, so navigations that reach this overload are not followed.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        printConsolError(TAG, "Error shouldOverrideUrlLoading url : " + request.toString());
        // Logs the request and then leaves the decision to WebViewClient's default behaviour.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(loadedSuccessFully) {
            printConsolMessage(TAG, "url Loading success " + url);
        }else{
            printConsolMessage(TAG, "url Loading failed and finished loading " + url);
        }
        loadedSuccessFully=true;

    }
}
