/*
 * Lets a user show, add, edit and delete the seven sections of a school profile, then hands the
 * edited profile back to the screen that opened it. A SchoolView arrives in the intent or in saved
 * state and is unpacked into a fixed list of seven SchoolViewPart rows, where list position plus
 * one is the section's type code. The rows are packed back into a SchoolView on save, on back and
 * on state saving. The same type codes drive the popup of sections still to add, the request sent
 * to ActivityAddSchoolViewPart and the row updated when it replies. Deleting runs a background
 * task that uploads an empty section, logs in again once if the session is rejected, and on
 * success resets the row.
 */
package com.sydefen.babyinpalm.schoolview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.component.ideaView.recyclerview.DividerItemDecoration;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.login.activity.ActivityLogin;
import com.sydefen.babyinpalm.schoolview.dao.EditSchoolViewDao;
import com.sydefen.babyinpalm.schoolview.entity.SchoolView;
import com.sydefen.babyinpalm.schoolview.entity.SchoolViewPart;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

//编辑园信息
public class ActivitySchoolViewEdit extends BaseActivity implements OnClickListener {
    /**
     * Request codes for startActivityForResult; ADD and EDIT are also sent to
     * ActivityAddSchoolViewPart as the requestCode extra and pick the branch taken in
     * onActivityResult.
     */
    public static final int ADD = 1;
    public static final int EDIT = 2;
    public static final int DEL = 3;
    /**
     * Anchor view that the section popup is centred on.
     */
    private LinearLayout contentViewLayout;
    private TextView titleEdit;
    private UsualHeaderLayout headerLayout;
    private ImageView addBtn;
    private RecyclerView recycleView;

    //pop up menu
    private PopupWindow popupWindow;
    /**
     * Popup entries, one per type code; an entry is hidden while its section is shown in the list
     * and shown again after that section is deleted.
     */
    private TextView introductionBtn;
    private TextView environmentBtn;
    private TextView resourceBtn;
    private TextView ideaBtn;
    private TextView educationBtn;
    private TextView otherBtn;
    private TextView connectBtn;

