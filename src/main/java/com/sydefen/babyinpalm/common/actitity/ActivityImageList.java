/*
 * Shows a list of images as full-screen pages in a ViewPager, with either a save button or a
 * delete button depending on the "delete" extra. onCreate reads the start position, the mode and
 * the image list from the intent or from saved state. initView then inflates one page per entry
 * and starts loading each page's scaled image. Full-size images are loaded lazily by initSubView:
 * for the starting page in onCreate, for neighbours as onPageScrolled reveals them, and for the
 * page that slides in after a delete. Each entry's loaded flag makes sure a page is set up once.
 * mImageList and mImageViewList are kept index-aligned, and on back press or deleting the only
 * image the remaining list is returned as the activity result.
 */
package com.sydefen.babyinpalm.common.actitity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.adapter.ImageListPageAdapter;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.util.ImageResUtils;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityImageList extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final static String TAG = "ActivityImageList";

    /**
     * Only one of the two buttons is active: delete in delete mode, save otherwise (see initView).
     */
    private ImageView deleteBtn = null;
    private TextView saveBtn;

    private ViewPager scrollViewPager = null;
    private ImageListPageAdapter mAdapter = null;
    private LayoutInflater mInflater;

    /**
     * Entry i of mImageList belongs to the page view at index i of mImageViewList, so every
     * removal has to hit both lists at the same index.
     */
    private List<ImageListData> mImageList;
    private List<View> mImageViewList = new ArrayList<>();
    /**
     * Index of the page on screen, kept current by onPageSelected and the delete handling;
     * onPageScrolled compares it with its own argument to tell the swipe direction.
     */
    private int position;
    private TextView textView = null;

    private boolean delete = false;
    /**
     * Display width in pixels, used as the maximum width of each full-size image view.
     */
    private double mwidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the page draw under the status bar; the version check then makes the bar
        // transparent, or hides it with full screen on older releases.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.image_list_layout);

        mwidth = getWindowManager().getDefaultDisplay().getWidth();

        mInflater = LayoutInflater.from(this);
        // A fresh start reads the caller's extras; a recreation reads what onSaveInstanceState
        // stored under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            position = intent.getIntExtra("position", 0);
            delete = intent.getBooleanExtra("delete", false);
            mImageList = (List<ImageListData>) intent.getSerializableExtra("imageList");
        } else {
            // recreated: the pages as they stood, each to load its full image again
            position = savedInstanceState.getInt("position", 0);
            delete = savedInstanceState.getBoolean("delete", false);
            mImageList = (List<ImageListData>) savedInstanceState.getSerializable("imageList");
            for (ImageListData imageListData : mImageList) {
                imageListData.setLoaded(false);
            }
        }
        // initView has to run first, because setCurrentItem and the page lookups below need the
        // adapter and the view list it builds.
        initView();


        scrollViewPager.setCurrentItem(position);
        ImageListData imageListData = mImageList.get(position);
        // The starting page gets its full image here rather than waiting for a scroll; if it is
        // already loaded, only the scaled placeholder is hidden.
        if (!imageListData.isLoaded()) {
            View view = mImageViewList.get(position);
            initSubView(view, imageListData);
            imageListData.setLoaded(true);
        } else {
            ImageView scaleImageView = (ImageView) mImageViewList.get(position).findViewById(R.id.scaleImageView);
            scaleImageView.setVisibility(View.INVISIBLE);
        }
        // The counter is one-based, e.g. position 2 of 5 images shows "3/5".
        textView.setText((position + 1) + "/" + mImageList.size());
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.textView);
        deleteBtn = (ImageView) findViewById(R.id.delete);
        saveBtn = (TextView) findViewById(R.id.save);
        if (!delete) {
            deleteBtn.setVisibility(View.INVISIBLE);
            saveBtn.setOnClickListener(this);
        } else {
            deleteBtn.setOnClickListener(this);
            saveBtn.setVisibility(View.INVISIBLE);
        }

        scrollViewPager = (ViewPager) findViewById(R.id.image_scrollViewpager);
        scrollViewPager.addOnPageChangeListener(this);

        // Emptied first so that building the pages again does not leave stale views ahead of the
        // new ones.
        mImageViewList.clear();

        for (int i = 0; i < mImageList.size(); i++) {
            View view = mInflater.inflate(R.layout.list_image_item, null);
            // Only the scaled version is requested up front; the full image waits until the page
            // is about to be seen.
            initSubScaleView(view, mImageList.get(i));
            mImageViewList.add(view);
        }

        mAdapter = new ImageListPageAdapter(mImageViewList);
        scrollViewPager.setAdapter(mAdapter);

    }


    private void startActivityAndSendData() {
        Intent intent = new Intent(this, ActivityAddData.class);
        Bundle bundle = new Bundle();
        // The loaded flag describes views owned by this activity, so it is reset before the list
        // leaves, just as onCreate resets it after recreation.
        for (ImageListData imageListData : mImageList) {
            imageListData.setLoaded(false);
        }
        bundle.putSerializable("finalImageList", (Serializable) mImageList);
        intent.putExtras(bundle);
        // Only sets the result; the callers call finish themselves.
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putBoolean("delete", delete);
        // a copy: onDestroy clears this activity's list
        outState.putSerializable("imageList", new ArrayList<>(mImageList));
    }

    protected void onDestroy() {
        super.onDestroy();

        scrollViewPager = null;
        mAdapter = null;

        mImageList.clear();
        mImageList = null;
    }

    /*
    * Button 监听
    *
    * */
    public void onClick(View v) {
        // Three cases: deleting the only image, deleting the last of several, or deleting one with
        // images after it. For example, with 3 images at position 2, index 2 is removed, position
        // becomes 1 and the counter reads "2/2". At position 0, index 0 is removed, the next image
        // moves into index 0 and the counter reads "1/2".
        if (v.getId() == R.id.delete) {
            /** 最后一个图片删除以后 */
            if (position == mImageList.size() - 1) {
                /** 判断集合的长度 如果是最后一个 那么就退出此Activity */
                if (position == 0) {

                    // Deleting the only image ends the viewer: the result is set, both lists are
                    // emptied and the activity finishes.
                    startActivityAndSendData();

                    mImageList.clear();
                    mImageViewList.clear();

                    finish();
                }
                /** 如果大于1 */
                else {
                    mImageList.remove(position);
                    mImageViewList.remove(position);
                    // position follows to the new last page, which may still need its full image
                    position--;

                    // Lets the adapter pick up the shortened view list.
                    mAdapter.notifyDataSetChanged();

                    // After the decrement the list size equals position + 1, so size/size is the
                    // one-based counter.
                    textView.setText((mImageList.size()) + "/" + (mImageList.size()));
                    ImageListData imageListData = mImageList.get(position);
                    if (!imageListData.isLoaded()) {
                        initSubView(mImageViewList.get(position), imageListData);
                        imageListData.setLoaded(true);
                    }
                }
            } else {
                mImageList.remove(position);
                mImageViewList.remove(position);

                mAdapter.notifyDataSetChanged();
                textView.setText((position + 1) + "/" + mImageList.size());
                // The image that followed the deleted one now sits at position, so its full image
                // is loaded if needed; otherwise only its placeholder is hidden.
                ImageListData imageListData = mImageList.get(position);
                if (!imageListData.isLoaded()) {
                    View view = mImageViewList.get(position);
                    initSubView(view, imageListData);
                    imageListData.setLoaded(true);
                } else {
                    ImageView scaleImageView = (ImageView) mImageViewList.get(position).findViewById(R.id.scaleImageView);
                    scaleImageView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (v.getId() == R.id.save) {
            if (mImageList.get(position) != null) {
                // The save works from the bitmap already shown in this page's full-size view, not
                // from the URL.
                saveImage(mImageViewList.get(position));
            }
        }
    }

    /**
     * 保存图片
     */
    private void saveImage(View view) {

        ImageView viewImg = (ImageView) view.findViewById(R.id.imageView);
        viewImg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

        // Taken from the image loader's in-memory cache for this view.
        Bitmap bitmap = BabyInPalmApplication.getImageLoader().getImageFromMemoryByImageView(viewImg);

        File appDir = new File(BabyInPalmApplication.getImageDir());
        appDir.mkdirs();
        // Named by the current time in milliseconds, so each save creates a new file.
        File file = new File(appDir, System.currentTimeMillis() + ".jpg");

        FileOutputStream fileOS = null;
        try {
            fileOS = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);

            ToastUtil.showToast(this, "文件成功保存到 /BabyInPalm/ ！", Toast.LENGTH_SHORT);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "文件保存失败！", Toast.LENGTH_SHORT);
        } finally {
            if (fileOS != null) {
                try {
                    fileOS.flush();
                    fileOS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.toString());
                values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

    }

    /*
    * ViewPager Change 监听。
    *
    * */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the left page of the pair on screen, plus an offset from 0 to 1. If
        // that page is the current one, the user is swiping forward, and once 10% of the next page
        // shows its full image loads. Otherwise the user is moving back onto that left page. For
        // example, swiping back from page 3 gives position 2 with offset 0.85, which is at most
        // 0.9, so page 2 loads.
        if (this.position == position) {
            if (positionOffset >= 0.1) {
                ImageListData imageListData = mImageList.get(position + 1);
                if (!imageListData.isLoaded()) {
                    View view = mImageViewList.get(position + 1);
                    initSubView(view, imageListData);
                    imageListData.setLoaded(true);
                }
            }
        } else {
            if (positionOffset <= 0.9) {
                ImageListData imageListData = mImageList.get(position);
                if (!imageListData.isLoaded()) {
                    View view = mImageViewList.get(position);
                    initSubView(view, imageListData);
                    imageListData.setLoaded(true);
                }
            }
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fires when a page settles; the field takes the new index and the counter is refreshed.
     */
    public void onPageSelected(int position) {
        LogUtil.e(TAG, position + ": selected");
        this.position = position;
        textView.setText((position + 1) + "/" + mImageList.size());
    }

    public void onBackPressed() {
        // Back returns the current, possibly shortened, list to the caller before closing.
        startActivityAndSendData();
        finish();
    }

    /**
     * Loads the scaled image (url_scale) into the placeholder view, but only when the full URL is
     * http or https; an empty or local URL leaves the placeholder blank. The choice is made on
     * url, not on url_scale.
     */
    private void initSubScaleView(View view, ImageListData imageListData) {
        ImageView scaleImageView = (ImageView) view.findViewById(R.id.scaleImageView);

        String url = imageListData.getUrl();
        String url_scale = imageListData.getUrl_scale();


        if (url.isEmpty()) {
            return;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            scaleImageView.refreshDrawableState();
            scaleImageView.setTag(url_scale);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(scaleImageView, url_scale);
            Log.d(TAG, scaleImageView.getWidth() + ":" + scaleImageView.getHeight());
        }
    }


    /**
     * Turns a page's PhotoView into the full-size viewer. Zoom is enabled up to 2.5x and a tap
     * closes the activity. The image is then loaded from the network for http(s) URLs, or from a
     * local path otherwise.
     */
    private void initSubView(View view, ImageListData imageListData) {
        PhotoView imageView = (PhotoView) view.findViewById(R.id.imageView);
        final ImageView scaleImageView = (ImageView) view.findViewById(R.id.scaleImageView);
        imageView.enable();
        imageView.setMaxScale(2.5f);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = imageListData.getUrl();

        imageView.setMaxWidth((int) mwidth);


        // Any layout change of the full-size view hides the scaled placeholder. The listener is
        // attached before the empty-URL return, so it applies even when no image is loaded.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scaleImageView.setVisibility(View.INVISIBLE);
            }
        });

        if (url.isEmpty()) {
            return;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            imageView.refreshDrawableState();
            // The tag records the URL being loaded into this view, next to the asynchronous load
            // request.
            imageView.setTag(url);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(imageView, url);
        } else {
            try {
                imageView.refreshDrawableState();
                // A local path is decoded with 640 and 480 as the size arguments, then rotated by
                // the degree that ImageResUtils.getBitmapDegree returns for the same path.
                imageView.setImageBitmap(ImageResUtils.rotateBitmapByDegree(ImageResUtils.getImageByUrl(url, 640, 480), ImageResUtils.getBitmapDegree(url)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
