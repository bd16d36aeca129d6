/*
 * Edits one school-view section: the user types up to 200 characters, attaches images from the
 * camera or a multi-select gallery, and saves. mImageList backs the grid, and its last element is
 * always an "add" tile, so the grid click handler, onActivityResult and the upload task all treat
 * size minus one as the image count. Saving starts AddDataAsync on a background thread. The task
 * splits the list into remote URLs kept from the existing part and local files it scales into a
 * cache folder, then sends both through EditSchoolViewDao. On success it returns the content and
 * the joined URL string to the caller as the activity result.
 */
package com.sydefen.babyinpalm.schoolview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.ActivityDataList;
import com.sydefen.babyinpalm.common.actitity.ActivityImageList;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.actitity.MultiSelectImageActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.adapter.AllImageAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.BottomPopView;
import com.sydefen.babyinpalm.common.component.ideaView.CountEditTextWithoutEmoji;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.listener.PopUpListener;
import com.sydefen.babyinpalm.common.util.ImageResUtils;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.schoolview.dao.EditSchoolViewDao;
import com.sydefen.babyinpalm.schoolview.entity.SchoolViewPart;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ActivityAddSchoolViewPart extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityAddData";
    private LinearLayout globalLayout = null;
    private GridView imageGridView = null;
    private final int IMAGE_MAX_SIZE = 6;
    // 选择图片操作跳转码
    private final int LOCAL = 1;// 本地图库
    private final int CAMERA = 2;// 立即拍照
    /**
     * Request code for the image viewer that can delete images; its result rebuilds the list.
     */
    private final int REFRESH = 3;//刷新
    /**
     * Path of the file the camera was asked to write; it is kept in saved state because this
     * activity can be recreated while the camera app is in front.
     */
    private String imagePath;
    private AllImageAdapter mAdapter = null;
    /**
     * Grid contents: any images first, then the add tile (resId only, no url) as the final
     * element.
     */
    private List<ImageListData> mImageList = new ArrayList<ImageListData>();

    private UsualHeaderLayout headerLayout = null;
    private CountEditTextWithoutEmoji editText = null;
    /**
     * The upload in flight; a new save cancels and replaces it, and onDestroy cancels it.
     */
    private AddDataAsync addDataAsync = null;
    private int type;
    private int code = -1;
    private SchoolViewPart part;
    /**
     * Public so the static upload task can reach it through its weak reference to this activity.
     */
    public WaitingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The iOS emoji provider is installed before the layout is inflated below.
        EmojiManager.install(new IosEmojiProvider());
        // type, code and part are read from the intent only when there is no saved state, else
        // from the saved state with the camera's imagePath. type selects the title (1 to 7), code 2
        // means editing an existing part, and any code other than 1 expects a "part" extra.
        if (savedInstanceState == null) {
            type = getIntent().getIntExtra("type", -1);
            code = getIntent().getIntExtra("requestCode", -1);
            if (code != 1) {
                part = (SchoolViewPart) getIntent().getSerializableExtra("part");
            }
        } else {
            type = savedInstanceState.getInt("type", -1);
            code = savedInstanceState.getInt("code", -1);
            part = (SchoolViewPart) savedInstanceState.getSerializable("part");
            imagePath = savedInstanceState.getString("imagePath");
        }
        setContentView(R.layout.edit_base_item);
        initView();
    }

    /**
     * Must run after onCreate has set type, code and part, since the title and the prefilled
     * content depend on them.
     */
    private void initView() {
        editText = (CountEditTextWithoutEmoji) findViewById(R.id.edittext);
        editText.setTEXT_MAX_SIZE(200);
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.getBackView().setOnClickListener(this);
        headerLayout.getEdit2View().setOnClickListener(this);
        headerLayout.setEdit2Text("保存");
        imageGridView = (GridView) findViewById(R.id.imageGridView);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllImageAdapter adapter = (AllImageAdapter) parent.getAdapter();
                // The last grid position is the add tile; tapping any other position opens the
                // viewer on that image.
                if (position == adapter.getCount() - 1) {
                    // A count of 7 is six images plus the tile, the upload limit.
                    if (mAdapter.getCount() == 7) {
                        ToastUtil.showToast(ActivityAddSchoolViewPart.this, "最多只能上传六张图片!", Toast.LENGTH_SHORT);
                    } else {
                        BottomPopView bottomPopView = new BottomPopView(ActivityAddSchoolViewPart.this, globalLayout) {
                            @Override
                            public void onTopButtonClick() {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 　　指定输出
                                File file = new File(BabyInPalmApplication.getImageDir(), System.currentTimeMillis() + ".jpg");
                                imagePath = file.getAbsolutePath();
                                if (Build.VERSION.SDK_INT < 23) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                } else {
                                    Uri uri = FileProvider.getUriForFile(ActivityAddSchoolViewPart.this.getBaseContext(),
                                            "com.sydefen.babyinpalm.fileprovider", file);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                }
                                startActivityForResult(intent, CAMERA);
                                dismiss();
                            }

                            @Override
                            public void onBottomButtonClick() {
                                Intent intent = new Intent(ActivityAddSchoolViewPart.this, MultiSelectImageActivity.class);
                                // Remaining slots are 7 minus the list size, which equals 6 minus
                                // the image count; for example, two images plus the tile give size
                                // 3, so 4 more can be picked.
                                intent.putExtra("selectNum", 7 - mImageList.size());
                                startActivityForResult(intent, LOCAL);
                                dismiss();
                            }
                        };
                        bottomPopView.setTopText("拍照");
                        bottomPopView.setBottomText("选择图片");
                        bottomPopView.show();
                    }
                } else {
                    // A copy without the trailing tile is passed, so the viewer sees only real
                    // images; because images come first, the clicked position indexes the same
                    // image in it.
                    List<ImageListData> mList = new ArrayList<>();
                    mList.addAll(mImageList);
                    mList.remove(mList.size() - 1);
                    Intent intent = new Intent(ActivityAddSchoolViewPart.this, ActivityImageList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imageList", (Serializable) mList);
                    bundle.putInt("position", position);
                    bundle.putBoolean("delete", true);
                    bundle.putBoolean("save", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REFRESH);
                }
            }
        });
        globalLayout = (LinearLayout) findViewById(R.id.global_layout);
        // The tile is added while the list is empty; every later insertion goes before it, so it
        // stays last.
        ImageListData listData = new ImageListData();
        listData.setResId(R.mipmap.add);
        mImageList.add(listData);
        mAdapter = new AllImageAdapter(this, mImageList, new PopUpListener() {
            @Override
            public void popUp() {

            }
        });
        imageGridView.setAdapter(mAdapter);
        switch (type) {
            case 1:
                headerLayout.setTitle(R.string.school_view_introduction);
                break;
            case 2:
                headerLayout.setTitle(R.string.school_view_enviroment);
                break;
            case 3:
                headerLayout.setTitle(R.string.school_view_idea);
                break;
            case 4:
                headerLayout.setTitle(R.string.school_view_resource);
                break;
            case 5:
                headerLayout.setTitle(R.string.school_view_education);
                break;
            case 6:
                headerLayout.setTitle(R.string.school_view_other);
                break;
            case 7:
                headerLayout.setTitle(R.string.school_view_connect);
                break;
        }
        // Edit mode requires a non-null part. Each existing URL becomes an entry marked not
        // loaded, with the same string as url and scaled url, and all are inserted at index 0 so
        // they precede the tile.
        if (code == 2) {
            if (part.urls != null && part.urls.size() != 0) {
                List<ImageListData> tempList = new ArrayList<>();
                for (int i = 0; i < part.urls.size(); i++) {
                    String temp = part.urls.get(i);
                    ImageListData data = new ImageListData();
                    data.setLoaded(false);
                    data.setUrl(temp);
                    data.setUrl_scale(temp);
                    tempList.add(data);
                }
                mImageList.addAll(0, tempList);
                mAdapter.notifyDataSetChanged();
            } else {
                LogUtil.e(TAG, "part urls is null or empty");
            }
            editText.setText(part.content);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putInt("code", code);
        outState.putSerializable("part", part);
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task means AsyncTask will not call its onPostExecute, so it does not
        // touch the dialog of a destroyed activity.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.stopAnimate();
        }
        if (addDataAsync != null) {
            addDataAsync.cancel(true);
            addDataAsync = null;
        }
        dialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled camera, leaves the list unchanged.
        if (resultCode == RESULT_OK) { // 如果返回码是可以用的
            switch (requestCode) {
                case LOCAL:
                    List<String> imageUrlList = (List<String>) data.getSerializableExtra("selectImageList");
                    if (imageUrlList != null && imageUrlList.size() > 0) {
                        List<ImageListData> tempImageList = new ArrayList<>();
                        for (String url : imageUrlList) {
                            ImageListData imageLData = new ImageListData();
                            imageLData.setUrl(url);
                            tempImageList.add(imageLData);
                        }
                        // New images go at the last grid position, just before the tile; for
                        // example, with two images plus the tile (count 3) they start at index 2.
                        mImageList.addAll(mAdapter.getCount() - 1, tempImageList);
                        LogUtil.e(TAG, mImageList.toString());
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case CAMERA:
                    String url;
                    // When imagePath is set, the camera wrote the full photo there, and a
                    // media-scan broadcast adds it to the gallery. Otherwise the bitmap in the
                    // "data" extra is inserted into MediaStore and resolved to a file path.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        url = imagePath;
                        // 保存到相册
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(imagePath))));
                    } else {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        url = ImageResUtils.getRealFilePath(this, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null)));
                    }
                    ImageListData imageLData = new ImageListData();
                    imageLData.setUrl(url);
                    mImageList.add(mAdapter.getCount() - 1, imageLData);
                    mAdapter.notifyDataSetChanged();
                    break;
                case REFRESH:
                    // The viewer returns the images that remain. The list is rebuilt only when
                    // their count differs from the current image count (size minus one), that is,
                    // when some were deleted. The tile is added first and the images are then
                    // inserted at 0, so the tile ends up last.
                    List<ImageListData> finalImageLDatas = (List<ImageListData>) data.getSerializableExtra("finalImageList");
                    if (finalImageLDatas.size() != mImageList.size() - 1) {
                        mImageList.clear();
                        ImageListData tempImageLData = new ImageListData();
                        tempImageLData.setResId(R.mipmap.add);
                        mImageList.add(tempImageLData);
                        mImageList.addAll(0, finalImageLDatas);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_u:
                onBackPressed();
                finish();
                break;
            case R.id.edit_2_u:
                sumitFormData();
                break;
        }
    }

    /**
     * Blank text after trimming shows a toast and sends nothing. Otherwise the dialog is shown and
     * type is mapped to the section title sent as the name. A type outside 1 to 7 leaves the title
     * null.
     */
    private void sumitFormData() {
        String text = editText.getText().trim();
        if (text.isEmpty()) {
            ToastUtil.showToast(this, "必须添加内容", Toast.LENGTH_SHORT);
        } else {
            if (dialog == null) {
                dialog = new WaitingDialog(this, R.style.DialogStyle);
            }
            dialog.setText(R.string.uploading);
            dialog.show();
            dialog.startAnimate();
            String title = null;
            switch (type) {
                case 1:
                    title = "幼儿园简介";
                    break;
                case 2:
                    title = "校园环境";
                    break;
                case 3:
                    title = "办学理念";
                    break;
                case 4:
                    title = "师资力量";
                    break;
                case 5:
                    title = "特色教育";
                    break;
                case 6:
                    title = "其他";
                    break;
                case 7:
                    title = "位置地图联系";
                    break;
            }
            // Only one upload runs at a time; an earlier one is cancelled before the new task
            // starts.
            if (addDataAsync != null) {
                addDataAsync.cancel(true);
                addDataAsync = null;
            }
            // The task holds the same list object rather than a copy, and each save runs on a
            // newly created cached thread pool.
            addDataAsync = new AddDataAsync(this, mImageList);
            addDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), title, text, type);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static and holding only a weak reference, so a pending upload does not keep the activity
     * alive. It produces the string resource id of the outcome for onPostExecute.
     */
    static class AddDataAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ActivityAddSchoolViewPart> weakActivity;
        private String name;
        private String content;
        private List<File> files = new ArrayList<>();
        /**
         * Remote URLs of the existing part to keep, joined with ';'; it stays empty when there are
         * none.
         */
        private String oldUrl = "";
        private List<ImageListData> imageListDataList;

        public AddDataAsync(ActivityAddSchoolViewPart activity, List<ImageListData> imageListDataList) {
            weakActivity = new WeakReference<ActivityAddSchoolViewPart>(activity);
            this.imageListDataList = imageListDataList;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            scaleImageAndSave();
            name = (String) params[0];
            content = (String) params[1];
            try {
                int code = EditSchoolViewDao.getInstance().addSchoolView(name, content, oldUrl, files);
                switch (code) {
                    case 0:
                        return R.string.upload_success;
                    case -1:
                        // Code -1 triggers a login with the stored phone and password. Login -1 or
                        // -2 is reported directly. Any other login result retries the same upload
                        // once, and a second -1 then becomes account_exception.
                        int loginCode = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        if (loginCode == -1) {
                            return R.string.login_error;
                        } else if (loginCode == -2) {
                            return R.string.server_error;
                        } else {
                            switch (EditSchoolViewDao.getInstance().addSchoolView(name, content, oldUrl, files)) {
                                case 0:
                                    return R.string.upload_success;
                                case -1:
                                    return R.string.account_exception;//账号异常
                                case -2:
                                    return R.string.server_error;//服务器异常
                                case -3:
                                case -4:
                                    return R.string.fileName_empty;//图片名字问题
                                case -5:
                                case -6:
                                    return R.string.saveImage_fail;//相片保存失败
                            }
                        }
                        break;
                    case -2:
                        return R.string.server_error;
                    case -3:
                    case -4:
                        return R.string.fileName_empty;
                    case -5:
                    case -6:
                        return R.string.saveImage_fail;
                }
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 修剪保存图片
        private void scaleImageAndSave() {
            if (imageListDataList.size() == 1) {
                oldUrl = "";
            } else {
                List<ImageListData> tempImageList = new ArrayList<>();
                // If the activity has been collected, neither remote URLs nor local images are
                // gathered, so oldUrl stays as it was and no files are sent.
                if (weakActivity.get() != null) {
                    StringBuffer urlBuffer = new StringBuffer();
                    for (int i = 0; i < imageListDataList.size() - 1; i++) {
                        ImageListData imageListData = imageListDataList.get(i);
                        // The "http" prefix also covers "https". A remote URL is kept only if it
                        // equals one of part.urls, and each match appends it once followed by ';'.
                        if (imageListData.getUrl().startsWith("http") || imageListData.getUrl().startsWith("https")) {
                            for (String tempUrl : weakActivity.get().part.urls) {
                                if (tempUrl.equals(imageListData.getUrl())) {
                                    urlBuffer.append(tempUrl);
                                    urlBuffer.append(";");
                                }
                            }
                        } else {
                            tempImageList.add(imageListData);
                        }
                    }
                    if (urlBuffer.length() != 0) {
                        // Drops the trailing separator, for example "a;b;" becomes "a;b".
                        oldUrl = urlBuffer.substring(0, urlBuffer.length() - 1);
                    }
                }
                String tempDir = getTempDir();
                files.clear();
                // Each local image is scaled with bounds 640 and 480, passing the degree value
                // read from the image, into image_temp/scale_image_<i>.jpg. Names depend only on
                // the index, so every upload reuses the same names.
                for (int i = 0; i < tempImageList.size(); i++) {
                    ImageListData imageListData = tempImageList.get(i);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(tempDir);
                    buffer.append("/");
                    buffer.append("scale_image_");
                    buffer.append(i);
                    buffer.append(".jpg");
                    File file = ImageResUtils.scaleBitmapAuto(imageListData.getUrl(), buffer.toString(), 640, 480, ImageResUtils.getBitmapDegree(imageListData.getUrl()));
                    files.add(file);
                }
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            weakActivity.get().dialog.dismiss();
            weakActivity.get().dialog.stopAnimate();
            ToastUtil.showToast(weakActivity.get(), integer.intValue(), Toast.LENGTH_SHORT);
            if (integer.intValue() == R.string.account_exception || integer.intValue() == R.string.login_error) {
                Intent intent = new Intent(weakActivity.get(), ActivityLogin.class);
                weakActivity.get().startActivity(intent);
            }
            // On success the caller gets type, content and url. url combines oldUrl with the DAO's
            // url using ';': for example, "a;b" and "c" give "a;b;c", an empty oldUrl gives the
            // new part alone, and an empty new part gives oldUrl alone.
            if (integer.intValue() == R.string.upload_success) {
                Intent intent = new Intent(weakActivity.get(), ActivityDataList.class);
                intent.putExtra("type", weakActivity.get().type);
                intent.putExtra("content", content);
                String newUrl = EditSchoolViewDao.getInstance().url;
                String finalUrl;
                if (oldUrl == null || oldUrl.equals("")) {
                    finalUrl = newUrl;
                } else {
                    if (newUrl.equals("")) {
                        finalUrl = oldUrl;
                    } else {
                        finalUrl = oldUrl + ";" + newUrl;
                    }
                }
                intent.putExtra("url", finalUrl);
                weakActivity.get().setResult(RESULT_OK, intent);
                weakActivity.get().finish();
            }
            // The list and activity references are released once the result has been delivered.
            imageListDataList = null;
            weakActivity.clear();
            weakActivity = null;
        }

        private String getTempDir() {
            // Check if media is mounted or storage is built-in, if so, try and use external cache dir
            // otherwise use internal cache dir
            final File cacheDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable() ? BabyInPalmApplication.getContext().getExternalCacheDir() : BabyInPalmApplication.getContext().getCacheDir();
            // A fixed image_temp subfolder of the chosen cache dir, created only when missing.
            File tempFile = new File(cacheDir, "image_temp");
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            return tempFile.getAbsolutePath();
        }
    }
}
