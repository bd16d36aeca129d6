/*
 * Shows a week of baby recipes as swipeable day pages with round day tabs, and switches between
 * last, this and next week through a radio group. Checking a week button computes a year-week
 * number and starts a background load keyed by it. When the load reports success, the day list is
 * refilled from the DAO's map and the pager adapter and tabs are rebuilt; otherwise a status text
 * is shown in place of the pager. The view, the list and the running task are held on the single
 * instance, and the first check of the current-week button in onCreateView starts the first load.
 */
package com.sydefen.babyinpalm.babyrecipes.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.babyrecipes.adapter.RepiesAdapter;
import com.sydefen.babyinpalm.babyrecipes.dao.BabyRepiesDao;
import com.sydefen.babyinpalm.babyrecipes.entity.BabyRecipes;
import com.sydefen.babyinpalm.babyrecipes.ideaView.CriculeTabLayout;
import com.sydefen.babyinpalm.babyrecipes.util.BabyRecipesUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Kept as a static single instance by getInstance until it is destroyed with its activity, so the
 * inflated view and the loaded list live as long as that instance.
 */
public class BabyRecipesFragment extends Fragment implements TabLayout.OnTabSelectedListener, RadioGroup.OnCheckedChangeListener {
    private static BabyRecipesFragment babyRecipesFragment = null;
    private CriculeTabLayout br_tablayout;
    private ViewPager br_viewpager;
    private View view;
    /**
     * Days of the loaded week, in the order the DAO map holds them; null until the first
     * successful load, then cleared and refilled in place.
     */
    private List<BabyRecipes> babyRecipesList;
    private RadioGroup week_group;
    private TextView empty_view;
    private LinearLayout has_value;
    /**
     * Id of the last radio button that was handled, so checking the same id again is ignored; the
     * starting 0 lets the first check through.
     */
    private int checkweek = 0;
    /**
     * The most recent load, kept so that a later week change can cancel it.
     */
    private GetBabyRecipes getBabyRecipes;

    public BabyRecipesFragment() {
    }

    public static BabyRecipesFragment getInstance() {
        if (babyRecipesFragment == null) {
            babyRecipesFragment = new BabyRecipesFragment();
        }
        return babyRecipesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls, so setup and the first load
        // run only once per instance.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.activity_babyrecipes, null);
            initView();
            initSetting();
            // Checking the button fires onCheckedChanged, which starts the load, so initView must
            // have registered the listener before this line runs.
            week_group.check(R.id.localweek);//初始化，获取本周的宝宝食谱
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next activity gets a new instance, so this one's view and its activity can go.
        if (babyRecipesFragment == this) {
            babyRecipesFragment = null;
        }
    }

