// Stand-in for Umeng's share SDK (not served here): "opening" the share board shares to the first platform shown
// and reports it to the listener on the main thread, as a person picking it would.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN};
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(Object media) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        platforms = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platforms[0]);
                    listener.onResult(platforms[0]);
                }
            }
        });
    }

    public void open(ShareBoardConfig config) {
        open();
    }
}
