package com.v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.v2.entity.LoginStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored settings the app-start jobs read: one file for both families, login, device info. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceAndUtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bothFamiliesShareOneFileAndV2ReadsMissingAsEmpty() {
        String key = app.getString(R.string.v2_conf_url);
        assertEquals("", PreferenceManager.getAppPrefrerence(app).readStringData(key));
        assertNull(AppsharedPreference.getAppPrefrerence(app).readStringData(key));

        AppsharedPreference.getAppPrefrerence(app).writeStringData(key, "http://127.0.0.1:1/");
        assertEquals("http://127.0.0.1:1/", PreferenceManager.getAppPrefrerence(app).readStringData(key));
    }

    @Test
    public void loginStatusIsNullUntilThePageReportsIt() {
        assertNull(Utilities.getLoginStatus(app));

        PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(R.string.key_login_status),
                "{\"status\":true,\"authToken\":\"t1\",\"profile\":{\"uid\":\"u7\",\"displayName\":\"Ann\"}}");
        LoginStatus status = Utilities.getLoginStatus(app);
        assertTrue(status.isStatus());
        assertEquals("u7", status.getProfile().getUid());
        assertEquals("Ann", status.getProfile().getDisplayName());
    }

    @Test
    public void deviceInfoCarriesTheTokenAndTheStoredDeviceId() {
        PreferenceManager.getAppPrefrerence(app).writeStringData(app.getString(R.string.camera_default_uuid), "uuid-1");

        JsonObject info = JsonParser.parseString(Utilities.getDeviceInfo("token-9")).getAsJsonObject();
        assertEquals("token-9", info.get("pushToken").getAsString());
        assertEquals("uuid-1", info.get("deviceid").getAsString());
        assertEquals("android", info.get("os").getAsString());
        assertEquals(app.getPackageName(), info.get("app").getAsString());
    }

    @Test
    public void unreadableNumbersFromControlsAreIgnoredValues() {
        assertEquals(1, Utilities.getIntegerValue(" 1"));
        assertEquals(-1, Utilities.getIntegerValue(null));
        assertEquals(-1, Utilities.getIntegerValue("preview"));
        assertEquals(0f, Utilities.getFloatValue("x"), 0f);
    }
}
