// Stand-in for RongCloud's IM kit (not served here): no IM cloud here, so a connect with a token succeeds (the token standing for the user), and user infos and chats go nowhere.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onTokenIncorrect();
        } else {
            callback.onSuccess(token);
        }
        return instance;
    }

    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
    }
}
