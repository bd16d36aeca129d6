/*
 * Lets a user write text, attach up to nine pictures and publish them to the board chosen by the
 * type extra. Visitors are turned away in onCreate. For class-bound types, GradeAsync loads the
 * classes and the picker marks Grade objects as chosen. Camera, gallery, viewer and topic screens
 * answer through onActivityResult, which edits mImageList in place. Publishing checks the input,
 * shows the shared waiting dialog and runs AddDataAsync. That task scales the pictures, posts
 * them, logs in again once on -1, and on success returns RESULT_OK to the caller.
 */
package com.sydefen.babyinpalm.common.actitity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.childinfo.dao.GetGradeDao;
import com.sydefen.babyinpalm.childinfo.entity.Grade;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.adapter.AllImageAdapter;
import com.sydefen.babyinpalm.common.component.ideaView.BottomPopView;
import com.sydefen.babyinpalm.common.component.ideaView.CountEditTextWithoutEmoji;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.AddDataDao;
import com.sydefen.babyinpalm.main.fragment.community.activity.SelectTopicActivity;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.listener.PopUpListener;
import com.sydefen.babyinpalm.common.util.ImageResUtils;
import com.sydefen.babyinpalm.common.util.ToastUtil;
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

/**
 * 发布: text and up to nine pictures for a board. type 0 notice, 1 eat, 2 class notice, 3 baby news,
 * 4 message board, 5 class record, 10 community (a topic is chosen). Class notices, class records and
 * baby news go to the classes chosen from GetGradeDao. A sent post answers RESULT_OK with "refresh".
 * The last entry of mImageList is always the "add" tile, and pictures go in front of it.
 */
