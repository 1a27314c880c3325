/*
 * Drives three background services through their lifecycle callbacks under Robolectric, then
 * checks the shadowed system services. The intent that the boot receiver starts is fed back into a
 * built RecentAppService, so the test follows the path Android would take. Removing the task must
 * clear every posted notification, and for that service it must also schedule an alarm whose
 * intent restarts it. The network check finds its worker thread by comparing the live threads
 * before and after start, and then requires that thread to end once the service is destroyed.
 */
package com.ixlenor.webrtc.notification.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.services.NetworkCheckingService;
import com.ixlenor.webrtc.services.SwipeClearDetectionService;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterfaceTest;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background services as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * JUnit makes a new instance for each test, so this reads the application Robolectric prepared
     * for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void bootStartsTheRecentAppServiceWhichClearsNotificationsAndComesBackWhenTheTaskIsRemoved() {
        new AutoStartService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Taking the started-service intent removes it from the shadow's queue, and the same
        // intent is then used to build the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecentAppService.class.getName(), started.getComponent().getClassName());

        // Start flags are 0 and the start id is 1, as for a first start.
        ServiceController<RecentAppService> service = Robolectric.buildService(RecentAppService.class, started).create().startCommand(0, 1);
        MissedCallNotification.show(app, "c1", "Alice");
        service.get().onTaskRemoved(new Intent());
        // The notification posted just above must be gone, so onTaskRemoved cancelled it.
        assertEquals(0, shadowOf(notifications()).size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the intent it would fire, which must name the
        // same service class so the service comes back.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(RecentAppService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void removingTheTaskOfTheCallingScreenClearsItsNotifications() {
        ServiceController<SwipeClearDetectionService> service = Robolectric.buildService(SwipeClearDetectionService.class).create().startCommand(0, 1);
        // An incoming-call notification and a missed-call notification are both posted, and
        // removing the task must clear both kinds.
        MissedCallNotification.showincomingCall(app, "c1", "Alice");
        MissedCallNotification.show(app, "c2", "Bob");
        service.get().onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(notifications()).size());
        // isStoppedBySelf holds only if the service called stopSelf itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The network check polls on the service's worker thread, and stops with the service. */
    @Test
    public void networkCheckingStopsPollingWhenItsServiceIsDestroyed() throws Exception {
        // Snapshot of live threads, so an older worker with the same name from another test cannot
        // be picked below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<NetworkCheckingService> service = Robolectric.buildService(NetworkCheckingService.class).create().startCommand(0, 1);
        // IntentService names its worker thread "IntentService[" plus the name given to its
        // constructor, which is how the new thread is found.
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().equals("IntentService[NetworkCheckingService]")).findFirst().get();
        // Waits until the worker is inside onHandleIntent, so destroy interrupts a running poll
        // rather than racing its start.
        WebRTCInterfaceTest.await(() -> Arrays.stream(worker.getStackTrace()).anyMatch(f -> f.getMethodName().equals("onHandleIntent")));
        service.destroy();
        // The 15 s bound makes a thread that never stops fail the assertion instead of hanging the
        // run.
        worker.join(15000);
        assertFalse(worker.isAlive());
    }
}
