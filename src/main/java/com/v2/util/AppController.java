/*
 * Application subclass that stores itself as the process-wide instance and observes the lifecycle
 * of the whole process through ProcessLifecycleOwner. The process's ON_START and ON_STOP events
 * flip a volatile background flag and notify at most one listener. onCreate also registers a
 * phone-state receiver that lives as long as the application.
 */
package com.v2.util;

import android.app.Application;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.v2.phonecall.PhoneCallStateRecever;

public class AppController extends Application implements LifecycleObserver
{
    private OnStateChangeListener visibilityChangeListener;
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppController appControllerInstance;
    /**
     * volatile so that threads other than the main thread, where the lifecycle callbacks arrive,
     * see the latest value.
     */
    private volatile boolean isAppIsInBackground;
    private static final String TAG = "AppController";

    public boolean isAppIsInBackground() {
        return isAppIsInBackground;
    }

    public void setAppIsInBackground(boolean appIsInBackground) {
        isAppIsInBackground = appIsInBackground;
    }

    public static AppController getInstance()
    {
        return appControllerInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appControllerInstance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Keeps key_phone_call_state current for the busy check of incoming calls.
        registerReceiver(new PhoneCallStateRecever(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /**
     * Only one listener is held: a new one replaces the old, and passing null stops notifications.
     */
    public void setOnVisibilityChangeListener(OnStateChangeListener listener) {
        visibilityChangeListener = listener;
    }

    private void notifyBackgroundChange(Boolean inBackground) {
        if(null!=visibilityChangeListener)
        {
            visibilityChangeListener.onChanged(inBackground);
        }
    }

    /**
     * The listener is notified before the flag changes, so reading isAppIsInBackground inside
     * onChanged still returns the previous state.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground()
    {
        Log.d(TAG, "Foreground");
        notifyBackgroundChange(false);
        setAppIsInBackground(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground()
    {
        Log.d(TAG, "Background");
        notifyBackgroundChange(true);
        setAppIsInBackground(true);
    }

    public interface OnStateChangeListener
    {
        void onChanged(Boolean value);
    }
}
