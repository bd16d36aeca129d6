/*
 * Callback that receives one io.rong UserInfo through showUserInfo.
 */
package com.sydefen.babyinpalm.talk.listener;

import io.rong.imlib.model.UserInfo;

public interface GetUserInfoListener {
    void showUserInfo(UserInfo userInfo);
}
