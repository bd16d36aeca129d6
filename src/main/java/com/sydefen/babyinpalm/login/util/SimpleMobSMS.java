/*
 * Thin wrapper over SMSSDK. SendCode registers one static EventHandler when none exists, then
 * requests a code, and recycle unregisters it. Because the handler is only created when the field
 * is null, the listener passed on the first call after recycle receives all later events,
 * including code-submit results.
 */
package com.sydefen.babyinpalm.login.util;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class SimpleMobSMS {
    public interface SendListener{
        void ValSuccess();
        void AlreadySend();
        void Error(Throwable throwable);
    }
    private static EventHandler eventHandler;

    public static void SendCode(String code, String phone, final SendListener sendListener){
        if (null==eventHandler){
            eventHandler = new EventHandler(){

                @Override
                public void afterEvent(int event, int result, Object data) {
                    // A complete result for any other event is ignored. Every non-complete result
                    // casts data to Throwable and passes it to Error.
                    if (result==SMSSDK.RESULT_COMPLETE){
                        if (event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){//验证码验证成功
                            sendListener.ValSuccess();
                        } else if (event==SMSSDK.EVENT_GET_VERIFICATION_CODE){//验证码已经发送
                            sendListener.AlreadySend();
                        }
                    }else {
                        sendListener.Error((Throwable) data);
                    }
                }
            };
            SMSSDK.registerEventHandler(eventHandler);
        }
            SMSSDK.getVerificationCode(code,phone);

    }


    public static void recycle(){
        if (eventHandler!=null){
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler=null;
        }
    }
}
