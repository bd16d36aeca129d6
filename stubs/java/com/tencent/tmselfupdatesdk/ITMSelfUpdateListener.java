// Stand-in for Tencent's YYB self-update SDK (not served here): receives the answer of an update check.
package com.tencent.tmselfupdatesdk;

public interface ITMSelfUpdateListener {
    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);
}
