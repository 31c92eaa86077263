/*
 * Handles an incoming push message in two steps. If the app is in the foreground, it first sends a
 * local "new_push_notification" broadcast so that open screens can refresh. Then, when the message
 * carries a non-empty title, it posts a system notification whose tap opens MainActivity on its
 * notifications screen.
 */
package com.valrimex.co.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.utils.AppConstants;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MyApplication.isApplicationInForeground()) {
            Intent update = new Intent();
            update.setAction("new_push_notification");
            LocalBroadcastManager.getInstance(MyApplication.mContext).sendBroadcast(update);
        }
        // The message extra may be null; only the title decides whether a notification is built.
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(title)) {
            generateNotification(MyApplication.mContext, title, message);
        }
    }

    private void generateNotification(Context context, CharSequence title, CharSequence message) {
        // The later setSmallIcon call sets the icon, so ic_car is the icon that shows.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_car)
                .setContentText(message);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("screen_name", "notifications");
        // These flags start MainActivity in a fresh task and clear any activities already in it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_CANCEL_CURRENT cancels an earlier pending intent that matches this one (same
        // request code 0) and replaces it, so the tap always carries the extras set here.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new push replaces the notification already shown instead of adding
        // another.
        mNotificationManager.notify(AppConstants.DEFAULT_NOTIFICATION_ID, mBuilder.build());
    }
}
