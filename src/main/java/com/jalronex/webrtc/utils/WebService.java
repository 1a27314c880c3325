package com.jalronex.webrtc.utils;

import android.content.Context;

import com.jalronex.webrtc.json.CallDetails;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Requests of the library to the conference server's web service.
 */
public class WebService {

    /**
     * Created on the first getWebservice() call and reused afterwards.
     */
    private static WebService mWebService = null;

    public static WebService getWebservice() {
        if (mWebService != null) {
            return mWebService;
        }
        mWebService = new WebService();
        return mWebService;
    }

    /**
     * Posts our call id to the participants URL; Ion delivers the participant list JSON, or the
     * error, to callback.
     */
    public void fetchMembers(Context context, CallDetails callDetails, FutureCallback<String> callback) {
        Ion.with(context).load("POST", callDetails.getWebUrl())
                .setBodyParameter("callid", callDetails.getCallId())
                .asString()
                .setCallback(callback);
    }
}
