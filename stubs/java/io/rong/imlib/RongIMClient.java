// Stand-in for RongCloud's IM SDK (not served here): the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {
    public enum ErrorCode {
        RC_CONN_USER_OR_PASSWD_ERROR
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
