package com.v2.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlenor.webrtc.R;
import com.v2.ApplicationActivity;
import com.v2.entity.CameraDeviceCapability;
import com.v2.entity.DeviceConf;
import com.v2.entity.LoginStatus;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

public class Utilities {

    private static final Gson GSON = new Gson();
    private static CameraDeviceCapability deviceCapability = null;

    /**
     * The string extra under key, or null when the intent or the extra is missing.
     */
    public static String getNotificationBundleData(String key, Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        return intent.getExtras().getString(key);
    }

    /**
     * The login status the page last reported, or null when none is stored.
     */
    public static LoginStatus getLoginStatus(Context context) {
        String loginStatus = PreferenceManager.getAppPrefrerence(context)
                .readStringData(context.getString(R.string.key_login_status));
        if (loginStatus.isEmpty()) {
            return null;
        }
        return GSON.fromJson(loginStatus, LoginStatus.class);
    }

    /**
     * This device as the page knows it, a JSON object with the given push token.
     */
    public static String getDeviceInfo(String pushToken) {
        Context context = AppController.getInstance();
        DeviceConf deviceConf = new DeviceConf();
        deviceConf.setApp(context.getPackageName());
        try {
            deviceConf.setAppVersion(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            deviceConf.setAppVersion("");
        }
        deviceConf.setDeviceid(ApplicationActivity.getDeviceID());
        deviceConf.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
        deviceConf.setModelNo(Build.MODEL);
        deviceConf.setOs("android");
        deviceConf.setOsVersion(Build.VERSION.RELEASE);
        deviceConf.setPushToken(pushToken);
        deviceConf.setCapability(deviceCapability);
        return GSON.toJson(deviceConf);
    }

    public static void setDeviceCapability(CameraDeviceCapability capability) {
        deviceCapability = capability;
    }

    /**
     * The number in value, or -1 when it holds none.
     */
    public static int getIntegerValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * The number in value, or 0 when it holds none.
     */
    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    /**
     * Two ports that are free now.
     */
    public static int[] findFreePort() {
        int[] ports = new int[]{0, 0};
        try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(0)) {
            ports[0] = first.getLocalPort();
            ports[1] = second.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ports;
    }

    /**
     * Shows message in a toast over the app, from any thread.
     */
    public static void showWebToast(String message) {
        Context context = AppController.getInstance();
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * The file a stored audio name stands for: a name is under the app's files folder, an
     * absolute path stays as it is.
     */
    public static String getActualPath(String filePath) {
        if (filePath.startsWith("/")) {
            return filePath;
        }
        return new File(AppController.getInstance().getFilesDir(), filePath).getAbsolutePath();
    }
}