public class ActivityAddData extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityAddData";
    /**
     * The limit on pictures. With the trailing "add" tile, the list and grid hold at most ten
     * entries.
     */
    private final int IMAGE_MAX_SIZE = 9;
    // 选择图片操作跳转码
    private final int LOCAL = 1;// 本地图库
    private final int CAMERA = 2;// 立即拍照
    private final int REFRESH = 3;//刷新
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int TOPIC = 4;//选择话题
    /**
     * Set by openCamera just before the camera starts and read back when the CAMERA result
     * arrives.
     */
    private String imagePath;
    private LinearLayout globalLayout = null;
    private GridView imageGridView = null;
    private AllImageAdapter mAdapter = null;
    private List<ImageListData> mImageList = new ArrayList<ImageListData>();
    private UsualHeaderLayout headerLayout = null;
    private CountEditTextWithoutEmoji editText = null;
    private TextView choiceView = null;
    /**
     * At most one upload runs at a time; a new publish cancels the earlier task first.
     */
    private AddDataAsync addDataAsync = null;
    private GradeAsync gradeAsync = null;
    private int type;
    /**
     * Null until a topic is picked. Its being non-null also makes AddDataAsync use the topic
     * endpoint call.
     */
    private String topicId = null;
    /**
     * Null until GradeAsync succeeds, and it stays null for any type other than 2, 3 or 5.
     * getGradeIds then returns null, and the class check in sumitFormData is skipped.
     */
    private List<Grade> grades = null;
    /**
     * Created on the first publish and reused afterwards; AddDataAsync's onPostExecute dismisses
     * it.
     */
    public WaitingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiManager.install(new IosEmojiProvider());
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_add_data);
        if (BabyInPalmApplication.getToken().isEmpty()) {
            // 游客不能发布, as the other ways in (BuloPageFragment, CommunityFragment) tell visitors
            ToastUtil.showToast(this, R.string.vistor_tp1, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        globalLayout = (LinearLayout) findViewById(R.id.global_layout);
        editText = (CountEditTextWithoutEmoji) findViewById(R.id.edittext);
        // Caps the text at 500 characters.
        editText.setTEXT_MAX_SIZE(500);
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.getBackView().setOnClickListener(this);
        headerLayout.getEdit2View().setOnClickListener(this);
        headerLayout.setEdit2Text("发布");
        choiceView = (TextView) findViewById(R.id.add_choice);
        choiceView.setOnClickListener(this);
        // The title depends on the board. Type 10 also relabels the choice row for picking a
        // topic.
        switch (type) {
            case 0:
                headerLayout.setTitle(R.string.notice);
                break;
            case 1:
                headerLayout.setTitle(R.string.eat);
                break;
            case 2:
                headerLayout.setTitle(R.string.class_notice_send);
                break;
            case 3:
                headerLayout.setTitle(R.string.baby_dynamic);
                break;
            case 4:
                headerLayout.setTitle(R.string.message_board);
                break;
            case 5:
                headerLayout.setTitle(R.string.class_record);
                break;
            case 10:
                headerLayout.setTitle("发布话题");
                choiceView.setText("选择话题");
                break;
            default:
                break;
        }
        // Class-bound boards load their classes at once, so the picker is ready when tapped. Type
        // 10 keeps the row for topics, and every other type hides it.
        if (type == 2 || type == 3 || type == 5) {
            choiceView.setText(R.string.add_choose_grade);
            gradeAsync = new GradeAsync(this);
            gradeAsync.executeOnExecutor(Executors.newCachedThreadPool());
        } else if (type != 10) {
            choiceView.setVisibility(View.GONE);
        }
        imageGridView = (GridView) findViewById(R.id.imageGridView);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllImageAdapter adapter = (AllImageAdapter) parent.getAdapter();
                // The last grid position is always the "add" tile.
                if (position == adapter.getCount() - 1) {
                    // A count of ten means nine pictures plus the tile, so nothing more may be
                    // added.
                    if (mAdapter.getCount() == IMAGE_MAX_SIZE + 1) {
                        ToastUtil.showToast(ActivityAddData.this, "最多只能上传九张图片!", Toast.LENGTH_SHORT);
                    } else {
                        BottomPopView bottomPopView = new BottomPopView(ActivityAddData.this, globalLayout) {
                            @Override
                            public void onTopButtonClick() {
                                openCamera();
                                dismiss();
                            }

                            @Override
                            public void onBottomButtonClick() {
                                Intent intent = new Intent(ActivityAddData.this, MultiSelectImageActivity.class);
                                // The picker may return as many as are left. For example, three
                                // pictures plus the tile make a size of 4, so 10 - 4 = 6.
                                intent.putExtra("selectNum", IMAGE_MAX_SIZE + 1 - mImageList.size());
                                startActivityForResult(intent, LOCAL);
                                dismiss();
                            }
                        };
                        bottomPopView.setTopText("拍照");
                        bottomPopView.setBottomText("选择图片");
                        bottomPopView.show();
                    }
                } else {
                    // The viewer gets a copy without the "add" tile, so the position is the same there.
                    List<ImageListData> mList = new ArrayList<>();
                    mList.addAll(mImageList);
                    mList.remove(mList.size() - 1);
                    Intent intent = new Intent(ActivityAddData.this, ActivityImageList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imageList", (Serializable) mList);
                    bundle.putInt("position", position);
                    // Lets the viewer delete pictures. What is left comes back under REFRESH as
                    // "finalImageList".
                    bundle.putBoolean("delete", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REFRESH);
                }
            }
        });
        // The tile is added before any picture. Every later insert goes at its index, so it stays
        // last.
        ImageListData listData = new ImageListData();
        listData.setResId(R.mipmap.add);
        mImageList.add(listData);
        mAdapter = new AllImageAdapter(this, mImageList, new PopUpListener() {
            @Override
            public void popUp() {

            }
        });
        imageGridView.setAdapter(mAdapter);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(BabyInPalmApplication.getImageDir());
        // Makes sure the directory exists. The current time in milliseconds names the photo file,
        // and its path is kept in imagePath.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        // Before Android M the camera gets a plain file Uri. From M on it gets a FileProvider
        // content Uri, whose authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.sydefen.babyinpalm.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, CAMERA);
    }

    /** The chosen classes as "id,id", or null while they are not loaded. */
    private String getGradeIds() {
        if (grades == null) {
            return null;
        }
        // For example, grades 1 and 3 chosen and 2 not gives "1,3". None chosen gives "", which
        // sumitFormData rejects.
        StringBuilder ids = new StringBuilder();
        for (Grade grade : grades) {
            if (grade.isSelected()) {
                ids.append(ids.length() == 0 ? "" : ",").append(grade.getId());
            }
        }
        return ids.toString();
    }

    private void showGrades() {
        // The chosen class names are joined with "、". With none chosen, the row falls back to the
        // choose-class prompt.
        StringBuilder names = new StringBuilder();
        for (Grade grade : grades) {
            if (grade.isSelected()) {
                names.append(names.length() == 0 ? "" : "、").append(grade.getName());
            }
        }
        choiceView.setText(names.length() == 0 ? getString(R.string.add_choose_grade) : "发送到：" + names);
    }

    private void chooseGrades() {
        // The classes are not loaded yet, or failed to load, so the user is asked to wait.
        if (grades == null) {
            ToastUtil.showToast(this, R.string.waiting, Toast.LENGTH_SHORT);
            return;
        }
        // Both arrays follow the order of grades, so the dialog's "which" indexes grades directly.
        String[] names = new String[grades.size()];
        boolean[] checked = new boolean[grades.size()];
        for (int i = 0; i < grades.size(); i++) {
            names[i] = grades.get(i).getName();
            checked[i] = grades.get(i).isSelected();
        }
        new AlertDialog.Builder(this).setTitle(R.string.add_choose_grade)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each tick changes the Grade object at once and relabels the row. The OK
                        // button only closes the dialog.
                        grades.get(which).setSelected(isChecked);
                        showGrades();
                    }
                }).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_u:
                // Goes through onBackPressed, the same path as the system back key.
                onBackPressed();
                break;
            case R.id.edit_2_u:
                sumitFormData();
                break;
            case R.id.add_choice:
                if (type == 10) {
                    Intent intent = new Intent(this, SelectTopicActivity.class);
                    startActivityForResult(intent, TOPIC);
                } else {
                    chooseGrades();
                }
                break;
            default:
                break;
        }
    }

    private void sumitFormData() {
        String text = editText.getText().trim();
        String gradeIds = getGradeIds();
        // A size of 1 means only the "add" tile, so there are no pictures. The checks run in
        // order: content, then topic, then classes. A null gradeIds passes the class check.
        if (text.isEmpty() && mImageList.size() == 1) {
            ToastUtil.showToast(this, "请输入内容或添加图片", Toast.LENGTH_SHORT);
        } else if (type == 10 && topicId == null) {
            ToastUtil.showToast(this, "请选择话题", Toast.LENGTH_SHORT);
        } else if (gradeIds != null && gradeIds.isEmpty()) {
            ToastUtil.showToast(this, "请选择班级", Toast.LENGTH_SHORT);
        } else {
            if (dialog == null) {
                dialog = new WaitingDialog(this, R.style.DialogStyle);
            }
            dialog.setText(R.string.add_uploading);
            dialog.show();
            dialog.startAnimate();
            // Cancels an upload still running before starting the new one.
            if (addDataAsync != null) {
                addDataAsync.cancel(true);
                addDataAsync = null;
            }
            addDataAsync = new AddDataAsync(this, mImageList);
            // The parameters are read by index in doInBackground as text, url, grade ids and topic
            // id, so this order must match there.
            addDataAsync.executeOnExecutor(Executors.newCachedThreadPool(), text, getUrl(type), gradeIds, topicId);
        }
    }

    /** The add endpoint of the board. */
    private static String getUrl(int type) {
        // Each board has its own add path. Class notices (2) and class records (5) share one path.
        StringBuffer url = new StringBuffer("http://203.0.113.10/yunschool");
        switch (type) {
            case 0:
                url.append("/app/notice/add");
                break;
            case 1:
                url.append("/app/eat/add");
                break;
            case 2:
            case 5:
                url.append("/app/classlist/add");
                break;
            case 3:
                url.append("/app/dynamic/add");
                break;
            case 4:
                url.append("/app/message_board/add");
                break;
            case 10:
                url.append("/app/community/add");
                break;
        }
        return url.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 equals RESULT_CANCELED, so the topic is handled here and not inside the
        // RESULT_OK switch.
        if (requestCode == TOPIC && data != null && data.getStringExtra("id") != null) {
            // SelectTopicActivity answers with result code 0 and the topic's "id" and "name".
            topicId = data.getStringExtra("id");
            choiceView.setText("话题：" + data.getStringExtra("name"));
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOCAL:
                    // The chosen paths go in at the tile's index, so the tile stays last.
                    List<String> imageUrlList = (List<String>) data.getSerializableExtra("selectImageList");
                    if (imageUrlList != null && imageUrlList.size() > 0) {
                        List<ImageListData> tempImageList = new ArrayList<>();
                        for (String url : imageUrlList) {
                            ImageListData imageLData = new ImageListData();
                            imageLData.setUrl(url);
                            tempImageList.add(imageLData);
                        }
                        mImageList.addAll(mAdapter.getCount() - 1, tempImageList);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case CAMERA:
                    String url;
                    // When imagePath is set, the camera wrote the full picture there, and the
                    // media scanner broadcast adds it to the gallery. Otherwise the thumbnail
                    // Bitmap from the "data" extra is inserted into MediaStore, and its file path
                    // is looked up.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        url = imagePath;
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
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
                    List<ImageListData> finalImageLDatas = (List<ImageListData>) data.getSerializableExtra("finalImageList");
                    // The viewer hands back the pictures that were not deleted; the "add" tile goes after them.
                    if (finalImageLDatas.size() != mImageList.size() - 1) {
                        mImageList.clear();
                        ImageListData tempImageLData = new ImageListData();
                        tempImageLData.setResId(R.mipmap.add);
                        // The tile is added first and the pictures are inserted at index 0, which
                        // leaves the tile last.
                        mImageList.add(tempImageLData);
                        mImageList.addAll(0, finalImageLDatas);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels both tasks. The tasks hold only weak references, so
        // they cannot bring this activity back.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.stopAnimate();
        }
        if (addDataAsync != null) {
            addDataAsync.cancel(true);
            addDataAsync = null;
        }
        if (gradeAsync != null) {
            gradeAsync.cancel(true);
            gradeAsync = null;
        }
        dialog = null;
    }

    /**
     * Loads the classes one may send to; all are chosen at first.
     */
    static class GradeAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ActivityAddData> weakActivity;

        GradeAsync(ActivityAddData activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                int code = GetGradeDao.getGrade();
                // Only one login retry. If the login does not return 0, code stays -1 and the task
                // reports server_error.
                if (code == -1 && LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword()) == 0) {
                    code = GetGradeDao.getGrade();
                }
                return code == 0 ? 0 : R.string.server_error;
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            ActivityAddData activity = weakActivity.get();
            if (activity == null) {
                return;
            }
            if (integer == 0) {
                // A new list is made, but the Grade objects in it are the ones in
                // GetGradeDao.gradeList, so toggling selected changes those objects too.
                activity.grades = new ArrayList<>(GetGradeDao.gradeList);
                activity.showGrades();
            } else {
                ToastUtil.showToast(activity, integer, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Scales the local pictures, then sends the text and pictures. The result is a string resource id
     * shown as a toast.
     */
    static class AddDataAsync extends AsyncTask<Object, Integer, Integer> {
        private WeakReference<ActivityAddData> weakActivity;
        private List<File> files = new ArrayList<>();
        private List<ImageListData> imageListDataList;

        AddDataAsync(ActivityAddData activity, List<ImageListData> imageListDataList) {
            weakActivity = new WeakReference<ActivityAddData>(activity);
            // Copies the list as it was at publish time, so later picture edits on screen do not
            // change this upload.
            this.imageListDataList = new ArrayList<>(imageListDataList);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Scaling runs on the background thread, before any request is made.
            scaleImageAndSave();
            String content = (String) params[0];
            String url = (String) params[1];
            String grades = (String) params[2];
            String topicId = (String) params[3];
            try {
                int code = send(content, url, grades, topicId);
                if (code == -1) {
                    // 登录失效: log in again once and send again.
                    int loginCode = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                    // A login -1 gives login_error and any other non-zero code gives server_error.
                    // Only a 0 leads to the second send.
                    if (loginCode == -1) {
                        return R.string.login_error;
                    } else if (loginCode != 0) {
                        return R.string.server_error;
                    }
                    code = send(content, url, grades, topicId);
                    if (code == -1) {
                        return R.string.account_exception;
                    }
                }
                // Success is reported as a string resource too; onPostExecute compares with
                // add_success to decide whether to close.
                return code == 0 ? R.string.add_success : R.string.server_error;
            } catch (IOException e) {
                return R.string.net_error;
            } catch (JSONException e) {
                return R.string.data_error;
            }
        }

        private int send(String content, String url, String grades, String topicId) throws IOException, JSONException {
            // A topic post goes through addOther and ignores grades. All other boards go through
            // add with the grade ids, which may be null.
            if (topicId != null) {
                return AddDataDao.addOther(content, url, files, topicId);
            }
            return AddDataDao.add(content, url, files, grades);
        }

        // 修剪保存图片: each local picture within 640x480, turned by its EXIF angle.
        private void scaleImageAndSave() {
            String tempDir = getTempDir();
            files.clear();
            // The loop stops before the last entry, which is the "add" tile. The temp files are
            // named by index, so each upload overwrites the previous scale_image_N.jpg. A picture
            // whose scaling returns null is left out of the upload.
            for (int i = 0; i < imageListDataList.size() - 1; i++) {
                ImageListData imageListData = imageListDataList.get(i);
                String path = tempDir + "/scale_image_" + i + ".jpg";
                File file = ImageResUtils.scaleBitmapAuto(imageListData.getUrl(), path, 640, 480, ImageResUtils.getBitmapDegree(imageListData.getUrl()));
                if (file != null) {
                    files.add(file);
                }
            }
        }

        private String getTempDir() {
            // Uses the external cache when storage is mounted or is not removable, and the app's
            // internal cache otherwise.
            final File cacheDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable() ? BabyInPalmApplication.getContext().getExternalCacheDir() : BabyInPalmApplication.getContext().getCacheDir();
            File tempFile = new File(cacheDir, "image_temp");
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            return tempFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            ActivityAddData activity = weakActivity.get();
            if (activity == null) {
                return;
            }
            activity.dialog.dismiss();
            activity.dialog.stopAnimate();
            ToastUtil.showToast(activity, integer.intValue(), Toast.LENGTH_SHORT);
            // Only on success is RESULT_OK with "refresh" returned and the screen closed. On any
            // error the user stays here with the text and pictures and can publish again.
            if (integer.intValue() == R.string.add_success) {
                Intent intent = new Intent();
                intent.putExtra("refresh", true);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
