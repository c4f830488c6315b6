/*
 * Re-arms the notification alarm through NotificationAlarm.set whenever this broadcast is
 * received, the same call MainActivity makes on launch.
 */
package com.melratec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationAlarm notificationAlarm = new NotificationAlarm();
        notificationAlarm.set(context);
    }
}
