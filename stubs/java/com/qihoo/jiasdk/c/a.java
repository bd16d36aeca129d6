// Stand-in for the 360 camera SDK's (obfuscated) cipher for the sound message: no real cipher, the text passes as it is.
package com.qihoo.jiasdk.c;

public class a {
    public static String b(String key, String text) throws Exception {
        return text;
    }
}
