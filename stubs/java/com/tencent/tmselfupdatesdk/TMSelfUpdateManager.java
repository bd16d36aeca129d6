// Stand-in for Tencent's YYB self-update SDK (not served here): no app store here, so a check answers "no update" (unless a test sets an offer) and an update does nothing.
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

public class TMSelfUpdateManager {
    /** What a check answers: no update, or an update method that a test offers. */
    public static int offer = TMSelfUpdateUpdateInfo.UpdateMethod_NoUpdate;
    private static final TMSelfUpdateManager instance = new TMSelfUpdateManager();
    private ITMSelfUpdateListener listener;

    public static TMSelfUpdateManager getInstance() {
        return instance;
    }

    public void init(Context context, String channelId, ITMSelfUpdateListener listener,
                     YYBDownloadListener yybDownloadListener, Bundle customParams) {
        this.listener = listener;
    }

    public void checkSelfUpdate() {
        listener.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_CHECKUPDATE_SUCCESS, offer));
    }

    public void startSelfUpdate(boolean useYYB) {
    }
}
