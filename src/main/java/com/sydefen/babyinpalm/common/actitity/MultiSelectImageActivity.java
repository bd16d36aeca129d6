/*
 * Shows the phone's pictures in a grid and lets the user tick up to selectNum of them, then hands
 * back their paths. loadImagePaths fills imagePaths once in onCreate, before the adapter is built.
 * The adapter reads imagePaths and selectImageList for every cell. Each tap edits selectImageList,
 * refreshes the header count and redraws the grid. The header's edit_2_u view ends the screen with
 * RESULT_OK and the paths; the back view leaves through onBackPressed without setting a result.
 */
package com.sydefen.babyinpalm.common.actitity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.util.ImageResUtils;
import com.sydefen.babyinpalm.common.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: the pictures of the phone (the media store, and the app's own picture folder), newest
 * first; up to "selectNum" of them are picked and handed back as a list of paths, "selectImageList".
 */
public class MultiSelectImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound on ticks, taken from the "selectNum" extra; it is 1 when the caller passes none.
     */
    private int selectNum;
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Ticked paths in tap order. It is an ArrayList because it goes into the result Intent as a
     * serializable extra under "selectImageList".
     */
    private ArrayList<String> selectImageList = new ArrayList<>();
    private UsualHeaderLayout headerLayout;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_select_image);
        selectNum = getIntent().getIntExtra("selectNum", 1);
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        headerLayout.getBackView().setOnClickListener(this);
        headerLayout.getEdit2View().setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.image_grid);
        loadImagePaths();
        mAdapter = new ImageAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the picture. A ticked path is unticked even when the limit is
                // reached; an unticked one is added only while below the limit. With selectNum 3
                // and three pictures ticked, tapping a fourth only shows the toast, and the header
                // stays at 3/3.
                String path = imagePaths.get(position);
                if (selectImageList.contains(path)) {
                    selectImageList.remove(path);
                } else if (selectImageList.size() >= selectNum) {
                    ToastUtil.showToast(MultiSelectImageActivity.this, "最多只能选择" + selectNum + "张图片", Toast.LENGTH_SHORT);
                } else {
                    selectImageList.add(path);
                }
                // Both calls run after every branch, the toast case included, so the count and the
                // check marks always follow the list.
                showTitle();
                mAdapter.notifyDataSetChanged();
            }
        });
        showTitle();
    }

    private void showTitle() {
        headerLayout.setTitle("选择图片");
        // The header button text carries the count; two of three ticked reads 完成(2/3).
        headerLayout.setEdit2Text("完成(" + selectImageList.size() + "/" + selectNum + ")");
    }

    private void loadImagePaths() {
        // Media store rows come first, ordered by DATE_MODIFIED with the newest first. Column 0 is
        // DATA, the only column asked for, which holds the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imagePaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Next comes the app's own folder. Only .jpg, .jpeg and .png names are kept, matched
        // through toLowerCase so IMG.JPG counts too. listFiles gives null when the folder is
        // missing, and then this whole step is skipped.
        File[] files = new File(BabyInPalmApplication.getImageDir()).listFiles();
        if (files != null) {
            List<File> own = new ArrayList<>();
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    own.add(file);
                }
            }
            java.util.Collections.sort(own, new java.util.Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so that the newest file sorts first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            // These paths go after all the media store paths, so the grid is newest first within
            // each source but not across both. A file the media store already listed is not added
            // twice.
            for (File file : own) {
                if (!imagePaths.contains(file.getAbsolutePath())) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_u:
                onBackPressed();
                break;
            case R.id.edit_2_u:
                Intent intent = new Intent();
                intent.putExtra("selectImageList", selectImageList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Cells are recycled through convertView. Each call decodes the picture at 200 by 200 through
     * ImageResUtils.getImageByUrl and leaves the cell blank if the file is gone.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiSelectImageActivity.this).inflate(R.layout.select_image_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.select_image);
            String path = imagePaths.get(position);
            try {
                image.setImageBitmap(ImageResUtils.getImageByUrl(path, 200, 200));
            } catch (FileNotFoundException e) {
                image.setImageDrawable(null);
            }
            // The check mark follows selectImageList, so the notifyDataSetChanged after each tap
            // is what refreshes it.
            convertView.findViewById(R.id.select_check).setVisibility(selectImageList.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
