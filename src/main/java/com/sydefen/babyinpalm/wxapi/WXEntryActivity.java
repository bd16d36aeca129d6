/*
 * Declares an activity that inherits all behaviour from WXCallbackActivity unchanged.
 */
package com.sydefen.babyinpalm.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
