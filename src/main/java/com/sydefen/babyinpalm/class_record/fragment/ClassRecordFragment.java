/*
 * Shows a class schedule: a week-day tab strip over a RecyclerView of one class's records, plus a
 * popup list for switching classes. onCreateView builds the view once and starts GetClassRecord,
 * which loads ClassRecordDao.courses off the main thread; on success it fills the popup list and
 * calls swichClass(0). swichClass sets index, which both the list adapter and the StickyDecoration
 * callback read, and then scrolls to today's tab. Selecting a tab scrolls the list and restyles
 * the circle view that CriculeTabLayout2 made for it.
 */
package com.sydefen.babyinpalm.class_record.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.class_record.adapter.ClassLvAdapter;
import com.sydefen.babyinpalm.class_record.adapter.ClassRecordAdapter;
import com.sydefen.babyinpalm.class_record.dao.ClassRecordDao;
import com.sydefen.babyinpalm.class_record.entity.ClassRecord;
import com.sydefen.babyinpalm.class_record.entity.CourseRange;
import com.sydefen.babyinpalm.class_record.ideaView.CriculeTabLayout2;
import com.sydefen.babyinpalm.class_record.ideaView.StickyDecoration;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class ClassRecordFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private CriculeTabLayout2 cr_tablayout;
    private RecyclerView cr_recyclerview;
    private LinearLayout has_value, class_btn;
    private LinearLayoutManager llm;
    private TextView empty_view, cr_year, class_name;
    private View view;
    /**
     * The one instance handed out by getInstance; it is created on the first call and never reset
     * here.
     */
    private static ClassRecordFragment classRecordFragment = null;
    /**
     * Position in ClassRecordDao.courses of the class on show; it must be a valid index there
     * before the adapter or decoration reads records.
     */
    private int index = 0;
    private PopupWindow popupWindow;
    private ListView classLv;

    public static ClassRecordFragment getInstance() {
        if (classRecordFragment == null) {
            classRecordFragment = new ClassRecordFragment();
        }
        return classRecordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls and rebuilt only after onDestroyView clears
        // it, so the load below runs once per built view.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.activity_classrecord, null);
            initView();
            initPopuWindow();
            // initSetting needs the tab layout and RecyclerView found by initView. initData runs
            // last because its result fills classLv and calls swichClass.
            initSetting();
            initData();
        }

        return view;
    }

    private void initPopuWindow() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.popuwindow_list, null);
        classLv = (ListView) v.findViewById(R.id.popu_list);
        classLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popup rows follow the order of ClassRecordDao.courses, the list given to
                // ClassLvAdapter, so the row position is the class index.
                swichClass(position);
            }
        });
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the popup
        // focusable.
        popupWindow = new PopupWindow(v, -1, -2, true);
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.weixin_gray));
    }


    /**
     * Static and holding the fragment only through a WeakReference, so the running task keeps no
     * strong reference to it.
     */
    private static class GetClassRecord extends AsyncTask<String, Integer, Integer> {

        private WeakReference<ClassRecordFragment> mac;

        private GetClassRecord(ClassRecordFragment fragment) {
            mac = new WeakReference<>(fragment);
        }


        /**
         * Result codes: whatever ClassRecordDao.getClassRecord returns (0, 1 and -1 are handled in
         * onPostExecute), 2 on an IOException, 3 on a JSONException.
         */
        @Override
        protected Integer doInBackground(String... params) {
            try {
                return ClassRecordDao.getClassRecord();
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the message view stands in for the content.
            mac.get().empty_view.setVisibility(View.VISIBLE);
            mac.get().has_value.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A page left before the answer came has no context to show it in; it fetches again
            // when it is shown next.
            if (mac.get() == null || !mac.get().isAdded()) {
                return;
            }
            // Any other code changes nothing, so the message view stays shown with its earlier
            // text.
            switch (integer) {
                case 1:
                    mac.get().empty_view.setText("暂无课程安排");
                    break;
                case 2:
                    mac.get().empty_view.setText(R.string.net_error);
                    break;
                case 3:
                    mac.get().empty_view.setText(R.string.data_error);
                    break;
                case 0:
                    // A successful load with no classes is shown like code 1, and the content
                    // stays hidden.
                    if (ClassRecordDao.courses.size() == 0) {
                        mac.get().empty_view.setText("暂无课程安排");
                        return;
                    }
                    mac.get().empty_view.setText("获取成功");
                    mac.get().empty_view.setVisibility(View.GONE);
                    mac.get().has_value.setVisibility(View.VISIBLE);
                    mac.get().class_btn.setVisibility(View.VISIBLE);
                    // Fills the popup with the loaded classes, then shows the first one.
                    mac.get().classLv.setAdapter(new ClassLvAdapter(mac.get().getContext(), ClassRecordDao.courses));
                    mac.get().swichClass(0);
                    break;
                case -1:
                    mac.get().empty_view.setText("加载中请稍等.");
                    break;
            }
        }
    }

    private void initData() {

        // A fresh cached pool per call runs this load in parallel rather than queued behind other
        // AsyncTasks on the default serial executor.
        new GetClassRecord(this).executeOnExecutor(Executors.newCachedThreadPool());
    }


    private void initView() {
        cr_tablayout = (CriculeTabLayout2) view.findViewById(R.id.cr_tablayout);
        has_value = (LinearLayout) view.findViewById(R.id.has_value);
        empty_view = (TextView) view.findViewById(R.id.empty_view);
        cr_recyclerview = (RecyclerView) view.findViewById(R.id.cr_recyclerview);
        cr_year = (TextView) view.findViewById(R.id.cr_year);
        class_name = (TextView) view.findViewById(R.id.class_name);
        class_btn = (LinearLayout) view.findViewById(R.id.class_btn);
        class_btn.setOnClickListener(this);
    }


    /**
     * Places item n at the top of the list with no offset; callers pass a tab position, so tab i
     * lands on record i.
     */
    private void moveToPosition(int n) {
        llm.scrollToPositionWithOffset(n, 0);
    }

    private void initSetting() {
        cr_tablayout.addOnTabSelectedListener(this);

        llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        cr_recyclerview.setLayoutManager(llm);
        cr_recyclerview.addItemDecoration(new StickyDecoration(getContext(), new StickyDecoration.DecorationBack() {
            @Override
            public ClassRecord getGroundId(int pos) {
                // Reads through index on every call, so after swichClass the headers follow the
                // new class without a new decoration.
                return ClassRecordDao.courses.get(index).getClassRecords().get(pos);
            }
        }));
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Scrolls first, then fills the circle: the text CriculeTabLayout2 sets on today's tab
        // picks the orange fill, every other day blue.
        moveToPosition(tab.getPosition());
        View v = tab.getCustomView();
        if (v != null) {
            TextView tv = (TextView) v.findViewById(R.id.cut_tv);
            tv.setTextColor(getResources().getColor(R.color.white));
            if (tv.getText().toString().equals("今")) {
                tv.setBackground(getResources().getDrawable(R.drawable.circle_solide_orange));
            } else {
                tv.setBackground(getResources().getDrawable(R.drawable.circle_solide_blue));
            }

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Returns the tab to the outline look that CriculeTabLayout2.addTab gave it: orange for
        // today, black_200 text with a black outline for other days.
        View v = tab.getCustomView();
        if (v != null) {
            TextView tv = (TextView) v.findViewById(R.id.cut_tv);
            if (tv.getText().toString().equals("今")) {
                tv.setTextColor(getResources().getColor(R.color.orange));
                tv.setBackground(getResources().getDrawable(R.drawable.circle_stroke_orange));
            } else {
                tv.setTextColor(getResources().getColor(R.color.black_200));
                tv.setBackground(getResources().getDrawable(R.drawable.circle_stroke_black));
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void swichClass(int i) {
        index = i;
        CourseRange c = ClassRecordDao.courses.get(index);
        class_name.setText(c.getClassname());
        // A new adapter per switch, over the chosen class's records.
        cr_recyclerview.setAdapter(new ClassRecordAdapter(ClassRecordDao.courses.get(index).getClassRecords(), getContext()));
        // Jumps to today's record, since tab positions and record positions line up.
        moveToPosition(cr_tablayout.getTodayInt());
        TabLayout.Tab tab = cr_tablayout.getTabAt(cr_tablayout.getTodayInt());
        if (tab != null) {
            // When today's tab is not yet selected, selecting it runs onTabSelected, which scrolls
            // again and fills its circle.
            if (!tab.isSelected()) {
                tab.select();
            }
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        // getTypes() of 1 picks the first of the two term labels and any other value the second;
        // both go into the cr_year format string with the year.
        String year = String.format(getString(R.string.cr_year), c.getYear(),
                c.getTypes() == 1 ? "一" : "二");
        cr_year.setText(year);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_btn:
                // Opens the class list under the button; picking a row runs swichClass, which
                // closes it.
                popupWindow.showAsDropDown(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cached view makes the next onCreateView inflate and load again.
        view = null;
    }
}
