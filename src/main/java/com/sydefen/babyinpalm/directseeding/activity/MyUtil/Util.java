/*
 * Wraps a camera SDK and its cloud HTTP API. initCamera starts the SDK with a callback that only
 * logs errors and socket-state changes, and logout signs out and then destroys it. getSn_Token
 * builds an AES-encrypted Base64 token from a camera serial and the logged-in user's phone.
 * getSN_Info and UpgradeNewestFW each sign their parameters with MD5 plus the server key and block
 * on a GET. The static fields sig and sn_token are overwritten on every such call and are shared
 * by all callers.
 */
package com.sydefen.babyinpalm.directseeding.activity.MyUtil;

import android.util.Base64;
import android.util.Log;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.QihooCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    private static MyQiCallback myQiCallback;
    private static final String BASE_URL = "https://api.dev.jia.360.cn";
    private static final String SERVER_KEY = "YOUR_32_CHARACTER_SERVER_KEY_XXX"; //服务器秘钥
    private static final String APP_KEY = "YOUR_APP_KEY";  //应用key
    private static final String APP_ID = "YOUR_APP_ID";   //应用appid
    public static String SN = "";                           //摄像机SN号
    public static String usid ="";
    public static String sig ="";
    public static String sn_token = "";                       //sntoken加密值


    /**
     * Creates a new callback on each call and hands it to the SDK with the application context.
     */
    public static void initCamera()
    {
        //sdk 初始化
        myQiCallback = new MyQiCallback();
        Qihoo360Camera.init(BabyInPalmApplication.getContext(), myQiCallback);

    }


    private static class MyQiCallback implements QihooCallback {
        @Override
        public void onErrorMsg(int errorCode, String errorMessage, Object... objects) {
            Log.e("错误信息","错误代码:" + errorCode + "\n 错误详情:" + errorMessage);

        }

        @Override
        public void onMsgSocketStateChanged(int state, String info) {
            Log.e("状态改变","状态代码:" + state + "\n 状态信息:" + info);
        }
    }

    public static void logout()
    {
        Qihoo360Camera.logoutSDK();      //登出SDK
        Qihoo360Camera.destroy();        //销毁qihoo360camera实例
    }

    /**
     * The plaintext is ts, app id, phone and sn joined by commas, where ts is the current
     * millisecond time plus 86400; LoginDao.user must be set.
     */
    public static  String getSn_Token( String sn)
    {
        long ts =  System.currentTimeMillis() + (24 * 60 * 60) ;
        String content = ts + "," + APP_ID + ","  + LoginDao.user.getPhone() + ","  + sn;
        // If encryption throws, this array stays empty and both encodings below are made from zero
        // bytes instead of failing.
        byte[] encrypted  = new byte[0];
        try {
            encrypted  = encrypt(content, SERVER_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DEFAULT wraps lines and adds a trailing newline, so the stored field differs from the
        // NO_WRAP return value; UpgradeNewestFW strips newlines, so it accepts either form.
        sn_token = new String(Base64.encode(encrypted,Base64.DEFAULT));
        return new String(Base64.encode(encrypted,Base64.NO_WRAP));
    }

    /**
     * The key's bytes are the AES key, so they must be 16, 24 or 32 bytes long, and its first 16
     * characters become the CBC IV, which must be exactly 16 bytes, so the key needs single-byte
     * characters.
     */
    public static byte[] encrypt(String sSrc, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");         // "算法/模式/补码方式"
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(key.substring(0, 16).getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(sSrc.getBytes("utf-8"));
    }

    /**
     * Returns the response body with line breaks dropped, or null on IOException; it blocks on the
     * network, so Android rejects it on the main thread.
     */
    public static String getSN_Info(String usid ,String sn )
    {
        String cont = null;
        StringBuilder content = new StringBuilder();
        try {
            //加签方式
            content.append("app_id=").append(APP_ID ).append("&sn=").append(sn).append("&uid=").append(LoginDao.user.getPhone()).append("&usid=").append(usid).append(SERVER_KEY);
            // Signed form is app_id=A&sn=S&uid=P&usid=U followed directly by the key, with
            // parameters in that order.
            sig = getMD5.MD5Format(content.toString());
            // Only usid is URL-encoded; the signature covers the raw values.
            URL url = new URL(OkHttp3Manager.serverUrl(BASE_URL + "/camera/info?app_id="+ APP_ID  +"&uid=" + LoginDao.user.getPhone() + "&usid=" + URLEncoder.encode(usid) + "&sn=" + sn +"&sig="  + sig));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(8000);
            // An error status makes getInputStream throw, which ends in the catch and a null
            // result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer buff = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null)   //循环读取
            {
                buff.append(line);
            }
            cont = buff.toString(); //转换为字符串类型
            Log.d("xxx", cont);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cont;  //返回信息
    }


    /**
     * Same flow as getSN_Info, but sn_token is added between sn and uid in the signature and the
     * query, and IOException reaches the caller.
     */
    public static  String UpgradeNewestFW(String usid ,String sn,String sntoken ) throws IOException {
        String cont = null;
        String content = "app_id=" + APP_ID + "&sn=" + sn + "&sn_token=" + sntoken.replaceAll("\n","") + "&uid=" + LoginDao.user.getPhone() + "&usid=" + usid + SERVER_KEY;
        sig = getMD5.MD5Format(content);
        // The token is URL-encoded because Base64 can contain '+', '/' and '='.
        URL url = new URL(OkHttp3Manager.serverUrl(BASE_URL + "/camera/upgradeNewestFW?app_id=" + APP_ID + "&uid=" + LoginDao.user.getPhone() + "&usid=" + URLEncoder.encode(usid) + "&sn=" + sn + "&sn_token=" + URLEncoder.encode(sntoken.replaceAll("\n","")) + "&sig=" + sig));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setReadTimeout(8000);
        urlConnection.setConnectTimeout(8000);
        InputStream im = urlConnection.getInputStream();
        InputStreamReader imreader = new InputStreamReader(im);
        BufferedReader reader = new BufferedReader(imreader);
        StringBuffer buff = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            buff.append(line);
        }
        cont = buff.toString();
        Log.d("xxx", cont);
        urlConnection.disconnect();
        reader.close();
        return cont;
    }
}
