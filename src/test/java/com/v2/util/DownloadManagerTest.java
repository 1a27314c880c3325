package com.v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.v2.entity.Audio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J2: appReady's audio files are fetched into the files folder under their type's name. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void audioFilesAreStoredUnderTheirType() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/";

        Audio audio = new Audio();
        audio.setRing(base + "ring.mp3?v=2");
        audio.setChatReceive(base + "incoming.ogg");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new DownloadManager().downloadAudioFiles(activity, audio);

        assertEquals("ring.mp3", PreferenceManager.getAppPrefrerence(activity).readStringData("ring"));
        assertEquals("chatReceive.ogg", PreferenceManager.getAppPrefrerence(activity).readStringData("chatReceive"));
        assertEquals("", PreferenceManager.getAppPrefrerence(activity).readStringData("dial"));
        File ring = new File(activity.getFilesDir(), "ring.mp3");
        File chat = new File(activity.getFilesDir(), "chatReceive.ogg");
        for (int i = 0; i < 100 && !(ring.length() > 0 && chat.length() > 0); i++) Thread.sleep(50);
        assertEquals("/audio/ring.mp3", new String(Files.readAllBytes(ring.toPath()), StandardCharsets.UTF_8));
        assertTrue(chat.length() > 0);
        assertEquals(ring.getAbsolutePath(), Utilities.getActualPath("ring.mp3"));
    }
}
