// Stand-in for the 360 camera SDK's (obfuscated) holder of the application context.
package com.qihoo.jiasdk.c;

import android.content.Context;

public class i {
    public static Context a;
}
