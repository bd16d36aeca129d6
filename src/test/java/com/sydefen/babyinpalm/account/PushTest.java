/*
 * Feeds one push message body to YMPushService without any server running. It then checks the
 * notification that the service posts, the intent behind that notification, and the text shown on
 * a main screen built beforehand. The token is cleared first, so the main screen is built with no
 * session token.
 */
package com.sydefen.babyinpalm.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.YMPush.YMPushService;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messageIsNotifiedOpensMainWithItsTypeAndIsShownThere() throws Exception {
        BabyInPalmApplication.setToken("");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String body = "{\"display_type\":\"notification\",\"body\":{\"title\":\"阳光幼儿园\",\"text\":\"李老师在日常饮食发布了本周食谱\"}}";
        // The JSON goes in as the "body" extra. Running startCommand and then idling the main
        // looper lets posted work reach both the notification manager and the screen.
        Robolectric.buildService(YMPushService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("阳光幼儿园", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        // The info bundle must carry type 1 for this message. The default of -1 makes a missing
        // key fail the check.
        assertEquals(1, open.getBundleExtra("info").getInt("type", -1));
        assertEquals("李老师在日常饮食发布了本周食谱", ((TextView) main.findViewById(R.id.main_message)).getText().toString());
        // the share's WeChat callback is declared
        main.getPackageManager().getActivityInfo(new ComponentName(main, WXEntryActivity.class), 0);
    }
}
