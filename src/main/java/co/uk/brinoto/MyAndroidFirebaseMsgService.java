/*
 * Turns each incoming push message into a notification that opens HomeActivity and passes on the
 * message's url, which that screen can load. Title, body and url come from the data payload, so a
 * message without data gives a notification with empty text. Every notification uses id 0 and
 * request code 0, so each new one replaces the previous notification and its pending intent.
 */
package co.uk.brinoto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        String url = "";
        String body = "";

        // Only the data map is read; a key missing from a non-empty map gives null, which is
        // passed on as it is.
        if (remoteMessage.getData().size() > 0) {
            title = remoteMessage.getData().get("title");
            url = remoteMessage.getData().get("url");
            body = remoteMessage.getData().get("body");
        }

        createNotification(title, body, url);
    }

    private void createNotification(String title, String body, String url) {

        Intent intent = new Intent(this, HomeActivity.class);

        // CLEAR_TOP removes any activities above an existing HomeActivity in its task, and
        // NEW_TASK is needed because a service, not an activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fcmtitle", title);
        intent.putExtra("url", url);

        // FLAG_CANCEL_CURRENT cancels the earlier pending intent, so the notification carries this
        // message's extras and not those of an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0/*Request code*/, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "fcm_default_channel";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_diary)
                .setColor(Color.YELLOW)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentIntent(pendingIntent);

        // Channels are needed from Android O onward; creating a channel whose id already exists
        // keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // The fixed id 0 makes each message replace the notification already shown, so only the
        // latest one is visible.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
