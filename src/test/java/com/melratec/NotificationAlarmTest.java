/*
 * Robolectric tests of the daily notification. One test arms the alarm through a normal launch and
 * the other through a boot broadcast. fire() sends the alarm's PendingIntent as the system would
 * and then reads what NotificationManager holds. The test checks that a game's notification
 * appears only when autoNotifications is on.
 */
package com.melratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Fires the armed alarm as the system would, by sending its broadcast. */
    private List<Notification> fire() throws Exception {
        // This takes the next alarm scheduled with the shadow AlarmManager.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm's PendingIntent must target NotificationAlarm.
        assertEquals(NotificationAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        // Idling the main looper delivers the broadcast to onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void launchArmsTheAlarmThatPostsAGameNotification() throws Exception {
        TestSupport.launch(TestSupport.stubJson());
        // Exactly one alarm is scheduled, because re-arming replaces the earlier alarm instead of
        // adding another.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        List<Notification> posted = fire();
        // Both posts share one id, so only one notification is listed.
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(Arrays.asList(NotificationData.GAMES_NAMES).contains(text));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void bootArmsTheAlarmAndNothingIsPostedWithAutoNotificationsOff() throws Exception {
        // A boot-completed broadcast alone arms the alarm, without any launch.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // With the preference never set, onReceive returns before posting anything.
        assertEquals(0, fire().size());
    }
}
