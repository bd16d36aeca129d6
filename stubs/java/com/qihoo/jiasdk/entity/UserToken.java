// Stand-in for the 360 camera SDK's user token: uid, push key and session id; complete when all three are set.
package com.qihoo.jiasdk.entity;

import android.text.TextUtils;

public class UserToken {
    private String uid, pushKey, usid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    public void setUsid(String usid) {
        this.usid = usid;
    }

    public String getUsid() {
        return usid;
    }

    public boolean check() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pushKey) && !TextUtils.isEmpty(usid);
    }
}
