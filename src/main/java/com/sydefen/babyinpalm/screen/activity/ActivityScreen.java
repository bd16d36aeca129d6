/*
 * Runs the launch screen. It first requires agreement to the service terms, then asks for missing
 * runtime permissions. It then shows either swipeable guide pages, when the stored version name is
 * empty or differs from the current one, or a countdown splash; both end in MainStart, which opens
 * the main or login screen and finishes this one. The countdown's Disposable is shared by the
 * timer, the skip button and onDestroy. Separately, a single location fix is uploaded on a
 * background task when a token is stored and, on Android 6.0 and later, no permission is missing
 * and no earlier upload succeeded.
 */
package com.sydefen.babyinpalm.screen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.JumpPermissionManagement;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.login.dao.UploadDao;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.screen.dao.WelcomeImage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 屏幕页面
 */

public class ActivityScreen extends BaseActivity implements ViewPager.OnPageChangeListener {
    private final static String TAG = "ActivityScreen";
    private ImageView launchImage = null;
    private TextView timeview = null;
    private TextView skip = null;
    private ViewPager welcome_viewpage = null;
    private TextView welcome_in = null;
    private TabLayout welcome_tab = null;
    /**
     * Countdown start in seconds. Because the interval emits 0, 1, 2 and so on, the timer shows 3,
     * 2, 1, 0 before moving on.
     */
    private long time = 3;
    private AlertDialog AgreementDialog;
    /**
     * Holds the countdown subscription created in UnFirst. It stays null until then, so callers
     * outside the timer check it before disposing.
     */
    private Disposable disposable = null;
    /**
     * Guide-page drawables. Their count sets the pager size and the page index at which the enter
     * button fades in.
     */
    private int[] images = {R.mipmap.guidpage1, R.mipmap.guidpage2, R.mipmap.guidpage3};
    private AMapLocationClient aMapLocationClient = null;
    private UploadInfoAsync uploadInfoAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_layout);
        initView();
//        获取是否同意
        boolean agreement = BabyInPalmApplication.preferences.getBoolean("agreement",false);
