/*
 * Passes SDP text through page script in a WebView: once the page finishes loading, onPageFinished
 * sends the Base64-encoded SDP and a JSON object of codec and bandwidth to the page's parseSDP
 * function. ResultSdp, callable from page script through the JavascriptInterface annotation,
 * decodes a Base64 result and reports it to the listener with the type given at construction.
 */
package com.jalronex.webrtc.javascript;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class ParserInteface extends WebViewClient {

    private  String sdpToParse = "";
    private  String mCodec = "";
    private  int mBandWidth = 128;
    private  OnSDPParsed mEventListner = null;
    private SessionDescription.Type originalSDPType = null;

    public interface OnSDPParsed{
        void onSDPParsed(SessionDescription.Type type, String sdpContent);
    }

    public ParserInteface(OnSDPParsed onSDPParsed, String sdp, String type, String codec, int bandwidth){
        this.sdpToParse = sdp;
        this.mCodec = codec;
        this.mBandWidth=bandwidth;
        this.mEventListner = onSDPParsed;
        // A type other than ANSWER or OFFER leaves the reported type null.
        switch (type){
            case "ANSWER":
                this.originalSDPType = SessionDescription.Type.ANSWER;
                break;
            case "OFFER":
                this.originalSDPType = SessionDescription.Type.OFFER;
                break;
        }
    }

    @JavascriptInterface
    public void ResultSdp(final String parsedSDP)
    {
        final byte[] valDecoded = Base64.decode(parsedSDP.getBytes(), Base64.URL_SAFE);
        String sdpValue = new String(valDecoded);
        System.out.println("SDDP : " + sdpValue);
        this.mEventListner.onSDPParsed(this.originalSDPType, sdpValue);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String encodedSdp = "";
        JSONObject json = new JSONObject();
        try {
            byte[] encValue = sdpToParse.getBytes();
            encodedSdp = Base64.encodeToString(encValue, Base64.URL_SAFE);
            json.put("codec",  mCodec);
            json.put("bw",  mBandWidth);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both values are passed as single-quoted string arguments, so the JSON reaches the script
        // as text.
        String script = "javascript:window.parseSDP('" + encodedSdp + "','" + json.toString() + "')";
        view.loadUrl(script);
    }
}
