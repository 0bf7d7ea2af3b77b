/*
 * Checks that MyAndroidFirebaseMsgService turns a push message carrying title, body and url data
 * into a notification on the default channel, and that tapping the notification opens HomeActivity
 * at that url. The service is driven by a direct call to onMessageReceived, and the posted
 * notification is read back through Robolectric's shadow of the NotificationManager.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyAndroidFirebaseMsgServiceTest extends SiteTestCase {

    @Test
    public void dataMessageBecomesANotificationThatOpensHomeAtItsUrl() {
        String url = app.siteurl + "courses/airway-skills";
        MyAndroidFirebaseMsgService service = Robolectric.setupService(MyAndroidFirebaseMsgService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "New course")
                .addData("body", "Airway skills is open").addData("url", url).build());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message above should be the only notification posted in this test, so the first
        // notification is the one to inspect.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("fcm_default_channel", n.getChannelId());
        assertEquals("New course", shadowOf(n).getContentTitle());
        assertEquals("Airway skills is open", shadowOf(n).getContentText());

        // contentIntent is a PendingIntent, and its shadow returns the Intent it wraps, so the
        // target screen and the url extra can be checked without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("url"));
    }
}
