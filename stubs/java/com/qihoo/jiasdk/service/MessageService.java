// Stand-in for the 360 camera SDK's message service (the vendor cloud's push socket): only notes whether it runs and for whom.
package com.qihoo.jiasdk.service;

import android.content.Context;

public class MessageService {
    private static String usid;

    /** Stops the service. */
    public static void c() {
        usid = null;
    }

    /** Starts the service for the session id. */
    public static void a(String usid, Context context) {
        MessageService.usid = usid;
    }
}