//        未同意
        if (!agreement){
            // Without stored agreement nothing else starts here; the dialog's agree button runs
            // the same permission and version steps as the branch below.
            InitAgreementDialog();
        }else {
            checkStoragePrivilege();
//        获取当前版本号
            String nowversion = BabyInPalmApplication.getVersionName();
//        获取以前版本号
            String oldversion = BabyInPalmApplication.preferences.getString("version", "");
            // An empty stored version means no launch has recorded one yet, and a different one
            // means the app changed version; both show the guide pages. The current version is
            // then saved, so the next launch with the same version takes the countdown path.
            if (oldversion.isEmpty() || !oldversion.equals(nowversion)) {//第一次
                First();
                BabyInPalmApplication.editor.putString("version", nowversion);
                BabyInPalmApplication.editor.apply();
            } else {
                UnFirst();
            }
        }
    }
    /**
     * The dialog is not cancelable, so back presses and outside taps cannot dismiss it. Agree
     * stores the flag and continues startup, the neutral button opens the full agreement text, and
     * refuse only shows a toast.
     */
    private void InitAgreementDialog() {
        AgreementDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Agreement_head) //设置标题
                .setMessage(R.string.Agreement)//设置提示信息
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {//设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BabyInPalmApplication.editor.putBoolean("agreement",true);
                        BabyInPalmApplication.editor.apply();
                        checkStoragePrivilege();
//        获取当前版本号
                        String nowversion = BabyInPalmApplication.getVersionName();
//        获取以前版本号
                        String oldversion = BabyInPalmApplication.preferences.getString("version", "");
                        if (oldversion.isEmpty() || !oldversion.equals(nowversion)) {//第一次
                            First();
                            BabyInPalmApplication.editor.putString("version", nowversion);
                            BabyInPalmApplication.editor.apply();
                        } else {
                            UnFirst();
                        }

                    }
                })
                .setNegativeButton("拒绝", null)
                .setNeutralButton("<用户协议,隐私政策>", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The neutral button also dismisses the dialog. Returning from
                        // ActivityAgreement starts a new ActivityScreen, which shows the dialog
                        // again while the flag is unset.
                        Intent intent = new Intent(ActivityScreen.this, ActivityAgreement.class);
                        startActivity(intent);
                    }
                })
                .create();
        // show() must come before the reflection below, because the dialog creates its views,
        // including the message view, when it is first shown.
        AgreementDialog.show();
        try {
            // Reads the AlertDialog's private controller and its message view to turn the message
            // text gray. If either field is not found, the exception is printed and the default
            // color stays.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");//获取该属性
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(AgreementDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");//通过AlertController获取该属性
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);//获取该属性的值
            mMessageView.setTextColor(Color.GRAY);//设置新的颜色值
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Replacing the button's click listener after show() bypasses the dialog's built-in
        // dismiss, so refusing keeps the dialog open and shows a toast instead.
        AgreementDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ActivityScreen.this,"您需要阅读并同意相关服务协议才可以使用掌通宝宝",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each guide page is a stretched ImageView created on demand and removed when the pager
     * releases it. Each page title is a dot, so the TabLayout linked in initView shows one dot per
     * page. Scroll events go to onPageScrolled, which fades in the enter button.
     */
    private void First() {
//        展示界面
        welcome_viewpage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imgView = new ImageView(ActivityScreen.this);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setImageResource(images[position]);
                container.addView(imgView);
                return imgView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "●";
            }
        });
        welcome_viewpage.addOnPageChangeListener(this);
        welcome_in.setOnClickListener(this);
    }

    /**
     * Shows the launch image and starts a timer that ticks once per second. Its callbacks run on
     * the main thread, so the timer text and the jump to MainStart both happen there.
     */
    private void UnFirst() {

        loadingImage();

        disposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // With time 3, ticks 0 through 3 show 3, 2, 1, 0. Tick 4 gives -1, so MainStart
                // runs about five seconds after the start and the subscription is disposed so it
                // cannot fire again.
                if (time - aLong >= 0) {
                    timeview.setText(time - aLong + "");
                } else {
                    MainStart();
                    disposable.dispose();
                }
            }
        });

    }
    /**
     * The same tag string is set on the view and passed to the loader along with the bundled
     * launch drawable. An IOException is ignored, leaving the view as the layout defines it.
     */
    private void loadingImage() {
        String tag = "2131558475";
        try {
            launchImage.setTag(tag);
            BabyInPalmApplication.getImageLoader().loadLocalImage(tag, R.mipmap.loadpage, this, launchImage);
        } catch (IOException e) {
        }
    }

    /**
     * With a network, a non-empty stored token and a user id and name already held in
     * LoginDao.user, the main screen opens. Otherwise the login screen opens, and with no network
     * a toast is shown first. Every branch uses the same slide-in animation and finishes this
     * activity, so back does not return here.
     */
    private void MainStart() {
        if (BabyInPalmApplication.hasNetwork()) {
            String token = BabyInPalmApplication.preferences.getString("token"
                    ,"");
            if (!token.equals("") && LoginDao.user.getId() != null && LoginDao.user.getName() != null){
                Intent toMainActivityIntent = new Intent(this, ActivityMain.class);
                startActivity(toMainActivityIntent);
                overridePendingTransition(R.anim.mdslide_in, R.anim.state);
                finish();
            }else {
                Intent toLoginActivityIntent = new Intent(this, ActivityLogin.class);
                startActivity(toLoginActivityIntent);
                overridePendingTransition(R.anim.mdslide_in, R.anim.state);
                finish();
            }
        } else {
            ToastUtil.showToast(this, R.string.network_unavaibaled, Toast.LENGTH_SHORT);
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            overridePendingTransition(R.anim.mdslide_in, R.anim.state);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the countdown opens nothing later.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Binds the views that both paths use. The pager and its tab dots are always linked here, but
     * the pager only gets an adapter in First.
     */
    private void initView() {
        skip = (TextView) findViewById(R.id.skip);
        launchImage = (ImageView) findViewById(R.id.launch);
        timeview = (TextView) findViewById(R.id.timer);
        skip.setOnClickListener(this);
        welcome_viewpage = (ViewPager) findViewById(R.id.welcome_viewpage);
        welcome_in = (TextView) findViewById(R.id.welcome_in);
        welcome_in.setOnClickListener(this);
        welcome_tab = (TabLayout) findViewById(R.id.welcome_tab);
        welcome_tab.setupWithViewPager(welcome_viewpage);
    }

    /**
     * Skip stops the countdown before calling MainStart, so the timer cannot open a second screen
     * afterwards.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.skip:
                if (disposable!=null){
                    disposable.dispose();
                }
                MainStart();
                break;
            case R.id.welcome_in:
                // The enter button's alpha comes from onPageScrolled, and a tap while it is 0.9 or
                // lower does nothing.
                if (welcome_in.getAlpha()>0.9){
                    MainStart();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        LogUtil.d(TAG, position + " " + positionOffset + " " + positionOffsetPixels);
        // With three pages this matches position 1, the second page. positionOffset runs from 0 to
        // 1 as the last page slides in, so the enter button's alpha follows the swipe; halfway
        // across it is 0.5.
        if (position == images.length - 2) {
            welcome_in.setAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * On Android 6.0 and later, collects each of the eight permissions not yet granted and
     * requests them in one call with request code 1. Location starts here only when none is
     * missing. Below 6.0 a stored token is enough, and the upload flag is not checked.
     */
    private void checkStoragePrivilege() {
//        检查并申请所需权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_EXTERNAL_STORAGE = 1;
            List<String> premissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.CALL_PHONE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.SEND_SMS);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                premissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (premissions.size() != 0) {
                String[] pms = premissions.toArray(new String[premissions.size()]);
                ActivityCompat.requestPermissions(this, pms, REQUEST_EXTERNAL_STORAGE);
            } else {
                // Skips location when an earlier upload already succeeded, which sets the flag in
                // UploadInfoAsync, or when no token is stored.
                if (!BabyInPalmApplication.preferences.getBoolean("upload_info", false) && !BabyInPalmApplication.getToken().equals("")) {
                    aMapLocationClient = new AMapLocationClient(getApplicationContext());
                    aMapLocationClient.setLocationListener(aMapLocationListener);
                    aMapLocationClient.startLocation();
                }
            }
        } else {
            if (!BabyInPalmApplication.getToken().equals("")) {
                aMapLocationClient = new AMapLocationClient(getApplicationContext());
                aMapLocationClient.setLocationListener(aMapLocationListener);
                aMapLocationClient.startLocation();
            }
        }
    }

    /**
     * Handles a location fix by passing longitude and then latitude to UploadInfoAsync, then stops
     * and destroys the client.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            try {
                String latitude = aMapLocation.getLatitude() + "";//纬度
                String longitude = aMapLocation.getLongitude() + "";//经度

                uploadInfoAsync = new UploadInfoAsync(ActivityScreen.this);
                uploadInfoAsync.executeOnExecutor(Executors.newCachedThreadPool(), longitude, latitude);
                aMapLocationClient.stopLocation();
                aMapLocationClient.onDestroy();
            } catch (SecurityException e) {
                ToastUtil.showToast(ActivityScreen.this, "请打开权限,否则部分功能无法使用", Toast.LENGTH_SHORT);
                JumpPermissionManagement.ApplicationInfo(ActivityScreen.this);
            }catch (NullPointerException e) {
                ToastUtil.showToast(ActivityScreen.this, "您已拒绝权限请求,请到安全中心-搜权管理-允许相关权限请求", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Uploads the position as one string, longitude and latitude joined by a space. Failures map
     * to codes: 2 for I/O, 3 for JSON and 4 for anything else. The activity is held weakly, so
     * mac.get() can return null once it is gone.
     */
    private static class UploadInfoAsync extends AsyncTask<String, Integer, Integer> {
        private WeakReference<ActivityScreen> mac;

        UploadInfoAsync(ActivityScreen activity) {
            mac = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            Integer code;
            try {
                Log.d(TAG, "do here!");
                code = UploadDao.UploadDevice(mac.get(), strings[0] + " " + strings[1]);
            } catch (IOException e) {
                code = 2;
            } catch (JSONException e) {
                code = 3;
            } catch (Exception e) {
                code = 4;
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            // Only code 0 sets the upload flag, which stops checkStoragePrivilege from locating
            // again on later launches. Codes 2 and 3 show a toast, and any other code is silent.
            if (!isCancelled()) {
                switch (code) {
                    case 0: {
                        BabyInPalmApplication.editor.putBoolean("upload_info", true);
                        BabyInPalmApplication.editor.apply();
                        break;
                    }
                    case 2:
                        ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtil.showToast(mac.get(),R.string.data_error,Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }
    /**
     * Fetches the welcome image through WelcomeImage.get() in the background and returns its code,
     * or 3 on a JSONException. The pre- and post-execute steps only call the superclass, so the
     * result is not acted on here.
     */
    private static class GetWelcomeImage extends AsyncTask<String,Integer,Integer>{
        private WeakReference<ActivityScreen> mac;
        GetWelcomeImage(ActivityScreen activity){
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            Integer code;
            try {
                code = WelcomeImage.get();
            }catch (JSONException e){
                code = 3;
            }
            return code;
        }

    }
}
