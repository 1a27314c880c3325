/*
 * Runs the app once outside the suite and prints what it shows. main runs this class's single test
 * through JUnitCore, prints any failure traces and exits with 0 on success or 1 otherwise. The
 * test starts a ConferenceServer, registers the presence page and builds whatever launcher
 * activity the manifest names. It reports the URL the WebView was asked to load along with the
 * server's HTTP status for it. It prints the visible view tree, calls the bridge's appLoaded and
 * appReady as the page would, and prints the tree again.
 */
package com.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest;
import com.v2.presence.WebEventHandler;

import conferenceserver.ConferenceServer;
import conferenceserver.PresencePage;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test of the suite): starts the conference-server stand-in,
 * points v2_conf_url at it, starts the manifest's launcher activity in its host, Robolectric, and
 * prints what the screen shows, before and after the page's bootstrap calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore honours the class's @RunWith, so the test still runs inside Robolectric.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConferenceServer server = ApplicationActivityTest.host(app);
        WebRTCInterfaceTest.trustStandIn();
        PresencePage.register(server, app.getString(R.string.presence_version));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the launch intent, so whichever activity the manifest marks
        // as launcher is the one started.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Conference server stand-in: " + server.getUrl());
        System.out.println("Started " + launcher.getName());
        WebView web = activity.findViewById(R.id.presence_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // A real HTTP connection to that URL. getResponseCode sends the request and reports the
        // status the server returns for the page.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        System.out.println("URL loaded: " + url + " (server answers " + page.getResponseCode() + ")");
        printScreen(activity);

        System.out.println("The page calls Android.appLoaded() and Android.appReady(configuration):");
        WebEventHandler bridge = (WebEventHandler) shadowOf(web).getJavascriptInterface("Android");
        bridge.appLoaded();
        // appReady receives the server's configuration; the line after prints only the last script
        // evaluated in response.
        bridge.appReady(PresencePage.configuration(server));
        System.out.println("JavaScript run on the page: " + shadowOf(web).getLastEvaluatedJavascript());
        printScreen(activity);
        server.stop();
    }

    private static void printScreen(Activity activity) {
        System.out.println("Visible views:");
        // The walk starts at the view whose id is layout, found in the decor view.
        printVisible(activity.getWindow().getDecorView().findViewById(R.id.layout), "  ");
    }

    private static void printVisible(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with an id print its resource entry name. Those without one print only their class
        // and, for TextViews, their text.
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
