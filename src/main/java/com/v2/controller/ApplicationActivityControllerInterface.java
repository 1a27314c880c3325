package com.v2.controller;

import android.content.Intent;

import com.v2.entity.DeepLinkData;

public interface ApplicationActivityControllerInterface {

    /**
     * The intent is to be handled: a deep link (deepLinkData set) or a notification launch
     * (deepLinkData null, the data in the intent's extras).
     */
    void onNewIntentDecisionSuccess(DeepLinkData deepLinkData, Intent intent);

    void onNewIntentDecisionFailed(String message);
}
