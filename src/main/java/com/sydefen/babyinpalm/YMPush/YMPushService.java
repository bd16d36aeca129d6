/*
 * Turns each Umeng push message into a system notification, an in-app broadcast and a stored
 * history entry. onMessage parses the JSON in the intent's "body" extra and gets the
 * notification's tap target from startIntent. It then sends a "com.message" broadcast carrying the
 * text under "lc", spacing out bursts through the Handler, and appends the message to the
 * "broadcast" preference. The static counters are shared by every instance of the service in the
 * process.
 */
package com.sydefen.babyinpalm.YMPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class YMPushService extends UmengMessageService {
    private static final String TAG = "YMPushService";
    private Handler handler = new Handler();
    /**
     * Serves as both the notification id and the PendingIntent request code. It rises with every
     * notification, so a new one never replaces an earlier one.
     */
    private static int notificationId = 0;
    private static long lastBroadcastTime = 0l;
    private static int delayedBroadcasts = 0;

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            JSONObject body;

            body = new JSONObject(message);
            final UMessage msg = new UMessage(body);
            Log.d(TAG, message + "\n" + msg.custom + "\n" + msg.title + "\n" + msg.text);
            NotificationManager nManager;
            nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setContentIntent(startIntent(msg.text))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.app_icon);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nManager.notify(notificationId, notification);
            // Raised only after startIntent has run, so the PendingIntent's request code equals
            // this notification's id.
            notificationId++;
            // Throttle example: messages at 0, 200 and 400 ms give one broadcast at once, then
            // delays of 1000 and 2000 ms, so they go out at about 1200 and 2400 ms. Delayed sends
            // leave lastBroadcastTime alone, so only the next immediate send resets the counter.
            if (System.currentTimeMillis() - lastBroadcastTime > 1000) {
                lastBroadcastTime = System.currentTimeMillis();
                delayedBroadcasts = 0;
                Intent dataintent = new Intent();
                dataintent.setAction("com.message");
                dataintent.putExtra("lc", msg.text);
                sendBroadcast(dataintent);
            } else {
                delayedBroadcasts++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent dataintent = new Intent();
                        dataintent.setAction("com.message");
                        dataintent.putExtra("lc", msg.text);
                        sendBroadcast(dataintent);
                    }
                }, delayedBroadcasts * 1000);
            }
            // Each message appends a comma, the title, a space and the text, so after two messages
            // the value reads ",T1 a,T2 b" with a leading comma.
            BabyInPalmApplication.editor.putString("broadcast", BabyInPalmApplication.preferences.getString("broadcast", "") + "," + msg.title + " " + msg.text);
            BabyInPalmApplication.editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private PendingIntent startIntent(String text) {
        Intent intent;
        if (text.contains("请假")) {
            intent = new Intent(YMPushService.this, ActivityMain.class);
        } else if (text.contains("您的小孩")) {
            intent = new Intent(YMPushService.this, ActivityMain.class);
        } else {
            intent = new Intent(YMPushService.this, ActivityMain.class);
        }
        Bundle bundle = new Bundle();
        // The first matching phrase wins and sets "type" to 0, 1, 3 or 2 in this order. Text
        // containing none of them leaves the "info" bundle empty.
        if (text.contains("在公告栏")) {
            bundle.putInt("type", 0);
        } else if (text.contains("在日常饮食")) {
            bundle.putInt("type", 1);
        } else if (text.contains("在宝宝动态")) {
            bundle.putInt("type", 3);
        } else if (text.contains("在宝宝课程")) {
            bundle.putInt("type", 2);
        }
        intent.putExtra("info", bundle);
        // FLAG_UPDATE_CURRENT refreshes the extras when a request code is reused, such as after
        // the static counter starts again at 0 in a new process.
        return PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
