/*
 * Callback interface that passes a token result on as text.
 */
package com.sydefen.babyinpalm.talk.listener;

public interface GetTokenListener {
    void showToken(String info);
}
