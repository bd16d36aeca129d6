// Stand-in for the 360 camera SDK's player enums: the play states the app tells apart.
package com.qihoo.jiasdk.play;

public class PlayEnums {
    public enum PlayStatus {
        Playing, Stopped
    }
}
