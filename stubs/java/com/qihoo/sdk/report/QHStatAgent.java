// Stand-in for the 360 statistics SDK's agent (com.qihoo.sdk.report): reports nothing.
package com.qihoo.sdk.report;

import android.content.Context;

public class QHStatAgent {
    public static void init(Context context) {
    }

    public static void setChannel(Context context, String channel) {
    }

    public static void setTags(Context context, String tags) {
    }
}
