// Stand-in for Tencent's YYB self-update SDK (not served here): the answer of an update check.
package com.tencent.tmselfupdatesdk;

public class TMSelfUpdateUpdateInfo {
    public static final int STATUS_CHECKUPDATE_SUCCESS = 0;
    public static final int UpdateMethod_NoUpdate = 0;
    public static final int UpdateMethod_Normal = 1;

    private final int status;
    private final int updateMethod;

    public TMSelfUpdateUpdateInfo(int status, int updateMethod) {
        this.status = status;
        this.updateMethod = updateMethod;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdateMethod() {
        return updateMethod;
    }
}
