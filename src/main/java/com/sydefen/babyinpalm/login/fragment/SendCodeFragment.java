/*
 * Runs the phone-verification step of password recovery. Tapping the send button validates the
 * phone number and runs GetCodeAsync, which checks the number through
 * PasswordDao.VerificationPhone. On result 0 it asks SimpleMobSMS to send an SMS code and starts a
 * countdown on handler. Submitting the typed code goes to SMSSDK.submitVerificationCode. The SDK
 * reports back only through the EventHandler that SimpleMobSMS.SendCode registered, so a code must
 * have been requested before submit can lead anywhere. The SDK callbacks post codes 1–3 to
 * handler, and code 1 shows ForgetPsdFragment for the stored phone.
 */
package com.sydefen.babyinpalm.login.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.dao.PasswordDao;
import com.sydefen.babyinpalm.login.util.SimpleMobSMS;

import cn.smssdk.SMSSDK;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SendCodeFragment extends Fragment implements View.OnClickListener{
    private EditText send_phone;
    private EditText send_code;
    private TextView send_btn;
    private Button send_submit;
    /**
     * maxTime is the countdown length in seconds. nowTime is the remaining count: each message 0
     * lowers it by one, and it is reset to maxTime once it reaches 0.
     */
    private int maxTime=60;
    private int nowTime=60;
    /**
     * Single shared fragment handed out by getInstance.
     */
    private static SendCodeFragment instance;
    private WaitingDialog dialog;
    private GetCodeAsync getCodeAsync;
    private String phone="";
    /**
     * The same country code is used both to request the SMS and to submit the code.
     */
    private String countryCode="86";
    private String verificationCode="";

    public SendCodeFragment() {

    }

    /**
     * Creates the fragment lazily on the first call; every later call returns that same object.
     */
    public static SendCodeFragment getInstance(){
        if (instance==null){
            instance=new SendCodeFragment();
        }
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout=inflater.inflate(R.layout.fragment_sendcode,container,false);
        initView(layout);
        return layout;
    }

    private void initView(View layout) {
        send_phone= (EditText) layout.findViewById(R.id.send_phone);
        send_code= (EditText) layout.findViewById(R.id.send_code);
        send_btn= (TextView) layout.findViewById(R.id.send_btn);
        send_submit= (Button) layout.findViewById(R.id.send_submit);
        send_submit.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        // The dialog is built here so it exists before GetCodeAsync.onPreExecute shows it.
        dialog = new WaitingDialog(getContext(), R.style.DialogStyle);
        dialog.setText(R.string.waiting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_btn:
                submit();
                break;
            case R.id.send_submit:
                // Spaces are removed before the length check, so "138 0000 0000" becomes 11
                // characters and passes. Any string of 11 or more characters is accepted; the
                // digits are not checked.
                phone=send_phone.getText().toString().trim().replaceAll(" ","");
                if (TextUtils.isEmpty(phone)||phone.length()<11){
                    ToastUtil.showToast(getContext(),R.string.login_username_invalid,Toast.LENGTH_SHORT);
                    return;
                }
                verificationCode=send_code.getText().toString().trim().replaceAll(" ","");
                if (TextUtils.isEmpty(verificationCode)){
                    ToastUtil.showToast(getContext(),R.string.please_write_code,Toast.LENGTH_SHORT);
                    return;
                }
                //提交验证码，验证成功后由SDK回调进入重置密码
                SMSSDK.submitVerificationCode(countryCode, phone, verificationCode);
                break;
            default:
                break;
        }
    }

    private void submit(){
        phone=send_phone.getText().toString().trim().replaceAll(" ","");
        if (TextUtils.isEmpty(phone)||phone.length()<11){
            ToastUtil.showToast(getContext(),R.string.login_username_invalid,Toast.LENGTH_SHORT);
            return ;
        }
        //获取验证码接口
        getCodeAsync = new GetCodeAsync(this);
        // A new cached thread pool is passed on each call, so the task does not queue behind other
        // AsyncTasks on the default serial executor.
        getCodeAsync.executeOnExecutor(Executors.newCachedThreadPool(),phone);
    }

    /**
     * Background phone check. It holds the fragment through a WeakReference. Result 0 means go on
     * and send the SMS; any other result is a string resource id shown as a toast.
     */
    static class GetCodeAsync extends AsyncTask<String,Integer,Integer> {
        private WeakReference<SendCodeFragment> mac;

        private GetCodeAsync(SendCodeFragment mac) {
            this.mac = new WeakReference<SendCodeFragment>(mac);
        }


        @Override
        protected Integer doInBackground(String... strings) {
            // 0 is returned both on success and when the task was cancelled before starting.
            Integer result=0;
            if(isCancelled()){
                result=0;
            }else {

                try {
                    result=PasswordDao.VerificationPhone(strings[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Errors are returned as string resource ids so onPostExecute can pass them
                    // straight to showToast.
                    result=R.string.net_error;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result=R.string.data_error;
                }

            }
            return result;

        }

        @Override
        protected void onPreExecute() {
            if(!isCancelled()){
                super.onPreExecute();
                if (mac.get().dialog!=null){
                    mac.get().dialog.startAnimate();
                    mac.get().dialog.show();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(!isCancelled()){
                if (mac.get().dialog!=null){
                    mac.get().dialog.stopAnimate();
                    mac.get().dialog.dismiss();
                }
                // The SendListener callbacks only post message codes. The view work is done in
                // handler, which is created on the fragment's thread together with the fragment.
                if (result==0) {
                    SimpleMobSMS.SendCode(mac.get().countryCode, mac.get().phone, new SimpleMobSMS.SendListener() {
                        @Override
                        public void ValSuccess() {
                            mac.get().handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void AlreadySend() {
                            mac.get().handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void Error(Throwable throwable) {
                            mac.get().handler.sendEmptyMessage(3);
                        }
                    });
                    // The countdown starts as soon as the SMS is requested, without waiting for
                    // the SDK to confirm the send.
                    mac.get().handler.sendEmptyMessage(0);
                }else {
                    ToastUtil.showToast(mac.get().getContext(), result,Toast.LENGTH_SHORT);
                }


            }
        }
    }

    /**
     * Message codes: 0 is a countdown tick, 1 means the code was verified, 2 means the code was
     * sent, and 3 means the SDK reported an error.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://计时器
                    // Trace: nowTime 60 gives "59秒后" and reposts itself after 1000 ms. After 60
                    // ticks nowTime is 0, so the button shows "发送", becomes clickable again, and
                    // nowTime returns to 60.
                    if (nowTime>0){
                        nowTime--;
                        send_btn.setText(nowTime+"秒后");
                        send_btn.setClickable(false);
                        sendEmptyMessageDelayed(0,1000);
                    }else {
                        send_btn.setText("发送");
                        send_btn.setClickable(true);
                        nowTime=maxTime;
                    }
                    break;
                case 1://验证成功
                    // ForgetPsdFragment is added into mdpsd_layout and this fragment is hidden
                    // rather than replaced, so it stays in the fragment manager.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                    transaction.add(R.id.mdpsd_layout,ForgetPsdFragment.getInstance(phone),"ForgetPsdFragment");
                    transaction.hide(SendCodeFragment.this).show(ForgetPsdFragment.getInstance(phone));
                    transaction.commit();
                    break;
                case 2://验证码已发送
                    ToastUtil.showToast(getContext(),R.string.code_already_send,Toast.LENGTH_SHORT);
                    break;
                case 3://验证码错误
                    ToastUtil.showToast(getContext(),R.string.code_valiable_error,Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // recycle clears SimpleMobSMS's static handler, so the next SendCode registers a new one
        // bound to a new listener. Cancelling the task keeps onPostExecute from running against
        // this view.
        SimpleMobSMS.recycle();//注销
        if (getCodeAsync!=null) {
            getCodeAsync.cancel(true);
        }
    }
}
