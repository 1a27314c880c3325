/*
 * Posts meeting and call requests to server endpoints with the Ion HTTP library and hands each
 * response body, as a String, to the caller's FutureCallback. Each call is asynchronous: the
 * method returns at once, and the callback later receives either the body or the exception. Every
 * endpoint URL comes from the data object passed in, and every form field name comes from a string
 * resource. The class keeps no request state, so one shared instance serves all callers.
 */
package com.ixlenor.webrtc.services;

import android.content.Context;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.jsondata.ApiCallData;
import com.ixlenor.webrtc.jsondata.GuestUserCredentials;
import com.ixlenor.webrtc.jsondata.LoggedInUserCredentials;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class WebService {

    private static WebService mWebService = null;

    /**
     * Creates the shared instance on first call and returns that same instance afterwards; there
     * is no locking around the null check.
     */
    public static WebService getWebservice() {
        if (mWebService != null) {
            return mWebService;
        }
        mWebService = new WebService();
        return mWebService;
    }

    /**
     * Sends call id, token, room and user hash as form fields to the base URL in apiCallData. The
     * body is built exactly as in rejectCall, so the URL the caller supplies decides which action
     * the server takes.
     */
    public void acceptCall(Context context, ApiCallData apiCallData, FutureCallback<String> callback) {
        String url = apiCallData.getBaseUrl();
        Ion.with(context).load("POST", url)
                .setBodyParameter(context.getString(R.string.api_callid), apiCallData.getCallid())
                .setBodyParameter(context.getString(R.string.api_emtoken), apiCallData.getEmtoken())
                .setBodyParameter(context.getString(R.string.api_room), apiCallData.getRoom())
                .setBodyParameter(context.getString(R.string.api_userhash), apiCallData.getUserHash())
                .asString()
                .setCallback(callback);
    }

    /**
     * Same four form fields as acceptCall; only the base URL carried by apiCallData distinguishes
     * a rejection.
     */
    public void rejectCall(Context context, ApiCallData apiCallData, FutureCallback<String> callback) {
        String url = apiCallData.getBaseUrl();
        Ion.with(context).load("POST", url)
                .setBodyParameter(context.getString(R.string.api_callid), apiCallData.getCallid())
                .setBodyParameter(context.getString(R.string.api_emtoken), apiCallData.getEmtoken())
                .setBodyParameter(context.getString(R.string.api_room), apiCallData.getRoom())
                .setBodyParameter(context.getString(R.string.api_userhash), apiCallData.getUserHash())
                .asString()
                .setCallback(callback);
    }

    /**
     * Guest token request: sends room, display name and bandwidth without any user token, since a
     * guest has none.
     */
    public void getMeetingTokenGuestUser(Context context, GuestUserCredentials mGuestUserCredentials, FutureCallback<String> callback) {
        String url = mGuestUserCredentials.getBaseurl();
        System.out.println("dname:"+mGuestUserCredentials.getDname());
        Ion.with(context).load("POST", url)
                .setBodyParameter(context.getString(R.string.api_room_number_obtained_from_url), mGuestUserCredentials.getRoom())
                .setBodyParameter(context.getString(R.string.api_user_display_name), mGuestUserCredentials.getDname())
                .setBodyParameter(context.getString(R.string.api_bandwidth), mGuestUserCredentials.getBandwidth())
                .asString()
                .setCallback(callback);
    }


    /**
     * Logged-in token request: same fields as the guest request plus the user's token. The
     * bandwidth field's name is read from the bandWidth resource rather than api_bandwidth.
     */
    public void getMeetingTokenLoggedInUser(Context context, LoggedInUserCredentials mLoggedInUserCredentials, FutureCallback<String> callback) {
        Ion.with(context).load("POST", mLoggedInUserCredentials.getBaseurl())
                .setBodyParameter(context.getString(R.string.api_emtoken), mLoggedInUserCredentials.getEmtoken())
                .setBodyParameter(context.getString(R.string.api_room_number_obtained_from_url), mLoggedInUserCredentials.getRoom())
                .setBodyParameter(context.getString(R.string.api_user_display_name), mLoggedInUserCredentials.getDname())
                .setBodyParameter(context.getString(R.string.bandWidth), mLoggedInUserCredentials.getBandwidth())
                .asString()
                .setCallback(callback);
    }
}
