/*
 * Shows one post passed in through the intent bundle (author, text, signature, images, likes and
 * comments) and lets a logged-in user like or unlike it, add and delete comments, page through
 * comments and share it. Each server call has the same RxJava shape: a subscribe step on an io
 * thread builds an endpoint path from type, signs it with MD5, posts the form and turns IO failure
 * into a placeholder string; a map step turns the reply into an int code; a main-thread consumer
 * updates views, and an error consumer shows a toast when the reply is not JSON. The callbacks all
 * change the one shared CommonBaseData, and the like, comment and delete paths hand it back to the
 * caller with setResult under "item" and "itemid". onCreate must find the views first, then build
 * the animators, then fill the data, and only then start the like and comment display, which may
 * start a request.
 */
package com.sydefen.babyinpalm.common.actitity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.adapter.DetailAdapter;
import com.sydefen.babyinpalm.common.component.adapter.WebImageAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.AutoHeightGridView;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.ImageData;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.listener.DeleteNotesListener;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.sydefen.babyinpalm.userinfo.entity.User;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 饿点
 * 班级圈
 * 动态
 * 社区
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, RhyLayout.RhyListener {
    private static final String TAG = "DetailActivity";
    //评论即点赞数
    private TextView praise_number_detail;
    /**
     * Badge showing the comment count (notesize), not the like count; it is hidden when notesize
     * is 0 and shown again when a refresh finds new comments.
     */
    private TextView praise_number_red;
    //评论即点赞图像
    private ImageView praise_img_detail;
    //评论按钮
    private TextView comment_content_detail;

    private AutoHeightGridView imageGridView;
    private EmojiTextView content;
    private TextView sign;
    private TextView roleName;
    private RelativeLayout roleName_ly;
    private TextView user_id;
    private TextView base_id;
    private TextView user_name;
    private TextView time;
    /**
     * Pull-to-refresh and load-more list of comments; it calls back into onRefresh, onLoadMore and
     * TouchEven through RhyListener.
     */
    private RhyLayout comment_list;
    private CircleImageView user_image;
    /**
     * Comment input popup, built on the first tap of the comment button and reused after that; it
     * hosts myview.
     */
    private PopupWindow pw;
    private LinearLayout commom_toolbar;
    /**
     * Emoji panel bound to send_content, built on the first emoji button tap; dismissing pw also
     * closes it.
     */
    private EmojiPopup popup;
    private UsualHeaderLayout headerLayout;
    private TextView newnotescount;
    private TextView lodingmore;
    /**
     * Layout inflated once in initView that holds the comment edit text, the emoji button and the
     * send button; it becomes the content of pw.
     */
    private View myview;
    private EmojiEditText send_content;
    private ImageView emoji_bt;
    private Button send_comment;
    /**
     * Created lazily by newAdapter the first time there are comments to show; later changes only
     * call notifyDataSetChanged.
     */
    private DetailAdapter detailadapter;
    //最新一条评论的时间
    private long noteTime;
    /**
     * The six like avatars; setImage_Praise fills user1 with the newest liker and then goes back
     * through older ones, hiding unused slots.
     */
    private CircleImageView user1;
    private CircleImageView user2;
    private CircleImageView user3;
    private CircleImageView user4;
    private CircleImageView user5;
    private CircleImageView user6;
    /**
     * Slides the "new comments" banner in and out; started only when a refresh adds at least one
     * comment.
     */
    private ObjectAnimator newanimator;
    private ObjectAnimator lodingmoreanimator;
    private ImageView collect;
    private ImageView share_detail;
    /**
     * Fetched lazily from the edit text's context on first use, then reused by the comment and
     * emoji handlers.
     */
    private InputMethodManager inputManager;
    //reflash
    private Handler handler = new Handler();
    /**
     * Cached share action; when it is non-null, a share tap opens the board at once without asking
     * the server for a link again.
     */
    private ShareAction mshareaction = null;
    /**
     * Board style shared by every later open of mshareaction; it is set in the same step that
     * creates mshareaction.
     */
    private ShareBoardConfig sbc = null;
    /**
     * Waiting dialog shown while the share link is fetched; it is created in initView, so
     * initShare needs initView to have run.
     */
    private WaitingDialog wd = null;
    //拿到数据
    private CommonBaseData commonBaseData;
    /**
     * Position of this post in the calling list, returned unchanged as "itemid" so the caller
     * knows which row to update.
     */
    private int itemPosition;
    /**
     * Selects the endpoint family for every request: 0, 1, 2, 3 and 4 each map to a path segment,
     * and any other value appends no segment.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_item_detail);
        EmojiManager.install(new IosEmojiProvider());
        Intent intent = getIntent();
        // Requires the "mybundle" extra with a Serializable "userinfo" post, an int "item"
        // position and an int "type"; a missing bundle fails here.
        Bundle bundle = intent.getBundleExtra("mybundle");
        commonBaseData=(CommonBaseData) bundle.getSerializable("userinfo");
        itemPosition = bundle.getInt("item");
        type=bundle.getInt("type");
        // noteTime starts at the time of the first comment held, parsed as a long, so comment
        // times must be numeric strings.
        if (commonBaseData.getComment_list()!=null&&commonBaseData.getComment_list().size()!=0){
            noteTime = Long.parseLong(commonBaseData.getComment_list().get(0).getTime());
        }
        // Order matters: the animators and data binding dereference the views found in initView,
        // and initPraise_Comment may start a request whose callback uses views, animators and the
        // adapter.
        initView();
        initAnimtor();
        initDate();
        initPraise_Comment();
    }
    /**
     * First tap: shows the waiting dialog, posts the post id and a type name to the share
     * endpoint, and builds mshareaction from the returned link; later taps reuse mshareaction. If
     * the server does not answer with code 0, mshareaction stays null, so the next tap tries
     * again.
     */
    private void initShare(){
        if (mshareaction!=null){
            mshareaction.open(sbc);
        }else {
            wd.startAnimate();
            wd.show();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    String url="http://203.0.113.10/yunschool/app/share/one";
                    Map<String,String> params=new HashMap<>();
                    params.put("id",commonBaseData.getId());
                    // The share endpoint uses its own type names, not the path segments used by
                    // the like and comment calls; for a type outside 0–4, "type" is never put, so
                    // params.get("type") is null below.
                    switch (type){
                        case 0:
                            params.put("type","messageboard");
                            break;
                        case 1:
                            params.put("type","eat");
                            break;
                        case 2:
                            params.put("type","classlist");
                            break;
                        case 3:
                            params.put("type","dynamic");
                            break;
                        case 4:
                            params.put("type","community");
                            break;
                            default:
                                break;
                    }
                    // Signature is MD5 of a fixed prefix, the id, the type name and a fixed suffix
                    // joined without separators; for id "42" and type 3 the hashed text is
                    // "SIGN_PREFIX42dynamicSIGN_SECRET", and with no type name the text "null" is
                    // joined in its place.
                    String md5= getMD5.MD5Format("SIGN_PREFIX"+params.get("id")+params.get("type")+"SIGN_SECRET");
                    params.put("sign",md5);
                    String result=null;
                    try {
                        result = OkHttp3Manager.getManager().postString(url, params);
                        e.onNext(result);
                    } catch (Exception e1) {
                        // Any exception, not only IO, is turned into the placeholder string, so
                        // the chain carries on to the map step instead of going to the error
                        // consumer.
                        e.onNext("网络数据加载中请稍等");
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).map(new Function<String, Object>() {
                @Override
                public Object apply(String s) throws Exception {
                    // The placeholder passes through and leaves mshareaction null, so the
                    // main-thread consumer shows the network error toast.
                    if (s.equals("网络数据加载中请稍等")){
                        return "网络数据加载中请稍等";
                    }else {
                        JSONObject json=new JSONObject(s);
                        int code = json.getInt("code");
                        // Only code 0 builds the share action; any other code falls through to the
                        // same return value, with mshareaction still null.
                        if (code==0) {
                            sbc = new ShareBoardConfig();
                            sbc.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                            // The reply's "token" field is used as the link of the shared web
                            // page.
                            UMWeb web = new UMWeb(json.getString("token"));
                            web.setTitle(commonBaseData.getUser().getName()+"发表了一条动态");
                            web.setDescription(commonBaseData.getContent());
                            if (commonBaseData.getImageList()!=null){
                                // The thumbnail uses the full-size url of the first image when the
                                // post has an image list, and the app icon when it has none.
                                web.setThumb(new UMImage(DetailActivity.this, commonBaseData.getImageList().get(0).getUrl()));
                            }else {
                                web.setThumb(new UMImage(DetailActivity.this, R.mipmap.app_icon));
                            }
                            // Stored in the field so that later taps skip the request; the board
                            // offers five targets, and share results go to YMShareListener.
                            mshareaction = new ShareAction(DetailActivity.this)
                                    .withMedia(web)
                                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,
                                            SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                                    .setCallback(new YMShareListener());
                        }
                    }
                    // The value is not used by the consumer, which decides between opening the
                    // board and showing a toast only by whether mshareaction is set.
                    return "返回";
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // The dialog is stopped and closed on every result and on error, so the screen
                    // is never left blocked.
                    wd.stopAnimate();
                    wd.dismiss();
                    if (mshareaction!=null){
                        mshareaction.open(sbc);
                    }else {
                        ToastUtil.showToast(DetailActivity.this,R.string.net_error,Toast.LENGTH_SHORT);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // a reply that is no JSON: as when no link comes
                    wd.stopAnimate();
                    wd.dismiss();
                    ToastUtil.showToast(DetailActivity.this,R.string.net_error,Toast.LENGTH_SHORT);
                }
            });
        }
    }
    private void initAnimtor() {
        // With four values over 3000 ms the animator spreads them evenly: 1000 ms sliding from y
        // -100 to 0, 1000 ms held at 0, and 1000 ms sliding back to -100.
        newanimator = ObjectAnimator.ofFloat(newnotescount, "y",-100 ,0, 0,-100);
        newanimator.setDuration(3000);
        newanimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
               // The banner is visible only while the animation runs; the end callback hides it
               // again.
               newnotescount.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newnotescount.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Same three-step timing as the new-comments banner, but the view comes in from y 100, so
        // it rises from below and drops back.
        lodingmoreanimator = ObjectAnimator.ofFloat(lodingmore, "y", 100,0, 0,100);
        lodingmoreanimator.setDuration(3000);
        lodingmoreanimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lodingmore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lodingmore.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Looks up every view and wires the click listeners; the other init methods and the click
     * handlers dereference these fields, so it must run first in onCreate.
     */
    private void initView() {
        user_image = (CircleImageView) findViewById(R.id.user_image);
        user_id = (TextView) findViewById(R.id.user_id);
        base_id = (TextView) findViewById(R.id.base_id);
        user_name = (TextView) findViewById(R.id.user_name);
        roleName = (TextView) findViewById(R.id.roleName);
        roleName_ly=(RelativeLayout) findViewById(R.id.roleName_ly);
        content = (EmojiTextView) findViewById(R.id.content);
        imageGridView = (AutoHeightGridView) findViewById(R.id.imageGridView);
        sign = (TextView) findViewById(R.id.sign);
        time = (TextView) findViewById(R.id.time);
        user1 = (CircleImageView) findViewById(R.id.user1);
        user2 = (CircleImageView) findViewById(R.id.user2);
        user3 = (CircleImageView) findViewById(R.id.user3);
        user4 = (CircleImageView) findViewById(R.id.user4);
        user5 = (CircleImageView) findViewById(R.id.user5);
        user6 = (CircleImageView) findViewById(R.id.user6);
        comment_list = (RhyLayout) findViewById(R.id.comment_list);
        // This activity receives the list's refresh, load-more and touch callbacks.
        comment_list.setRhyListener(this);
        // Load-more starts off; getShowComment_list turns it on only once at least ten comments
        // are held.
        comment_list.setLoadMore(false);
        comment_list.noMore("-- end --");
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.setTitle("动态详情");
        headerLayout.getEdit2View().setVisibility(View.GONE);
        praise_img_detail = (ImageView) findViewById(R.id.praise_img_detail);
        praise_number_detail = (TextView) findViewById(R.id.praise_number_detail);
        praise_img_detail.setOnClickListener(this);
        headerLayout.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        comment_content_detail = (TextView) findViewById(R.id.comment_content_detail);
        comment_content_detail.setOnClickListener(this);
        praise_number_red=(TextView)findViewById(R.id.praise_number_red);
        collect=(ImageView)findViewById(R.id.collect);
        collect.setOnClickListener(this);
        share_detail=(ImageView)findViewById(R.id.share_detail);
        share_detail.setOnClickListener(this);
        commom_toolbar=(LinearLayout)findViewById(R.id.commom_toolbar);
        commom_toolbar.setOnClickListener(this);
        // Inflated with no parent, so the layout params are set here by hand; the edit text and
        // buttons found in it are the ones the comment and emoji handlers use.
        myview= LayoutInflater.from(DetailActivity.this).inflate(R.layout.comment_layout,null);
        myview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        send_content=(EmojiEditText) myview.findViewById(R.id.contentet);
        emoji_bt=(ImageView)myview.findViewById(R.id.emoji_bt);
        send_comment=(Button)myview.findViewById(R.id.send_commom);
        emoji_bt.setOnClickListener(this);
        send_comment.setOnClickListener(this);
        newnotescount=(TextView)findViewById(R.id.new_notes);
        lodingmore=(TextView)findViewById(R.id.lodingmore);
        // Must exist before any share tap, because initShare calls wd.startAnimate and show
        // without checking it.
        wd=new WaitingDialog(this,R.style.DialogStyle);
        wd.setText("连接中");
    }

    /**
     * 是否点赞，最前几条评论
     */
    private void initPraise_Comment() {
        // With more than three comments, asks for notes with the current time and ref "0"; only
        // notes newer than the first one already held are put in front of the list.
        if (commonBaseData.getNotesize()>3){
            getShowComment_list(System.currentTimeMillis(),"0");
        }
        // Like avatars and the comment list are drawn from the data passed in first, and a fetch
        // started above updates them later.
        setImage_Praise();
        setComment_list();
        if (commonBaseData.isPraise_status()) {
            praise_img_detail.setImageResource(R.mipmap.praise_on);
        } else {
            praise_img_detail.setImageResource(R.mipmap.praise_off);
        }
    }

    /**
     * Fills the author header, text, signature and image grid from commonBaseData; it needs a
     * non-null user and, when type is not 4, a non-empty role, since substring(0,1) reads the
     * first character.
     */
    private void initDate() {
        user_id.setText(commonBaseData.getUser().getId());
        user_name.setText(commonBaseData.getUser().getName());
        //TODO 其它类型是常规头像
        if (type==4){
            roleName.setVisibility(View.GONE);
            roleName_ly.setVisibility(View.GONE);
        }else {
            // The badge shows one character: 教 when the role starts with 老, otherwise the role's
            // own first character.
            if (commonBaseData.getUser().getRole().substring(0,1).equals("老")){
                roleName.setText("教");
            }else {
                roleName.setText(commonBaseData.getUser().getRole().substring(0,1));
            }

        }
        String url_scale=commonBaseData.getUser().getUrl_scale();
        // A default avatar picked from the hash of the user name is set first, so some image shows
        // when the url is missing or still loading.
        user_image.setImageResource(GetDefaultImg.GetParent(""+commonBaseData.getUser().getName().hashCode()));
        // The url may be empty or the literal text "null"; only a real url is handed to the image
        // loader, with the same url set as the view's tag.
        if (!url_scale.isEmpty()&&!url_scale.equals("null")) {
            user_image.setTag(url_scale);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(user_image,url_scale);
        }
        //内容为空
        if (commonBaseData.getContent()!=null&&!commonBaseData.getContent().isEmpty()){
            content.setText(commonBaseData.getContent());
            content.setVisibility(View.VISIBLE);
        }else {
            content.setVisibility(View.GONE);
        }
       time.setText(FormatSendMessageTime.FormatTime(commonBaseData.getTime()));
        base_id.setText(commonBaseData.getId());
        // Visibility depends on the full signature being non-empty, but what is shown first is the
        // shortened sign_scale.
        if (commonBaseData.getSign()!=null&&!commonBaseData.getSign().isEmpty()){
            sign.setText(commonBaseData.getSign_scale());
        }else {
            sign.setVisibility(View.GONE);
        }
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Each tap swaps the text: while sign_scale is on screen it shows the full sign,
               // otherwise it goes back to sign_scale.
               if (sign.getText().equals(commonBaseData.getSign_scale())){
                   sign.setText(commonBaseData.getSign());
                   //假放大
               }else {
                   sign.setText(commonBaseData.getSign_scale());
               }
            }
        });
        // A null image list hides the grid; otherwise a WebImageAdapter is built over the post's
        // images.
        if (commonBaseData.getImageList()==null){
            imageGridView.setVisibility(View.GONE);
        }else {
            imageGridView.setVisibility(View.VISIBLE);
            WebImageAdapter adapter=new WebImageAdapter(this,commonBaseData.getImageList());
            imageGridView.setAdapter(adapter);
        }
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WebImageAdapter adapter=(WebImageAdapter)parent.getAdapter();
                // The adapter is read back from the parent, so the tap works with whatever list
                // the grid was given.
                if (adapter.getCount() > 0) {
                    List<ImageListData> dataList=new ArrayList<>();
                    // Each ImageData's full url and scaled url are copied into an ImageListData,
                    // the type sent to the viewer as "imageList".
                    List<ImageData> datas=adapter.mDataList;
                    if(datas != null){
                        for(ImageData data : datas){
                            String big_url=data.getUrl();
                            String min_url=data.getUrl_scale();
                            ImageListData listData=new ImageListData();
                            listData.setUrl_scale(min_url);
                            listData.setUrl(big_url);
                            dataList.add(listData);
                        }
                    }
                    Intent intent=new Intent(DetailActivity.this,ActivityImageList.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("imageList", (Serializable) dataList);
                    // Opens the viewer at the tapped position with deleting turned off.
                    bundle.putBoolean("delete",false);
                    bundle.putInt("position",position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Routes taps by view id: open the comment popup, toggle emoji, like or unlike, send a
     * comment, collect, share.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_content_detail:
                //判断是否登陆
                if (!BabyInPalmApplication.getToken().equals("")) {
                    if (pw == null) {
                        // The fourth argument makes the popup focusable so its edit text can take
                        // the keyboard; the popup is built only once.
                        pw = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        pw.setTouchable(true);
                        pw.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Returning false lets every touch be handled by the popup as
                                // usual.
                                return false;
                            }
                        });
                        //将layout添加到设置
                        pw.setContentView(myview);
                        pw.setBackgroundDrawable(getResources().getDrawable(R.color.popwindow));
                        //获取焦点弹出输入法
                        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                        // PopupWindow keeps one soft input mode, so this second call replaces the
                        // first and ADJUST_RESIZE is the mode in effect.
                        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    // The listener is set again on each tap; closing the comment popup also closes
                    // the emoji panel when it is showing.
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        }
                    });
                    pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    // 显示输入法
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (inputManager == null) {
                                inputManager = (InputMethodManager) send_content.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            }
                            inputManager.showSoftInput(send_content, 0);
                        }
                    }, 200L);
                } else {
                    ToastUtil.showToast(DetailActivity.this, R.string.vistor_tp1,Toast.LENGTH_SHORT);
                }
                break;
            case R.id.emoji_bt:
                //表情输入
                if (popup == null) {
                    // The panel is attached to the root view of comment_content_detail and writes
                    // into send_content.
                    popup = EmojiPopup.Builder.fromRootView(comment_content_detail).build(send_content);
                }
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    //输入法展开表情收回,保证两个同时存在
                    popup.toggle();
                    if (inputManager == null) {
                        inputManager = (InputMethodManager) send_content.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    }
                    inputManager.showSoftInput(send_content, 0);
                }
                break;
            case R.id.praise_img_detail:
                //判断是否登陆
                if (!BabyInPalmApplication.getToken().equals("")) {
                    // The button stays disabled until the consumer or error consumer runs, so a
                    // second tap cannot send a second like request while one is pending.
                    praise_img_detail.setEnabled(false);
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            Map<String, String> params = new HashMap<>();
                            StringBuffer url = new StringBuffer();
                            url.append("http://203.0.113.10/yunschool");
                            // The current status picks the path: for type 3, a liked post calls
                            // /app/dynamic/deleteGood and an unliked one calls
                            // /app/dynamic/addGood.
                            if (commonBaseData.isPraise_status()) {
                                switch (type){
                                    case 0:
                                        url.append("/app/notice/deleteGood");
                                        break;
                                    case 1:
                                        url.append("/app/eat/deleteGood");
                                        break;
                                    case 2:
                                        url.append("/app/classlist/deleteGood");
                                        break;
                                    case 3:
                                        url.append("/app/dynamic/deleteGood");
                                        break;
                                    case 4:
                                        url.append("/app/message_board/deleteGood");
                                        break;
                                        default:
                                            break;
                                }
                            } else {
                                switch (type){
                                    case 0:
                                        url.append("/app/notice/addGood");
                                        break;
                                    case 1:
                                        url.append("/app/eat/addGood");
                                        break;
                                    case 2:
                                        url.append("/app/classlist/addGood");
                                        break;
                                    case 3:
                                        url.append("/app/dynamic/addGood");
                                        break;
                                    case 4:
                                        url.append("/app/message_board/addGood");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Signature is MD5 of the path without the base url, plus "?token="
                            // and the token; for the example above the hashed text is
                            // "/app/dynamic/deleteGood?token=" followed by the token.
                            String sign = getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken());
                            params.put("sign",sign);
                            params.put("token", BabyInPalmApplication.getToken());
                            params.put("id", commonBaseData.getId());
                            if (LoginDao.user.getUrl_scale().isEmpty()&&LoginDao.user.getUrl_scale().equals("null")){
                                params.put("url",null);
                            }else {
                                params.put("url", LoginDao.user.getUrl_scale());
                            }
                            // The liker's avatar url and name are sent with the request so the
                            // server can store them with the like.
                            params.put("userName", LoginDao.user.getName());
                            String result;
                            try {
                                result = OkHttp3Manager.getManager().postString(url.toString(), params);
                                e.onNext(result);
                            } catch (ConnectException e1) {
                                // IO failures become the placeholder string, which the map step
                                // turns into -1, the non-zero path that shows the failure toast.
                                e.onNext("网络连接断开");
                            } catch (IOException e1) {
                                e.onNext("网络连接断开");
                            }
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<String, Integer>() {
                        @Override
                        public Integer apply(String s) throws Exception {
                            if (s.equals("网络连接断开")) {
                                return -1;
                            } else {
                                JSONObject json = new JSONObject(s);
                                return json.getInt("code");
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            // Re-enabled before anything else, so the button works again whatever
                            // the code is.
                            praise_img_detail.setEnabled(true);
                            if (integer == 0) {
                                // This is still the status from before the request, because it is
                                // flipped only inside this branch, so it tells which action just
                                // succeeded.
                                if (commonBaseData.isPraise_status()) {
                                    //应该判断有害图片等加载在个人中心的内存中,减轻网页的访问量
                                    GetCommonDataDao.removeGoods(commonBaseData.getId());
                                    praise_img_detail.setImageResource(R.mipmap.praise_off);
                                    commonBaseData.setPraise_status(false);
                                    if (commonBaseData.getGoods()!=null){
                                        Goods goods=commonBaseData.getGoods();
                                        // Example: a post with 3 likes drops to 2 and removeUser
                                        // takes the user's name out; when the count reaches 0, the
                                        // name and avatar url are stripped from the joined strings
                                        // with replace instead.
                                        goods.setSize(goods.getSize()-1);
                                        if (goods.getSize()==0){
                                            goods.setUserName(goods.getUserName().replace(LoginDao.user.getName(),""));
                                            goods.setUrls(goods.getUrls().replace(LoginDao.user.getUrl_scale(),""));
                                        }else {
                                            goods.removeUser(LoginDao.user.getName());
                                        }
                                        commonBaseData.setGoods(goods);
                                    }
                                } else {
                                    GetCommonDataDao.addGoods(commonBaseData.getId());
                                    praise_img_detail.setImageResource(R.mipmap.praise_on);
                                    commonBaseData.setPraise_status(true);
                                    if (commonBaseData.getGoods()!=null){
                                        // The user is appended after a ";", so setImage_Praise
                                        // shows them in user1 as the newest liker; for urls "a;b"
                                        // the result is "a;b;" plus the user's url.
                                        if (commonBaseData.getGoods().getSize()!=0){
                                            Goods goods=commonBaseData.getGoods();
                                            goods.setSize(goods.getSize()+1);
                                            goods.setUrls(goods.getUrls()+";"+LoginDao.user.getUrl_scale());
                                            goods.setUserName(goods.getUserName()+";"+LoginDao.user.getName());
                                            commonBaseData.setGoods(goods);
                                        }else {
                                            // A zero-size Goods is replaced by a new one holding
                                            // only this user, with size 1.
                                            Goods goods=new Goods();
                                            goods.setId(commonBaseData.getId());
                                            goods.setSize(1);
                                            goods.setUrls(LoginDao.user.getUrl_scale());
                                            goods.setUserName(LoginDao.user.getName());
                                            commonBaseData.setGoods(goods);
                                        }
                                    }else {
                                        Goods goods=new Goods();
                                        goods.setId(commonBaseData.getId());
                                        goods.setSize(1);
                                        goods.setUrls(LoginDao.user.getUrl_scale());
                                        goods.setUserName(LoginDao.user.getName());
                                        commonBaseData.setGoods(goods);
                                    }
                                }
                                // Redraws the like count and avatars from the updated Goods.
                                setImage_Praise();
                            } else {
                                ToastUtil.showToast(DetailActivity.this,"点赞失败,请检查网络",Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // a reply that is no JSON: the like failed
                            praise_img_detail.setEnabled(true);
                            ToastUtil.showToast(DetailActivity.this,"点赞失败,请检查网络",Toast.LENGTH_SHORT);
                        }
                    });
                    //回传数据给列表页
                    Intent intent = new Intent(this, ActivityDataList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", commonBaseData);
                    bundle.putInt("itemid", itemPosition);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                } else {
                    ToastUtil.showToast(DetailActivity.this, R.string.vistor_tp1, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.send_commom:
                // Text that is blank after trimming is refused; the text sent at the request is
                // the untrimmed one.
                if (!send_content.getText().toString().trim().isEmpty()) {
                    // Disabled until the reply is handled, so one tap sends at most one comment.
                    send_comment.setEnabled(false);
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            Map<String, String> params = new HashMap<>();
                            String result;
                            StringBuffer url = new StringBuffer();
                            url.append("http://203.0.113.10/yunschool");
                            switch (type){
                                case 0:
                                    url.append("/app/notice/addNote");
                                    break;
                                case 1:
                                    url.append("/app/eat/addNote");
                                    break;
                                case 2:
                                    url.append("/app/classlist/addNote");
                                    break;
                                case 3:
                                    url.append("/app/dynamic/addNote");
                                    break;
                                case 4:
                                    url.append("/app/message_board/addNote");
                                    break;
                                        default:
                                                break;
                            }
                            // Same signing scheme as the like request, with the addNote path for
                            // this type.
                            String md5 = getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken());
                            params.put("sign", md5);
                            params.put("token", BabyInPalmApplication.getToken());
                            params.put("id", commonBaseData.getId());
                            params.put("content", send_content.getText().toString());
                            try {
                                result = OkHttp3Manager.getManager().postString(url.toString(), params);
                                e.onNext(result);
                            } catch (ConnectException e1) {
                                e.onNext("网络数据加载中请稍等");
                            } catch (IOException e1) {
                                e.onNext("网络数据加载中请稍等");
                            }
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<String, Integer>() {
                        @Override
                        public Integer apply(String s) throws Exception {
                            if (s.equals("网络数据加载中请稍等")) {
                                return -1;
                            } else {
                                JSONObject json = new JSONObject(s);
                                return json.getInt("code");
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            send_comment.setEnabled(true);
                            // On success the list is put into refreshing state and asked to
                            // refresh, so the new comment arrives through the normal newest-first
                            // fetch instead of being inserted here.
                            if (integer == 0) {
                                //相当于下拉刷新+1操作并清空输入
                                comment_list.setRefresh(true);
                                comment_list.onRefresh();
                                //清除之前判断是否超过三条
                                send_content.setText("");
                                if (pw.isShowing() && pw != null) {
                                    pw.dismiss();
                                }
                            } else {
                                ToastUtil.showToast(DetailActivity.this, "评论失败,请检查网络", Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // a reply that is no JSON: the comment failed
                            send_comment.setEnabled(true);
                            ToastUtil.showToast(DetailActivity.this, "评论失败,请检查网络", Toast.LENGTH_SHORT);
                        }
                    });
                    //回传数据给列表页
                    Intent intent = new Intent(this, ActivityDataList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", commonBaseData);
                    bundle.putInt("itemid", itemPosition);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                } else {
                    ToastUtil.showToast(DetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.collect:
                //TODO 假图片移动效果
                collect.setImageResource(R.mipmap.collect_on);
                break;
            case R.id.share_detail:
                initShare();
                break;
        }
    }

    //点赞布局
    private void setImage_Praise() {
        // Urls and names are ";"-joined lists in the order the likes were added, so the last entry
        // is the newest.
        Goods goods=commonBaseData.getGoods();
            if (goods!=null){
                // "".split(";") gives one empty element, so length is never 0 for an empty string;
                // the isEmpty test below is what catches a post with no likes.
                String[] praiseimage = goods.getUrls().split(";");
                String[] names = goods.getUserName().split(";");
                // The count text is set first and replaced with "点赞" when there are no liker
                // entries.
                praise_number_detail.setText("" + goods.getSize());
                int size = praiseimage.length;
                if (size == 0||goods.getUrls().isEmpty()) {
                    praise_number_detail.setText("点赞");
                    user1.setVisibility(View.GONE);
                    user2.setVisibility(View.GONE);
                    user3.setVisibility(View.GONE);
                    user4.setVisibility(View.GONE);
                    user5.setVisibility(View.GONE);
                    user6.setVisibility(View.GONE);
                } else if (size == 1) {
                    // With one liker, user1 gets entry 0; the names array is indexed in step with
                    // the urls, so it needs at least as many entries.
                    LodingImg(user1, praiseimage[0],names[0]);
                    user1.setVisibility(View.VISIBLE);
                    user2.setVisibility(View.GONE);
                    user3.setVisibility(View.GONE);
                    user4.setVisibility(View.GONE);
                    user5.setVisibility(View.GONE);
                    user6.setVisibility(View.GONE);
                }else if (size==2){
                    // From two likers on, the order is reversed: user1 gets the last (newest)
                    // entry and each next slot an older one.
                    LodingImg(user1, praiseimage[1],names[1]);
                    LodingImg(user2, praiseimage[0],names[0]);
                    user1.setVisibility(View.VISIBLE);
                    user2.setVisibility(View.VISIBLE);
                    user3.setVisibility(View.GONE);
                    user4.setVisibility(View.GONE);
                    user5.setVisibility(View.GONE);
                    user6.setVisibility(View.GONE);
                }else if (size==3){
                    LodingImg(user1, praiseimage[2],names[2]);
                    LodingImg(user2, praiseimage[1],names[1]);
                    LodingImg(user3, praiseimage[0],names[0]);
                    user1.setVisibility(View.VISIBLE);
                    user2.setVisibility(View.VISIBLE);
                    user3.setVisibility(View.VISIBLE);
                    user4.setVisibility(View.GONE);
                    user5.setVisibility(View.GONE);
                    user6.setVisibility(View.GONE);
                }else if (size==4){
                    LodingImg(user1, praiseimage[3],names[3]);
                    LodingImg(user2, praiseimage[2],names[2]);
                    LodingImg(user3, praiseimage[1],names[1]);
                    LodingImg(user4, praiseimage[0],names[0]);
                    user1.setVisibility(View.VISIBLE);
                    user2.setVisibility(View.VISIBLE);
                    user3.setVisibility(View.VISIBLE);
                    user4.setVisibility(View.VISIBLE);
                    user5.setVisibility(View.GONE);
                    user6.setVisibility(View.GONE);
                }else if (size==5){
                    LodingImg(user1, praiseimage[4],names[4]);
                    LodingImg(user2, praiseimage[3],names[3]);
                    LodingImg(user3, praiseimage[2],names[2]);
                    LodingImg(user4, praiseimage[1],names[1]);
                    LodingImg(user5, praiseimage[0],names[0]);
                    user1.setVisibility(View.VISIBLE);
                    user2.setVisibility(View.VISIBLE);
                    user3.setVisibility(View.VISIBLE);
                    user4.setVisibility(View.VISIBLE);
                    user5.setVisibility(View.VISIBLE);
                    user6.setVisibility(View.GONE);
                }else if (size>=6){
                    //只显示最新的六个
                    LodingImg(user1, praiseimage[size-1],names[size-1]);
                    LodingImg(user2, praiseimage[size-2],names[size-2]);
                    LodingImg(user3, praiseimage[size-3],names[size-3]);
                    LodingImg(user4, praiseimage[size-4],names[size-4]);
                    LodingImg(user5, praiseimage[size-5],names[size-5]);
                    LodingImg(user6, praiseimage[size-6],names[size-6]);
                    user1.setVisibility(View.VISIBLE);
                    user2.setVisibility(View.VISIBLE);
                    user3.setVisibility(View.VISIBLE);
                    user4.setVisibility(View.VISIBLE);
                    user5.setVisibility(View.VISIBLE);
                    user6.setVisibility(View.VISIBLE);
                }
            }else {
                praise_number_detail.setText("点赞");
        }
    }

    //评论布局
    private void setComment_list() {
        // A zero comment count hides the badge and leaves the adapter as it is; otherwise the
        // badge shows the count and the adapter is built once, then only notified.
        if (commonBaseData.getNotesize()!=0) {
            praise_number_red.setText(""+commonBaseData.getNotesize());
            praise_number_red.setVisibility(View.VISIBLE);
            if (detailadapter==null){
                newAdapter();
                comment_list.setAdapter(detailadapter);
            }else {
                detailadapter.notifyDataSetChanged();
            }
        }else {
            praise_number_red.setVisibility(View.GONE);
        }
    }

    /**
     * The url may be the literal text "null" or empty; then a default image picked from the hash
     * of the given name is used, otherwise the url is set as the tag and loaded.
     */
    private void LodingImg(ImageView imageView,String url,String value) {
        if (url.equals("null")||url.isEmpty()){
            imageView.setImageResource(GetDefaultImg.GetParent(""+value.hashCode()));
        }else {
            imageView.setTag(url);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(imageView, url);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }
    /**
     * Builds the comment adapter over commonBaseData with a delete callback that posts the
     * comment's id to the deleteNote path for this type and, on code 0, removes the comment
     * locally.
     */
    public void newAdapter() {
        detailadapter = new DetailAdapter(this, commonBaseData, new DeleteNotesListener() {
            @Override
            public void deleteNotes(Notes notes) {
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        StringBuffer url = new StringBuffer();
                        url.append("http://203.0.113.10/yunschool");
                        Map<String,String> params=new HashMap<String, String>();
                        switch (type){
                            case 0:
                                url.append("/app/notice/deleteNote");
                                break;
                            case 1:
                                url.append("/app/eat/deleteNote");
                                break;
                            case 2:
                                url.append("/app/classlist/deleteNote");
                                break;
                            case 3:
                                url.append("/app/dynamic/deleteNote");
                                break;
                            case 4:
                                url.append("/app/message_board/deleteNote");
                                break;
                                default:
                                    break;
                        }
                        // Same path-plus-token signature as the other comment and like requests.
                        String md5 = getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/yunschool","")+"?token="+ BabyInPalmApplication.getToken());
                        params.put("sign", md5);
                        params.put("token",BabyInPalmApplication.getToken());
                        // The id sent is the comment's, not the post's.
                        params.put("id",notes.getId());
                        String result=null;
                        try {
                            result=OkHttp3Manager.getManager().postString(url.toString(),params);
                            e.onNext(result);
                        } catch (IOException e1) {
                            e.onNext("网络数据加载中请稍等");
                        }
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String s) throws Exception {
                        if (s.equals("网络数据加载中请稍等")){
                            return -1;
                        }else {
                            JSONObject json=new JSONObject(s);
                            return json.getInt("code");
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer==0){
                            //网页返回不为空
                            List<Notes> notesList=commonBaseData.getComment_list();
                            // The Notes object passed by the adapter is removed from the shared
                            // list and the count goes down by one, so the badge and the data
                            // returned to the caller agree.
                            notesList.remove(notes);
                            commonBaseData.setComment_list(notesList);
                            commonBaseData.setNotesize(commonBaseData.getNotesize()-1);
                            // notifyDataSetChanged makes the list redraw without the deleted
                            // comment.
                            detailadapter.notifyDataSetChanged();
                            praise_number_red.setText(""+commonBaseData.getNotesize());
                            //回传数据给列表页
                            Intent intent = new Intent(DetailActivity.this,ActivityDataList.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("item",commonBaseData);
                            bundle.putInt("itemid",itemPosition);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK,intent);
                        }else {
                            ToastUtil.showToast(DetailActivity.this,"删除中,请稍等再试",Toast.LENGTH_SHORT);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // a reply that is no JSON: the comment stays
                        ToastUtil.showToast(DetailActivity.this,"删除中,请稍等再试",Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
    //正数表示新评论条数,-1表示网络连接断开,-2表示没有更多数据,-3表示加载了更多数据,-4表示没有新数据,-5表示其它问题
    public synchronized void getShowComment_list(long gettime, String ref) {
        // The synchronized lock covers only building and subscribing the chain; the request and
        // the parsing run later on io threads, outside the lock.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                StringBuffer url = new StringBuffer();
                url.append("http://203.0.113.10/yunschool");
                switch (type){
                    case 0:
                        url.append("/app/notice/showNote");
                        break;
                    case 1:
                        url.append("/app/eat/showNote");
                        break;
                    case 2:
                        url.append("/app/classlist/showNote");
                        break;
                    case 3:
                        url.append("/app/dynamic/showNote");
                        break;
                    case 4:
                        url.append("/app/message_board/showNote");
                        break;
                        default:
                            break;
                }
                Map<String, String> params = new HashMap<>();
                String md5 = getMD5.MD5Format(url.toString().replaceAll("http://203.0.113.10/yunschool","")+"?token="+ BabyInPalmApplication.getToken());
                params.put("sign", md5);
                params.put("token", BabyInPalmApplication.getToken());
                params.put("id", commonBaseData.getId());
                // The time bounds the query: onRefresh sends the newest comment's time, onLoadMore
                // the oldest one's.
                params.put("time", ""+gettime);
                // 若为新加载0，上拉加载1
                params.put("ref", ref);
                // Asks for ten comments per page; the consumer below turns load-more on at ten
                // held comments to match.
                params.put("count", "10");
                //请求返回的结果
                String result;
                try {
                    result= OkHttp3Manager.getManager().postString(url.toString(),params);
                    e.onNext(result);
                } catch (IOException e1) {
                    e.onNext("网络数据加载中请稍等");
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<String, Integer>(){

                    @Override
                    public Integer apply(String s) throws Exception {
                        List<Notes> noteslist = new ArrayList<>();
                        if (s.equals("网络数据加载中请稍等")){
                            return -1;
                        }else {
                            JSONObject json = new JSONObject(s);
                            int code=json.getInt("code");
                            if (code==0) {
                                // The raw text of "data" is compared with "[]" before it is parsed
                                // as an array, so an empty page takes the else branch below.
                                if (!json.getString("data").equals("[]")){
                                    JSONArray data = json.getJSONArray("data");
                                    // Every field is read with getString or getJSONObject, so a
                                    // comment missing any of these keys throws and the error
                                    // consumer shows the network toast.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject noteJson = data.getJSONObject(i);
                                        Notes notes = new Notes();
                                        notes.setId(noteJson.getString("id"));
                                        notes.setContent(noteJson.getString("content"));
                                        notes.setConid(noteJson.getString("conId"));
                                        notes.setTime(noteJson.getString("time"));
                                        User user=new User();
                                        JSONObject jsonuser=noteJson.getJSONObject("user");
                                        user.setId(jsonuser.getString("id"));
                                        user.setPhone(jsonuser.getString("phone"));
                                        user.setPassword(jsonuser.getString("password"));
                                        user.setName(jsonuser.getString("name"));
                                        user.setUrl_scale(jsonuser.getString("picScalePath"));
                                        user.setUrl(jsonuser.getString("picPath"));
                                        user.setRole(jsonuser.getString("role"));
                                        notes.setUser(user);
                                        noteslist.add(notes);
                                    }
                                    // For ref "0", only notes newer than the first one held count
                                    // as new. Example: newest held at 1000, reply times 1500,
                                    // 1200, 1000, 900 gives size 2.
                                    if (ref.equals("0")){
                                        int size=0;
                                        // the reply may repeat notes already shown: only those newer than the newest shown one are new
                                        List<Notes> shown=commonBaseData.getComment_list();
                                        long newest=shown==null||shown.isEmpty()?0:Long.parseLong(shown.get(0).getTime());
                                        for (Notes notes:noteslist){
                                            long newnotes=Long.parseLong(notes.getTime());
                                            if (newnotes>newest){
                                              size++;
                                            }
                                        }
                                        if (size!=0){
                                            List<Notes> notesList = commonBaseData.getComment_list();
                                            if (notesList==null){
                                                notesList=new ArrayList<>();
                                            }
                                            // The first size entries of the reply are put at the
                                            // front, so this relies on the reply listing newest
                                            // first; in the example the 1500 and 1200 notes are
                                            // added and notesize grows by 2.
                                            notesList.addAll(0,noteslist.subList(0,size));
                                            commonBaseData.setComment_list(notesList);
                                            commonBaseData.setNotesize(commonBaseData.getNotesize()+size);
                                            return size;
                                            //有0条可能性
                                        }else {
                                            // Zero new notes returns 0, which the consumer treats
                                            // like -4: no toast, only the refresh and load-more
                                            // state are reset.
                                            return 0;
                                        }
                                    }else {
                                        //到达最底部不会更新
                                        if (noteslist.size() == 0) {
                                            return -2;
                                        } else {
                                            List<Notes> commlist = commonBaseData.getComment_list();
                                            commlist.addAll(noteslist);
                                            commonBaseData.setComment_list(commlist);
                                            return -3;
                                        }
                                    }
                                }else {
                                    // An empty page for ref "1" means the end of the list; for ref
                                    // "0" it falls through to -4.
                                    if (ref.equals("1")){
                                        //没有更多的评论
                                        return -2;
                                    }
                                }
                            }else {
                                //错误代码
                                return -5;
                            }
                        }
                        return -4;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>(){

                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A positive count shows the banner with the number found, updates the
                        // badge and redraws, building the adapter if no comments were held before.
                        if (integer>0){
                            //显示条数
                            newnotescount.setText("发现有"+integer+"新评论");
                            newanimator.start();
                            praise_number_red.setText(""+commonBaseData.getNotesize());
                            if (praise_number_red.getVisibility()==View.GONE){
                                praise_number_red.setVisibility(View.VISIBLE);
                            }
                            if (detailadapter!=null){
                                detailadapter.notifyDataSetChanged();
                            }else {
                                newAdapter();
                                comment_list.setAdapter(detailadapter);
                            }
                        }else {
                            if (integer==-1){
                                ToastUtil.showToast(DetailActivity.this,R.string.net_error,Toast.LENGTH_SHORT);
                            }else if (integer==-2){
                                //底下哪怕空加载也拿的到
                                if (commonBaseData!=null&&commonBaseData.getComment_list()!=null&&commonBaseData.getComment_list().size()>3){
                                    lodingmore.setText("没有更多评论了...");
                                    lodingmoreanimator.start();
                                }
                                comment_list.setLoadMore(false);
                                comment_list.noMore("-- end --");
                            }else if (integer==-3){
                                // -3 always comes after comments were appended, so the adapter
                                // already exists by then.
                                detailadapter.notifyDataSetChanged();
                            }else if (integer==-5){
                                //TODO 写日志
                                ToastUtil.showToast(DetailActivity.this,"其它问题",Toast.LENGTH_SHORT);
                            }
                        }
                        // The refresh indicator is stopped for every result code, and load-more is
                        // allowed only with ten or more comments held, the size of one page.
                        comment_list.setRefresh(false);
                        if (commonBaseData!=null&&commonBaseData.getComment_list()!=null&&commonBaseData.getComment_list().size()>=10){
                            comment_list.setLoadMore(true);
                            comment_list.hasMore();
                        }else {
                            comment_list.setLoadMore(false);
                            comment_list.noMore("-- end --");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // a reply that is no JSON: as when the network fails
                        ToastUtil.showToast(DetailActivity.this,R.string.net_error,Toast.LENGTH_SHORT);
                        // The error path stops the refresh indicator but leaves load-more as it
                        // was.
                        comment_list.setRefresh(false);
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //分享结果回调交给友盟处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRefresh() {
        // noteTime becomes the newest comment's time, or 0 when no comments are held, so the first
        // refresh of an empty post sends time 0.
        if (commonBaseData.getNotesize()!=0&&commonBaseData.getComment_list()!=null){
            noteTime = Long.parseLong(commonBaseData.getComment_list().get(0).getTime());
        }else {
            noteTime=0;
        }
        // The fetch runs two seconds later on the main thread and reads noteTime as it stands when
        // it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getShowComment_list(noteTime,"0");
            }
        },2000L);
    }

    @Override
    public boolean TouchEven(MotionEvent event) {
        // Returning false leaves every touch to the list's own handling.
        return false;
    }
    @Override
    public void onLoadMore() {
        // noteTime becomes the oldest comment's time; with no comments held, the value from the
        // last refresh or from onCreate is sent unchanged.
        if (commonBaseData.getNotesize()!=0&&commonBaseData.getComment_list()!=null){
            noteTime = Long.parseLong(commonBaseData.getComment_list().get(commonBaseData.getComment_list().size() - 1).getTime());
        }
        getShowComment_list(noteTime, "1");
    }
    /**
     * 统计第三方分享后的结果注意处理顺序，不同的平台的监听器不互相影响
     */
    private class YMShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
              // Each share result only shows a toast naming the platform; nothing is sent back to
              // the server.
              Toast.makeText(DetailActivity.this, share_media+" 分享成功啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
           Toast.makeText(DetailActivity.this, share_media+" 分享失败啦", Toast.LENGTH_SHORT).show();
            // The failure reason, when the share library supplies one, is written to the debug log
            // under the tag "throw".
            if (throwable != null) {
                Log.d("throw", "throw:" + throwable.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(DetailActivity.this, share_media+" 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    }
}