    private void initdate() {
        // With autoRefresh true, the tab strip rebuilds its tabs from the adapter's page titles
        // whenever the adapter is replaced. Each call after a successful load therefore
        // regenerates the tabs through CriculeTabLayout.addTab.
        br_tablayout.setupWithViewPager(br_viewpager, true);
        br_viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There are no pages until a list exists.
                return babyRecipesList != null ? babyRecipesList.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ListView itself, so identity decides the match and
                // destroyItem can remove it directly.
                return view == object;
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BabyRecipes br = babyRecipesList.get(position);
                // Each page is a ListView whose header shows the day's weekday and date, and whose
                // rows are that day's recipes from RepiesAdapter.
                ListView list = new ListView(getContext());
                list.setScrollBarSize(0);
                list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(list);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.header_babyrepies, null);
                TextView weekview = view.findViewById(R.id.babyrepies_week);
                TextView dateview = view.findViewById(R.id.babyrepies_date);
                weekview.setText(br.getWeeks());
                dateview.setText(br.getDate());
                list.addHeaderView(view);
                list.setAdapter(new RepiesAdapter(getContext(), br.getRepies()));
                return list;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                BabyRecipes br = babyRecipesList.get(position);
                // The title is 今 when the entry's date equals today formatted as yyyy-MM-dd, and
                // CriculeTabLayout and the tab listeners key the orange styling on it. Any other
                // day shows its weekday with the 星期 prefix removed, so 星期三 becomes 三.
                return (br.getDate().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) ? "今" : br.getWeeks().replaceAll("星期", "");
            }
        });
        // Only the first successful load jumps to the tab CriculeTabLayout recorded as today.
        // getTodayInt keeps its last value, 0 at start, if no tab was titled 今.
        if(first){
            br_viewpager.setCurrentItem(br_tablayout.getTodayInt(),true);
            first = false;
        }
    }

    private void initSetting() {
        //Tablayout
        br_tablayout.addOnTabSelectedListener(this);
    }


    private void initView() {
        br_tablayout = view.findViewById(R.id.br_tablayout);
        br_viewpager = view.findViewById(R.id.br_viewpager);
        week_group = view.findViewById(R.id.week_group);
        week_group.setOnCheckedChangeListener(this);
        empty_view = view.findViewById(R.id.empty_view);
        has_value = view.findViewById(R.id.has_value);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The custom view is the one CriculeTabLayout inflated for each tab; a selected tab gets
        // white text on a solid circle, orange for today and blue otherwise.
        TextView tv = tab.getCustomView().findViewById(R.id.cut_tv);
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.white));
            if (tv.getText().toString().equals("今")) {
                tv.setBackgroundResource(R.drawable.circle_solide_orange);
            } else {
                tv.setBackgroundResource(R.drawable.circle_solide_blue);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Unselecting restores the outlined look that CriculeTabLayout.addTab gives an unselected
        // tab, orange for today and black otherwise.
        TextView tv = tab.getCustomView().findViewById(R.id.cut_tv);
        if (tv != null) {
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

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkweek != checkedId) {
            // Last, this and next week map to the offsets -1, 0 and 1 for
            // BabyRecipesUtil.getYear_Week; any other id loads nothing but is still recorded.
            switch (checkedId) {
                case R.id.lastweek:
                    changeWeek(-1);
                    break;
                case R.id.localweek:
                    changeWeek(0);
                    break;
                case R.id.nextweek:
                    changeWeek(1);
                    break;
            }
            checkweek = checkedId;
        }
    }

    private void changeWeek(int d) {
        int weekInYear = BabyRecipesUtil.getYear_Week(d);
        // A new cached pool is used for each call, so loads do not queue behind other tasks on the
        // shared serial executor. The load of the week chosen before is cancelled, so it cannot
        // fill the list after this one.
        if (getBabyRecipes != null) {
            getBabyRecipes.cancel(false);
        }
        getBabyRecipes = new GetBabyRecipes(this, weekInYear);
        getBabyRecipes.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
    }

    /**
     * Cleared after the first successful load, so only that load jumps to today's tab.
     */
    private boolean first = true;

    /**
     * Loads one week through BabyRepiesDao off the main thread, then updates the fragment on the
     * main thread. It holds the fragment only weakly, so a pending load does not keep it alive.
     */
    private static class GetBabyRecipes extends AsyncTask<String, Integer, Integer> {
        private WeakReference<BabyRecipesFragment> mac;
        private String thisweek;

        GetBabyRecipes(BabyRecipesFragment fragment, int weekInYear) {
            mac = new WeakReference<BabyRecipesFragment>(fragment);
            // The week number as a string is the key into BabyRepiesDao.map, used both for the
            // loading check and for reading the results.
            thisweek = "" + weekInYear;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The DAO's own return code passes through unchanged. Its failures become 2 for I/O, 3
            // for JSON and 4 for date parsing, and onPostExecute turns these codes into messages.
            try {
                return BabyRepiesDao.getBabyRepies(thisweek);
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            } catch (ParseException e) {
                return 4;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The loading text replaces the pager only when the week has no map entry yet, so
                // a cached week keeps what is on screen until the result arrives. The catch gives
                // the same result when the map itself is null.
                if (BabyRepiesDao.map.get(thisweek) == null) {
                    mac.get().empty_view.setText("获取数据中...");
                    mac.get().empty_view.setVisibility(View.VISIBLE);
                    mac.get().has_value.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                mac.get().empty_view.setText("获取数据中...");
                mac.get().empty_view.setVisibility(View.VISIBLE);
                mac.get().has_value.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Code 0 copies the week's entries from the map into the existing list and rebuilds
            // the adapter and tabs. The list object is reused, and the adapter reads that field.
            if (integer == 0) {
                if (mac.get().babyRecipesList == null) {
                    mac.get().babyRecipesList = new ArrayList<>();
                } else {
                    mac.get().babyRecipesList.clear();
                }
                mac.get().babyRecipesList.addAll(BabyRepiesDao.map.get(thisweek));
                mac.get().initdate();
                mac.get().empty_view.setVisibility(View.GONE);
                mac.get().has_value.setVisibility(View.VISIBLE);
            } else if (integer == 1) {
                mac.get().empty_view.setText("食谱未安排");
            } else if (integer == 2) {
                mac.get().empty_view.setText(R.string.net_error);
            } else if (integer == 3) {
                mac.get().empty_view.setText(R.string.data_error);
            }else if (integer == 4) {
                mac.get().empty_view.setText("请稍等");
            }
        }
    }
}
