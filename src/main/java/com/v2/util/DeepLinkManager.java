/*
 * Turns an incoming deep-link Intent into DeepLinkData. A link that contains the native redirect
 * URL from the stored OAuth settings becomes an OAuth result, and a link whose path is a bare
 * number becomes a room. Any other link opens in the browser through the activity's
 * PresenceInterface, and the method returns null. The OAuth JSON is read from preferences on every
 * call, so its redirect URL must already be saved for OAuth links to be recognised.
 */
package com.v2.util;

import android.content.Intent;
import android.net.Uri;

import com.v2.ApplicationActivity;
import com.v2.PresenceInterface;
import com.v2.entity.DeepLinkData;
import com.v2.entity.Oauth;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkManager
{
    ApplicationActivity applicationActivity = null;
    public DeepLinkManager(ApplicationActivity applicationActivity)
    {
        this.applicationActivity = applicationActivity;
    }

    public DeepLinkData parseIntent(Intent intent) {
        Uri uri = intent.getData();
        String deepLinkURL = uri.toString();

        DeepLinkData deeplinkData = null;
        
        String oauthJson = PreferenceManager.getAppPrefrerence(applicationActivity).readStringData(Constants.KEY_PREF_OAUTH);

        Oauth oauth = null;
        if ( !oauthJson.isEmpty() ) {
            oauth = Constants.GSON.fromJson(oauthJson, Oauth.class);
        }

        if (oauth!=null && deepLinkURL.contains(oauth.getREDIRECT_URL_NATIVE())) {
            // The token is the link with the redirect text removed; replace drops every occurrence
            // of that text, not just a leading one.
            String userToken = deepLinkURL.replace(oauth.getREDIRECT_URL_NATIVE(), "");
            // type 0: oauth redirect
            deeplinkData = new DeepLinkData(userToken, DeepLinkData.OAUTH);
            deeplinkData.setData(userToken);
        } else {

            String deepLink = deepLinkURL.split("://")[1];
            String urlString = "https://"+deepLink;
            String pathURL = getPath(urlString);
            // The lookbehind requires the whole path to be a slash followed only by digits and
            // keeps the slash out of the match. So /12345 yields 12345, while /12345/x and /abc do
            // not match.
            Pattern pattern = Pattern.compile("(?<=^\\/)([0-9]+$)");
            Matcher matcher = pattern.matcher(pathURL);
            // Check if the pattern matches
            if (matcher.find()) // detects if conf id is provided
            {
                String confID = matcher.group(0);
                System.out.println("Full match: " + matcher.group(0));
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    System.out.println("Group " + i + ": " + matcher.group(i));
                }
                // type 1: call with conference id
                deeplinkData = new DeepLinkData(confID, DeepLinkData.ROOM);
            } else {
                if(null != applicationActivity) {
                    PresenceInterface presenceInterface = applicationActivity.getPresenceInterface();
                    if(null != presenceInterface)
                        presenceInterface.openUrlInBrowser(uri.toString());
                }
            }
        }
        return deeplinkData;
    }

    private String getPath(String currentURL) {
        String result = null;
        try {
            URL url = new URL(currentURL);
            result = url.getPath();
        } catch (MalformedURLException e) {
            result = null;
        }
        return result;
    }
}
