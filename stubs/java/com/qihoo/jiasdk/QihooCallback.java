// Stand-in for the 360 camera SDK's callback interface (com.qihoo.jiasdk): the SDK's errors and its message socket state.
package com.qihoo.jiasdk;

public interface QihooCallback {
    void onErrorMsg(int errorCode, String errorMessage, Object... objects);

    void onMsgSocketStateChanged(int state, String info);
}