    /**
     * The adapter holds this same list object, so changes made to the rows followed by
     * notifyDataSetChanged redraw the list.
     */
    private SchoolViewAdapter adapter;
    /**
     * Once initView runs, holds seven entries in type order; rows are hidden rather than removed,
     * so position type-1 keeps pointing at the right section.
     */
    private List<SchoolViewPart> schoolViewPart;
    /**
     * Public so the static DeleteDataAsync can dismiss it through its weak reference; it is
     * created on the first delete and then reused.
     */
    public WaitingDialog dialog;
    /**
     * Last SchoolView received or rebuilt; its link is carried into every packed copy.
     */
    private SchoolView schoolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_school_view_all_layout);
        Intent intent = getIntent();
        // A recreated activity restores the copy packed by onSaveInstanceState, so edits made
        // before recreation are kept instead of reverting to the intent's original.
        if (savedInstanceState != null) {
            schoolView = (SchoolView) savedInstanceState.getSerializable("school_view");
        } else {
            schoolView = (SchoolView) intent.getSerializableExtra("school_view");
        }
        // The popup must be built first: initView unpacks the SchoolView, which calls editMemu to
        // hide popup buttons, and those buttons exist only after initPopupWindow.
        initPopupWindow();
        initView();
        initData();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current rows, not the incoming SchoolView, packed by the same rules as a save.
        outState.putSerializable("school_view", transFromSchoolViewPart(schoolViewPart));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup and any wait dialog still showing so no window outlives the
        // activity, and empties the row list the adapter shares.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        schoolViewPart.clear();
        schoolViewPart = null;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.stopAnimate();
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private void initData() {
    }

    private void initView() {
        contentViewLayout = (LinearLayout) findViewById(R.id.content_view);
        titleEdit = (TextView) findViewById(R.id.title_edit);
        // The title comes from the logged-in user's school, so LoginDao.user must be set before
        // this screen opens.
        titleEdit.setText(LoginDao.user.getSchool().getName());
        headerLayout = (UsualHeaderLayout) findViewById(R.id.header);
        // The second header action is labelled as save; it and the back arrow both route to
        // onBackPressed through onClick.
        headerLayout.getEdit2View().setText("保存");
        headerLayout.getEdit2View().setOnClickListener(this);
        headerLayout.getBackView().setOnClickListener(this);
        headerLayout.setTitle(R.string.school_view);

        addBtn = (ImageView) findViewById(R.id.add);
        addBtn.setOnClickListener(this);

        recycleView = (RecyclerView) findViewById(R.id.recyclerView);
        //竖直方向的线性布局
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(manager);
        //动画效果
        recycleView.setItemAnimator(new DefaultItemAnimator());
        //设置分割线
        recycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        // Builds the seven rows and hides the popup entries of sections that already have content.
        schoolViewPart = transFromSchoolView(schoolView);
        adapter = new SchoolViewAdapter(schoolViewPart, this);
        recycleView.setAdapter(adapter);

    }


    @Override
    public void onBackPressed() {
        // Back and save both end here: the rows are packed into a new SchoolView and returned
        // under final_school_view with RESULT_OK, so both ways out hand back the edits.
        Intent intent = new Intent(this, ActivitySchoolViewScan.class);
        Bundle bundle = new Bundle();
        schoolView = transFromSchoolViewPart(schoolViewPart);
        bundle.putSerializable("final_school_view", schoolView);
        intent.putExtras(bundle);

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Packs rows back by list position: 0 introduction, 1 environment, 2 idea, 3 resource, 4
     * education, 5 other, 6 connect. Only visible rows are copied, so a hidden section's fields
     * keep whatever a new SchoolView starts with.
     */
    private SchoolView transFromSchoolViewPart(List<SchoolViewPart> schoolViewPart) {
        SchoolView tempSchoolView = new SchoolView();
        // The link is not edited on this screen; it is copied from the current SchoolView only
        // when it is non-null and non-empty.
        if (schoolView != null && schoolView.link != null && !schoolView.link.equals("")) {
            tempSchoolView.link = schoolView.link;
        }
        for (int i = 0; i < schoolViewPart.size(); i++) {
            SchoolViewPart part = schoolViewPart.get(i);

            if (part.visible) {
                switch (i) {
                    case 0:
                        tempSchoolView.introduction = part.content;
                        tempSchoolView.introduction_url = trans2Str(part.urls);
                        break;
                    case 1:
                        tempSchoolView.environment = part.content;
                        tempSchoolView.environment_url = trans2Str(part.urls);
                        break;
                    case 2:
                        tempSchoolView.idea = part.content;
                        tempSchoolView.idea_url = trans2Str(part.urls);
                        break;
                    case 3:
                        tempSchoolView.resource = part.content;
                        tempSchoolView.resource_url = trans2Str(part.urls);
                        break;
                    case 4:
                        tempSchoolView.education = part.content;
                        tempSchoolView.education_url = trans2Str(part.urls);
                        break;
                    case 5:
                        tempSchoolView.other = part.content;
                        tempSchoolView.other_url = trans2Str(part.urls);
                        break;
                    case 6:
                        tempSchoolView.connect = part.content;
                        tempSchoolView.connect_url = trans2Str(part.urls);
                        break;
                }
            }
        }
        return tempSchoolView;
    }

    /**
     * Joins image URLs with semicolons, the inverse of the split in transFromSchoolView. For
     * [a.jpg, b.jpg] the buffer becomes a.jpg;b.jpg; and dropping the last character gives
     * a.jpg;b.jpg. A null or empty list gives an empty string.
     */
    private String trans2Str(List<String> urls) {
        String s;
        if (urls == null || urls.size() == 0) {
            s = "";
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < urls.size(); i++) {
                buffer.append(urls.get(i));
                buffer.append(";");
            }
            s = buffer.substring(0, buffer.length() - 1);
        }
        return s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD:
                    // The editor must return the type code 1 to 7 it was started with; the row is
                    // found at position type-1.
                    int type = data.getIntExtra("type", -1);
                    SchoolViewPart part = schoolViewPart.get(type - 1);
                    part.visible = true;
                    part.content = data.getStringExtra("content");
                    String urls = data.getStringExtra("url");
                    // The url extra must be present. When adding, an empty string leaves any
                    // earlier urls on the row; a non-empty one is split on semicolons, so a;b
                    // becomes [a, b].
                    if (!urls.equals("")) {
                        part.urls = Arrays.asList(urls.split(";"));
                    }

                    adapter.notifyDataSetChanged();
                    // The added section leaves the popup, so it cannot be added twice.
                    editMemu(type, false);
                    break;
                case EDIT:
                    type = data.getIntExtra("type", -1);
                    part = schoolViewPart.get(type - 1);
                    part.content = data.getStringExtra("content");
                    urls = data.getStringExtra("url");
                    // Unlike ADD, an edit that returns an empty url string clears the row's urls.
                    if (!urls.equals("")) {
                        part.urls = Arrays.asList(urls.split(";"));
                    } else
                        part.urls = null;

                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Unpacks a SchoolView, which may be null, into seven rows in type order, each with its name
     * and type code. When a section's text is non-null the row also gets the content, the split
     * URLs and visible set, and its popup entry is hidden. A null field means the section is
     * absent, while an empty string still counts as present.
     */
    private List<SchoolViewPart> transFromSchoolView(SchoolView schoolView) {
        List<SchoolViewPart> parts = new ArrayList<SchoolViewPart>();
        SchoolViewPart part = new SchoolViewPart();
        part.name = "幼儿园简介";
        part.index = 1;
        part.visible = false;
        if (schoolView != null && schoolView.introduction != null) {
            part.content = schoolView.introduction;
            if (schoolView.introduction_url != null && !schoolView.introduction_url.equals("")) {
                // Arrays.asList gives a fixed-size list backed by the split array.
                part.urls = Arrays.asList(schoolView.introduction_url.split(";"));
            }
            part.visible = true;
            editMemu(1, false);
        }
        parts.add(part);

        part = new SchoolViewPart();
        part.name = "校园环境";
        part.index = 2;
        part.visible = false;
        if (schoolView != null && schoolView.environment != null) {
            part.content = schoolView.environment;
            if (schoolView.environment_url != null && !schoolView.environment_url.equals("")) {
                part.urls = Arrays.asList(schoolView.environment_url.split(";"));
            }
            part.visible = true;
            editMemu(2, false);
        }
        parts.add(part);

        part = new SchoolViewPart();
        part.name = "办学理念";
        part.index = 3;
        part.visible = false;
        if (schoolView != null && schoolView.idea != null) {
            part.content = schoolView.idea;
            if (schoolView.idea_url != null && !schoolView.idea_url.equals("")) {
                part.urls = Arrays.asList(schoolView.idea_url.split(";"));
            }
            part.visible = true;
            editMemu(3, false);
        }
        parts.add(part);

        part = new SchoolViewPart();
        part.name = "师资力量";
        part.index = 4;
        part.visible = false;
        if (schoolView != null && schoolView.resource != null) {
            part.content = schoolView.resource;
            if (schoolView.resource_url != null && !schoolView.resource_url.equals("")) {
                part.urls = Arrays.asList(schoolView.resource_url.split(";"));
            }
            part.visible = true;
            editMemu(4, false);
        }
        parts.add(part);

        part = new SchoolViewPart();
        part.name = "特色教育";
        part.index = 5;
        part.visible = false;
        if (schoolView != null && schoolView.education != null) {
            part.content = schoolView.education;
            if (schoolView.education_url != null && !schoolView.education_url.equals("")) {
                part.urls = Arrays.asList(schoolView.education_url.split(";"));
            }
            part.visible = true;
            editMemu(5, false);
        }
        parts.add(part);

        part = new SchoolViewPart();
        part.name = "其他";
        part.index = 6;
        // Unlike the first five rows, the last two do not set visible to false here and keep the
        // value a new SchoolViewPart starts with.
        if (schoolView != null && schoolView.other != null) {
            part.content = schoolView.other;
            if (schoolView.other_url != null && !schoolView.other_url.equals("")) {
                part.urls = Arrays.asList(schoolView.other_url.split(";"));
            }
            part.visible = true;
            editMemu(6, false);
        }
        parts.add(part);

        part = new SchoolViewPart();
        part.name = "位置地图联系";
        part.index = 7;
        if (schoolView != null && schoolView.connect != null) {
            part.content = schoolView.connect;
            if (schoolView.connect_url != null && !schoolView.connect_url.equals("")) {
                part.urls = Arrays.asList(schoolView.connect_url.split(";"));
            }
            part.visible = true;
            editMemu(7, false);
        }
        parts.add(part);
        return parts;

    }


    /**
     * Holds one row's title and its delete and edit icons.
     */
    class SchoolViewViewHolder extends ViewHolder {
        public TextView titleView;
        public ImageView delBtn;
        public ImageView editBtn;

        public SchoolViewViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            delBtn = (ImageView) itemView.findViewById(R.id.delete);
            editBtn = (ImageView) itemView.findViewById(R.id.edit);
        }

        /**
         * Hidden sections stay in the adapter but are collapsed: zero width and height plus GONE
         * leave no gap in the list, while showing restores wrap-content height and full width.
         * Both branches matter because holders are reused between rows.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                android.view.ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                android.view.ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                itemView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows one row per entry of the shared list, hidden ones included, so adapter positions match
     * type-1.
     */
    class SchoolViewAdapter extends RecyclerView.Adapter<SchoolViewViewHolder> {
        List<SchoolViewPart> schoolViewParts;
        Context context;

        public SchoolViewAdapter(List<SchoolViewPart> parts, Context context) {
            schoolViewParts = parts;
            this.context = context;
        }

        @Override
        public SchoolViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.edit_school_view_part_layout, parent, false);
            SchoolViewViewHolder holder = new SchoolViewViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(SchoolViewViewHolder holder, int position) {
            // Listeners are set again on each bind so a recycled holder acts on the part it now
            // shows, captured as final for the click handlers.
            final SchoolViewPart part = schoolViewParts.get(position);
            holder.setVisible(part.visible);
            holder.titleView.setText(part.name);
            holder.delBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // part.index is the type code 1 to 7; deletePart passes it on so the right row
                    // is reset after the upload.
                    deletePart(part.index, part);
                }
            });
            holder.editBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPart(part.index, part);
                }
            });
        }

        @Override
        public int getItemCount() {
            return schoolViewParts.size();
        }

    }

    /**
     * Opens the section editor empty for the given type code; its reply arrives in
     * onActivityResult under ADD.
     */
    public void addPart(int type) {
        Intent intent = new Intent(this, ActivityAddSchoolViewPart.class);
        intent.putExtra("type", type);
        intent.putExtra("requestCode", ADD);
        startActivityForResult(intent, ADD);
    }

    /**
     * Opens the editor with the current part serialized in the extras so its text and URLs can be
     * changed; the reply arrives under EDIT.
     */
    public void editPart(int type, SchoolViewPart part) {
        Intent intent = new Intent(this, ActivityAddSchoolViewPart.class);
        intent.putExtra("type", type);
        intent.putExtra("requestCode", EDIT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("part", part);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT);
    }

    @Override
    public void onClick(View v) {
        // Popup entries close the popup before starting the editor with the type code tied to each
        // button; these codes must agree with editMemu and with row positions.
        switch (v.getId()) {
            case R.id.back_u:
            case R.id.edit_2_u:
                onBackPressed();
                break;
            case R.id.add:
                showPopupWindow();
                break;
            case R.id.introduction_btn:
                hidePopupWindow();
                addPart(1);
                break;
            case R.id.environment_btn:
                hidePopupWindow();
                addPart(2);
                break;
            case R.id.idea_btn:
                hidePopupWindow();
                addPart(3);
                break;
            case R.id.resource_btn:
                hidePopupWindow();
                addPart(4);
                break;
            case R.id.education_btn:
                hidePopupWindow();
                addPart(5);
                break;
            case R.id.other_btn:
                hidePopupWindow();
                addPart(6);
                break;
            case R.id.connect_btn:
                hidePopupWindow();
                addPart(7);
                break;
        }
    }


    /**
     * Builds the menu only once. Width and height of MATCH_PARENT make the popup cover the screen.
     * Passing true makes it focusable.
     */
    private void initPopupWindow() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.school_view_part_menu_layout, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Returning false lets every touch go on to the popup's normal handling.
            popupWindow.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));

            introductionBtn = (TextView) contentView.findViewById(R.id.introduction_btn);
            environmentBtn = (TextView) contentView.findViewById(R.id.environment_btn);
            resourceBtn = (TextView) contentView.findViewById(R.id.resource_btn);
            ideaBtn = (TextView) contentView.findViewById(R.id.idea_btn);
            educationBtn = (TextView) contentView.findViewById(R.id.education_btn);
            otherBtn = (TextView) contentView.findViewById(R.id.other_btn);
            connectBtn = (TextView) contentView.findViewById(R.id.connect_btn);

            introductionBtn.setOnClickListener(this);
            environmentBtn.setOnClickListener(this);
            resourceBtn.setOnClickListener(this);
            ideaBtn.setOnClickListener(this);
            educationBtn.setOnClickListener(this);
            otherBtn.setOnClickListener(this);
            connectBtn.setOnClickListener(this);
        }
    }


    /**
     * Popup buttons exist only after initPopupWindow, which onCreate runs first.
     */
    private void showPopupWindow() {
        popupWindow.showAtLocation(contentViewLayout, Gravity.CENTER, 0, 0);
    }

    private void hidePopupWindow() {
        popupWindow.dismiss();
    }

    /**
     * @param visible 编辑菜单某项是否可见
     */
    private void editMemu(int type, boolean visible) {
        // Type codes match the ones addPart is given: 3 is the idea button and 4 the resource
        // button, in row order; any other code changes nothing.
        switch (type) {
            case 1:
                introductionBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 2:
                environmentBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 3:
                ideaBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 4:
                resourceBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 5:
                educationBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 6:
                otherBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case 7:
                connectBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Shows the wait dialog, then uploads the emptied section off the main thread. Each call
     * builds a new cached thread pool for its task. The order of arguments, name then index, must
     * match the casts in doInBackground.
     */
    private void deletePart(int index, SchoolViewPart part) {
        if (dialog == null) {
            dialog = new WaitingDialog(this, R.style.DialogStyle);
            dialog.setText(R.string.waiting);
        }
        dialog.show();
        dialog.startAnimate();
        new DeleteDataAsync(this).executeOnExecutor(Executors.newCachedThreadPool(), part.name, index);
    }

    /**
     * Static with a weak reference, so a pending upload does not keep a closed activity alive. The
     * result is a string resource id used for the toast.
     */
    static class DeleteDataAsync extends AsyncTask<Object, Integer, Integer> {
        private String name;
        int type;
        private WeakReference<ActivitySchoolViewEdit> weakActivity;

        public DeleteDataAsync(ActivitySchoolViewEdit activity) {
            weakActivity = new WeakReference<ActivitySchoolViewEdit>(activity);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            name = (String) params[0];
            // Kept in a field so onPostExecute knows which row to reset.
            type = (Integer) params[1];
            try {
                // saving the part with empty content removes it on the server
                int code = EditSchoolViewDao.getInstance().addSchoolView(name, "", "", null);
                // Each server code maps to a message id; only -1 leads to a second login and a
                // retry.
                switch (code) {
                    case 0:
                        return R.string.upload_success;
                    case -1:
                        // The stored phone and password are used to log in again. A login code of
                        // -1 or -2 ends with an error, and any other value retries the upload
                        // once, where -1 then means the account itself is rejected.
                        int loginCode = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                        if (loginCode == -1) {
                            return R.string.login_error;
                        } else if (loginCode == -2) {
                            return R.string.server_error;
                        } else {
                            code = EditSchoolViewDao.getInstance().addSchoolView(name, "", "", null);
                            switch (code) {
                                case 0:
                                    return R.string.upload_success;
                                case -1:
                                    return R.string.account_exception;
                                case -2:
                                    return R.string.server_error;
                                case -3:
                                case -4:
                                    return R.string.fileName_empty;
                                case -5:
                                case -6:
                                    return R.string.saveImage_fail;

                            }
                        }
                        // A retry code outside the listed ones leaves the switch and falls through
                        // to the final return of 0.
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

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A screen that is gone or destroyed has no dialog or rows left to update.
            if (weakActivity.get() == null || weakActivity.get().isDestroyed()) {
                return;
            }
            // Closes the dialog that deletePart opened.
            weakActivity.get().dialog.dismiss();
            weakActivity.get().dialog.stopAnimate();
            ToastUtil.showToast(weakActivity.get(), integer, Toast.LENGTH_SHORT);
            // A failed login, or an account rejected after logging in again, sends the user to the
            // login screen; the toast is shown first in every case.
            if (integer == R.string.account_exception || integer == R.string.login_error) {
                Intent intent = new Intent(weakActivity.get(), ActivityLogin.class);
                weakActivity.get().startActivity(intent);
            }
            // Only on success is the row reset: content emptied, urls cleared and the row hidden,
            // so a later save leaves the section out, and its popup entry shown again so it can be
            // added back. For type 2 that is row 1 and the environment button.
            if(integer == R.string.upload_success) {
                SchoolViewPart part = weakActivity.get().schoolViewPart.get(type-1);
                part.urls = null;
                part.content = "";
                part.visible = false;
                weakActivity.get().adapter.notifyDataSetChanged();
                weakActivity.get().editMemu(type,true);
            }
            // The reference is dropped because the task runs only once.
            weakActivity.clear();
            weakActivity = null;
        }
    }

}
