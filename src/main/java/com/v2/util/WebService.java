package com.v2.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.v2.entity.UserInfoServiceParams;

import java.util.concurrent.ExecutionException;

public class WebService {

    private static WebService webService = null;

    public static WebService getWebservice() {
        if (webService == null) {
            webService = new WebService();
        }
        return webService;
    }

    /**
     * Posts the user's token and the wanted user's hash to the user-info service and waits for
     * the answer's body. Call it off the main thread.
     */
    public String getUserInfo(Context context, UserInfoServiceParams params)
            throws ExecutionException, InterruptedException {
        return Ion.with(context).load("POST", params.getUrl())
                .setBodyParameter("emtoken", params.getEmtoken())
                .setBodyParameter("userhash", params.getUserhash())
                .asString()
                .get();
    }
}
