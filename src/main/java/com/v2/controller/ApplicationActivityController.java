/*
 * Sorts each intent given to handleIntent into one of two outcomes, reported through the
 * controller interface: a deep link parsed by DeepLinkManager, or a notification launch recognised
 * by one of three extra keys. Any other intent, null included, ends in onNewIntentDecisionFailed
 * with a reason.
 */
package com.v2.controller;

import android.content.Intent;

import com.v2.ApplicationActivity;
import com.v2.entity.DeepLinkData;
import com.v2.util.DeepLinkManager;
import com.v2.util.Utilities;

/**
 * Decides what a new intent for the running activity is: a deep link (ACTION_VIEW with a URL) or
 * a notification launch (call, missed-call or chat data in its extras).
 */
public class ApplicationActivityController {

    private static final String[] NOTIFICATION_KEYS =
            {"notification_data", "missed_call_raw_data", "CHAT_NOTIFICATION_DATA"};

    private final ApplicationActivity applicationActivity;
    private final ApplicationActivityControllerInterface controllerInterface;

    public ApplicationActivityController(ApplicationActivity applicationActivity,
                                         ApplicationActivityControllerInterface controllerInterface) {
        this.applicationActivity = applicationActivity;
        this.controllerInterface = controllerInterface;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            controllerInterface.onNewIntentDecisionFailed("Intent is null");
            return;
        }
        // The view-action test comes first, so a view intent with a URL is judged only as a link,
        // even if it also carries notification extras.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            DeepLinkData deepLinkData = new DeepLinkManager(applicationActivity).parseIntent(intent);
            if (deepLinkData != null) {
                controllerInterface.onNewIntentDecisionSuccess(deepLinkData, intent);
            } else {
                controllerInterface.onNewIntentDecisionFailed("Not an app link: " + intent.getData());
            }
            return;
        }
        // The first key with a string extra decides. The deep link data is null, so the receiver
        // reads the call, missed-call or chat data from the intent itself.
        for (String key : NOTIFICATION_KEYS) {
            if (Utilities.getNotificationBundleData(key, intent) != null) {
                controllerInterface.onNewIntentDecisionSuccess(null, intent);
                return;
            }
        }
        controllerInterface.onNewIntentDecisionFailed("No deep link or notification data");
    }
}
