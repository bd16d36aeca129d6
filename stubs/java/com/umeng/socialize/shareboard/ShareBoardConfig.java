// Stand-in for Umeng's share SDK (not served here): the share board's look.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;

    public void setMenuItemBackgroundShape(int shape) {
    }
}
