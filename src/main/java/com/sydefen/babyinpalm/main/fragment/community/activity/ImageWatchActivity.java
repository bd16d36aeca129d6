/*
 * Shows a set of pictures full screen, one per page, and lets the user save or share the one under
 * the finger. The caller passes an IntCircle under the extra "imageinfo"; its url string is split
 * on ";" into picture addresses, and the pager adapter builds a zoomable PhotoView page for each
 * address, loading it through the app's image loader. One progress bar is shared by all pages: it
 * is shown whenever a page is built and hidden once a picture is set. A tap closes the screen, and
 * a long press offers download or share. The TabLayout is tied to the pager and draws one dot per
 * page.
 */
package com.sydefen.babyinpalm.main.fragment.community.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageWatchActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager watch_viewpager;
    private TabLayout tab;
    private RelativeLayout watch_layout;
    private ProgressBar image_watch_pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw under it. API 21 and up also gets a
        // transparent status bar colour, while older systems hide the bar with the fullscreen flag
        // instead.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.image_watch_layout);
        // initView must run first, because initData and the adapter use watch_viewpager and
        // image_watch_pb.
        initView();
        initData();
    }

    private void initData() {
        // The extra must be present: with no "imageinfo" extra, imageinfo is null and getUrl
        // throws. For example, "a.jpg;b.jpg" gives two pages, and a trailing ";" adds no page,
        // since split drops trailing empty strings.
        final IntCircle imageinfo = (IntCircle) getIntent().getSerializableExtra("imageinfo");
        final String []images=imageinfo.getUrl().split(";");
        watch_viewpager.addOnPageChangeListener(this);
        watch_viewpager.setAdapter(new PagerAdapter() {
            private int pos;
            private AlertDialog.Builder builder;

            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The spinner is one view for the whole pager, so building any page, including a
                // neighbour the pager creates in advance, shows it again.
                image_watch_pb.setVisibility(View.VISIBLE);
                pos=position;
                // The subclass hooks the point where the loader hands over the picture, so the
                // spinner can be hidden at that moment.
                final PhotoView pview = new PhotoView(ImageWatchActivity.this) {
                    @Override
                    public void setImageDrawable(Drawable drawable) {
                        super.setImageDrawable(drawable);
                        // The loader sets the picture once it has come, usually after the check
                        // posted below has run: the spinner goes then.
                        if (drawable != null) {
                            image_watch_pb.setVisibility(View.GONE);
                        }
                    }
                };
                pview.enable();
                if (position == 0) {
                    // saveImage later asks the loader for the cached bitmap by this same view, so
                    // the view tagged with its address is what links a page to its image.
                    pview.setTag(images[position]);
                    BabyInPalmApplication.getImageLoader().loadNetworkImage(pview, images[position]);
                } else {
                        pview.setTag(images[position]);
                        BabyInPalmApplication.getImageLoader().loadNetworkImage(pview, images[position]);
                }
                // The queued check runs once the view's message queue reaches it. It covers a
                // picture that is already in place by then, besides the override above.
                pview.post(new Runnable() {
                        @Override
                        public void run() {
                            if(pview.getDrawable()!=null){
                                image_watch_pb.setVisibility(View.GONE);
                            }
                        }
                    });

                pview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A single tap anywhere on the picture leaves the viewer.
                        onBackPressed();
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire
                // and close the screen.
                pview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        builder=new AlertDialog.Builder(ImageWatchActivity.this);
                        // The item index picks the action: 0 saves the picture, 1 opens the share
                        // board.
                        builder.setItems(new CharSequence[]{"下载图片","分享图片"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case 0://下载
                                                // v is the long-pressed page view, so the save uses
                                                // the bitmap cached for that page.
                                                saveImage((PhotoView) v);
                                                break;
                                            case 1://分享
                                                ShareBoardConfig sbc=new ShareBoardConfig();
                                                sbc.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                                                // The share carries the picture's network address,
                                                // not the cached bitmap. The board offers only the
                                                // five listed targets (QQ, Qzone, WeChat chat,
                                                // moments and favourites) and reports the outcome
                                                // through YMShareListener.
                                                UMImage image = new UMImage(ImageWatchActivity.this,images[position]);
                                                ShareAction mshareaction=new ShareAction(ImageWatchActivity.this)
                                                        .withMedia(image)
                                                        .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,
                                                                SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                                                        .setCallback(new YMShareListener());
                                                mshareaction.open(sbc);
                                                break;
                                        }
                                    }
                        }).show();
                        return true;
                    }
                });
                // FIT_CENTER scales the whole picture to fit inside the page, keeping its aspect
                // ratio.
                pview.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The same view is added and returned, so isViewFromObject can match by identity
                // and destroyItem can remove it.
                container.addView(pview);

                return pview;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Every title is a dot, so the tab strip acts as a page indicator rather than
                // showing labels.
                return "●";
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Each outcome except the start is reported as a toast that begins with the platform
            // name, and errors also log their message under the tag "throw".
            class YMShareListener implements UMShareListener {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    Toast.makeText(ImageWatchActivity.this, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Toast.makeText(ImageWatchActivity.this, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
                    if (throwable != null) {
                        Log.d("throw", "throw:" + throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Toast.makeText(ImageWatchActivity.this, share_media + " 分享取消啦", Toast.LENGTH_SHORT).show();
                }
            }

            // Writes the bitmap already held in the loader's memory cache for this view, without
            // downloading it again. It is saved as a full-quality JPEG named by the current time
            // in milliseconds, in the app image directory, and is then made known to the gallery.
            private void saveImage(PhotoView imageView) {
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

                Bitmap bitmap= BabyInPalmApplication.getImageLoader().getImageFromMemoryByImageView(imageView);
                // Not loaded yet, or no longer in the memory cache: nothing to save.
                if (bitmap == null) {
                    ToastUtil.showToast(ImageWatchActivity.this,"文件保存失败！",Toast.LENGTH_SHORT);
                    return;
                }

                // Creates any missing folders on the path. When the directory already exists,
                // mkdirs returns false, and that result is not checked.
                new File(BabyInPalmApplication.getImageDir()).mkdirs();
                File imageFile = new File(BabyInPalmApplication.getImageDir() + "/" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fileStream = null;
                try {
                    fileStream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                    ToastUtil.showToast(ImageWatchActivity.this,"文件成功保存到 /BabyInPalm/ ！",Toast.LENGTH_SHORT);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ImageWatchActivity.this,"文件保存失败！",Toast.LENGTH_SHORT);
                }finally{
                    // Flushing and closing in finally releases the stream whether or not the write
                    // succeeded.
                    if(fileStream != null){
                        try {
                            fileStream.flush();
                            fileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // make the saved file visible in the gallery
                    if(Build.VERSION.SDK_INT < 24) {
                        // Below API 24 the file is announced with a scan broadcast carrying a file
                        // Uri. From 24 on, a MediaStore row with the file path is inserted
                        // instead.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(imageFile)));
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imageFile.toString());
                        values.put("description", "save image ---");
                        values.put("mime_type", "image/jpeg");
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            }
        });
    }

    private void initView() {
        // The tab strip is bound to the pager here, before initData sets the adapter. Its dots
        // come from the adapter's page titles.
        watch_viewpager = (ViewPager) findViewById(R.id.watch_viewpager);
        tab = (TabLayout) findViewById(R.id.tab);
        tab.setupWithViewPager(watch_viewpager);
        watch_layout = (RelativeLayout) findViewById(R.id.watch_layout);
        image_watch_pb = (ProgressBar) findViewById(R.id.image_watch_pb);
    }

    /**
     * The pager listener is registered in initData, but its three callbacks do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
