/*
 * Shows a five-tab pager of music lists, with a grid page per tab that is filled from a background
 * fetch the first time the tab is selected. onCreateView runs initView to find the TabLayout and
 * ViewPager, then initData to build the five lists and pages, wire the pager and start the first
 * tab's fetch. onPageSelected skips tabs whose loaded flag is set. Otherwise it shows the waiting
 * dialog, cancels the previous task and starts GetMusicDataAsync with the tab's type name. That
 * task's onPostExecute sets the flag on success, copies GetMusicDataDao.musicListDatas into the
 * tab's list and rebuilds its grid. onDestroyView cancels the task, releases views and lists and
 * clears the flags, so a recreated view fetches every tab again.
 */
package com.sydefen.babyinpalm.main.fragment.yuerpage.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.music.activity.MusicListDetailActivity;
import com.sydefen.babyinpalm.music.dao.GetMusicDataDao;
import com.sydefen.babyinpalm.music.entity.MusicListData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class MusicFragment extends Fragment implements ViewPager.OnPageChangeListener ,AdapterView.OnItemClickListener{

    /**
     * Shared instance handed out by getInstance, created on the first call and returned on every
     * later call.
     */
    private static MusicFragment fragment;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<View> viewList;
    private View numseryRhymesView;
    private View historyView;
    private View educationView;
    private View englishView;
    private View storyView;
    /**
     * Per-tab loaded flags. Only a successful fetch sets one, onPageSelected reads them to skip
     * refetching, and onDestroyView clears them all.
     */
    private boolean loadNumseryRhymes = false;
    private boolean loadHistory = false;
    private boolean loadStory = false;
    private boolean loadEducation = false;
    private boolean loadEnglish = false;
    /**
     * Per-tab item lists. The grid adapters hold these same list objects, so initPageView clears
     * and refills them in place rather than assigning new lists.
     */
    private List<MusicListData> numseryRhymesDatas;
    private List<MusicListData> historyDatas;
    private List<MusicListData> storyDatas;
    private List<MusicListData> englishDatas;
    private List<MusicListData> educationDatas;
    private WaitingDialog waitingDialog;
    private MusicPageAdapter musicPageAdapter;
    /**
     * Tab indices. They match the order pages are added to viewList and the order used by
     * getPageTitle and getTypeName, so index 2 is the story page in all three.
     */
    private final int NURSERY_RHYMES = 0;
    private final int HISTORY = 1;
    private final int STORY = 2;
    private final int EDUCATION = 3;
    private final int ENGLISH =4;
    /**
     * Selected tab index, -1 until initData sets it. onItemClick and getTypeName read it, and each
     * fetch task copies it when created.
     */
    private int musicClassfity = -1;

    public static MusicFragment getInstance() {
        if (fragment == null)
            fragment = new MusicFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container attaches the returned
        // view itself.
        View layoutView = inflater.inflate(R.layout.music_layout, container, false);
        // Must run before initData, which uses mTabLayout and mViewPager straight away.
        initView(layoutView);
        initData(inflater);
        return layoutView;
    }

    private void initData(LayoutInflater inflater) {
        numseryRhymesDatas = new ArrayList<>();
        historyDatas = new ArrayList<>();
        storyDatas = new ArrayList<>();
        educationDatas = new ArrayList<>();
        englishDatas = new ArrayList<>();
        // Each page is inflated without a parent. MusicPageAdapter adds it to the pager container
        // when the page is instantiated and removes it when the page is destroyed.
        numseryRhymesView = inflater.inflate(R.layout.music_fragment_grid_layout, null);
        historyView = inflater.inflate(R.layout.music_fragment_grid_layout, null);
        educationView = inflater.inflate(R.layout.music_fragment_grid_layout, null);
        englishView = inflater.inflate(R.layout.music_fragment_grid_layout, null);
        storyView = inflater.inflate(R.layout.music_fragment_grid_layout, null);

        // Insertion order fixes each page's pager position: rhymes 0, history 1, story 2,
        // education 3, English 4.
        viewList = new ArrayList<>();
        viewList.add(numseryRhymesView);
        viewList.add(historyView);
        viewList.add(storyView);
        viewList.add(educationView);
        viewList.add(englishView);
        musicClassfity = 0;

        waitingDialog = new WaitingDialog(getActivity(),R.style.DialogStyle);
        waitingDialog.setText(R.string.waiting);
        musicPageAdapter = new MusicPageAdapter(viewList);
        // The adapter is set before setupWithViewPager so the tabs are built from getPageTitle for
        // all five pages.
        mViewPager.setAdapter(musicPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        // Called directly so the first tab's fetch starts without depending on the listener firing
        // for the initial item.
        onPageSelected(0);

    }

    private void initView(View layoutView) {
        mTabLayout=(TabLayout) layoutView.findViewById(R.id.tabLayout);
        mViewPager=(ViewPager) layoutView.findViewById(R.id.viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the loaded check, because onItemClick and the fetch task made below read
        // it to pick the tab.
        musicClassfity = position;
        // A tab that has already loaded returns here, so it shows neither the dialog nor a new
        // fetch.
        switch (musicClassfity){
            case NURSERY_RHYMES:
                if(loadNumseryRhymes)
                    return;
                break;
            case HISTORY:
                if(loadHistory)
                    return;
                break;
            case STORY:
                if(loadStory)
                    return;
                break;
            case EDUCATION:
                if(loadEducation)
                    return;
                break;
            case ENGLISH:
                if(loadEnglish)
                    return;
                break;
            default:
                break;
        }
        // The dialog is rebuilt if it was released.
        if (waitingDialog == null)
            waitingDialog = new WaitingDialog(getActivity(), R.style.DialogStyle);
        waitingDialog.setText(R.string.waiting);
        waitingDialog.show();
        waitingDialog.startAnimate();
        // Cancelling keeps only the newest task. A cancelled AsyncTask does not reach
        // onPostExecute, so a superseded tab is neither filled nor flagged. For example, selecting
        // tab 1 and then quickly tab 2 leaves tab 1 unloaded, and selecting it again fetches anew.
        if (async != null)
            async.cancel(true);
        async = null;
        async = new GetMusicDataAsync(this);
        String typeName = getTypeName();
        // Each fetch runs on a freshly created cached thread pool. The type name arrives in
        // doInBackground as params[0].
        async.executeOnExecutor(Executors.newCachedThreadPool(), typeName);
    }

    /**
     * Maps the selected tab to the type name sent to the DAO. The names are the same strings as
     * the page titles, and an index outside 0 to 4 yields an empty string.
     */
    private String getTypeName() {
        String typeName = "";
        switch (musicClassfity){
            case NURSERY_RHYMES:
                typeName = "儿歌";
                break;
            case HISTORY:
                typeName = "国学";
                break;
            case STORY:
                typeName = "故事";
                break;
            case EDUCATION:
                typeName = "教育";
                break;
            case ENGLISH:
                typeName = "英语";
                break;
            default:
                break;
        }
        return typeName;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked grid position indexes the list of the currently selected tab, which is the
        // list behind the visible grid. For an index outside 0 to 4, data stays null.
        MusicListData data = null;
        switch (musicClassfity){
            case NURSERY_RHYMES:
                data = numseryRhymesDatas.get(position);
                break;
            case HISTORY:
                data = historyDatas.get(position);
                break;
            case STORY:
                data = storyDatas.get(position);
                break;
            case EDUCATION:
                data = educationDatas.get(position);
                break;
            case ENGLISH:
                data = englishDatas.get(position);
                break;
            default:
                break;
        }
        Intent intent = new Intent(getActivity(), MusicListDetailActivity.class);
        Bundle bundle = new Bundle();
        // The chosen item is passed to the detail activity as a Serializable under the key
        // "musics".
        bundle.putSerializable("musics",data);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Copies the fetched items into the tab's own list, then builds a fresh grid adapter over that
     * list. An unknown position changes nothing.
     */
    private void initPageView(int position,List<MusicListData> datas) {
        switch (position){
            case NURSERY_RHYMES:
                numseryRhymesDatas.clear();
                numseryRhymesDatas.addAll(datas);
                loadDataOnView(numseryRhymesView,numseryRhymesDatas);
                break;
            case HISTORY:
                historyDatas.clear();
                historyDatas.addAll(datas);
                loadDataOnView(historyView,historyDatas);
                break;
            case STORY:
                storyDatas.clear();
                storyDatas.addAll(datas);
                loadDataOnView(storyView,storyDatas);
                break;
            case EDUCATION:
                educationDatas.clear();
                educationDatas.addAll(datas);
                loadDataOnView(educationView,educationDatas);
                break;
            case ENGLISH:
                englishDatas.clear();
                englishDatas.addAll(datas);
                loadDataOnView(englishView,englishDatas);
                break;
            default:
                break;
        }
    }

    /**
     * A new adapter is made on every load, and this fragment becomes the click listener of every
     * grid.
     */
    private void loadDataOnView(View pageView, List<MusicListData> datas) {
        GridView gridView=(GridView)pageView.findViewById(R.id.music_list_gridview);
        MusicListGridAdapter musicListGridAdapter=new MusicListGridAdapter(getActivity(),datas);
        gridView.setAdapter(musicListGridAdapter);
        gridView.setOnItemClickListener(this);
        musicListGridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds eight items for the given tab, titled with i from 0 to 7, each with an empty url and
     * a fixed detail text. The empty url means getView loads no image for them.
     */
    private List<MusicListData> getMusicListData(int position) {
        List<MusicListData> datas = new ArrayList<>();
        for(int i = 0 ;i<8;i++) {
            MusicListData data = new MusicListData();
            switch (position){
                case NURSERY_RHYMES:
                    data.url = "";
                    data.title = "儿歌第"+i+"辑";
                    data.detail = "畅想儿歌";
                    break;
                case HISTORY:
                    data.url = "";
                    data.title = "国学第"+i+"辑";
                    data.detail = "品味国学";
                    break;
                case STORY:
                    data.url = "";
                    data.title = "故事第"+i+"辑";
                    data.detail = "畅读故事";
                    break;
                case EDUCATION:
                    data.url = "";
                    data.title = "教育第"+i+"辑";
                    data.detail = "品味";
                    break;
                case ENGLISH:
                    data.url = "";
                    data.title = "英语第"+i+"辑";
                    data.detail = "学习英语";
                    break;
                default:
                    break;
            }
            datas.add(data);
        }
        return datas;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected tab index is saved under the key "position".
        if(outState!=null){
            outState.putInt("position",musicClassfity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch still running would fill the lists and pages released below.
        if (async != null)
            async.cancel(true);
        // Views, dialog, lists and adapter are released here because the fragment object can
        // outlive its view.
        viewList.clear();
        viewList = null;
        mTabLayout = null;
        mViewPager = null;
        if(waitingDialog!=null) {
            // The dialog is hidden and its animation stopped only if it is still showing.
            if(waitingDialog.isShowing()){
                waitingDialog.hide();
                waitingDialog.stopAnimate();
            }
            waitingDialog = null;

        }
        numseryRhymesDatas.clear();
        historyDatas.clear();
        storyDatas.clear();
        englishDatas.clear();
        educationDatas.clear();
        numseryRhymesDatas = null;
        historyDatas = null;
        storyDatas = null;
        englishDatas = null;
        educationDatas = null;
        musicPageAdapter = null;
        // Clearing the flags makes the next view creation fetch every tab again.
        loadStory = false;
        loadEnglish = false;
        loadEducation = false;
        loadHistory = false;
        loadNumseryRhymes = false;
    }

    /**
     * Grid adapter over a tab's list. It keeps a reference to the passed list rather than a copy,
     * so refills by initPageView show up after notifyDataSetChanged.
     */
    private class MusicListGridAdapter extends BaseAdapter{
        private List<MusicListData> musicList;
        private Context mContext;
        // underline colours, cycled by item position
        private final int firstColor = Color.rgb(255,152,156);
        private final int secondColor = Color.rgb(180,202,0);
        private final int thirdColor = Color.rgb(0,178,178);
        private final int fourthColor = Color.rgb(232,162,255);
        MusicListGridAdapter(Context context, List<MusicListData> datas) {
            musicList = datas;
            mContext = context;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return musicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Item views are reused. A new view has its children looked up once and stored as a
            // ViewHolder tag, and a recycled view reads them back from the tag.
            ViewHolder viewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.music_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.musicImage);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.musicTitle);
                viewHolder.detailView = (TextView) convertView.findViewById(R.id.musicDetail);
                viewHolder.belowView = convertView.findViewById(R.id.belowLine);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MusicListData data = musicList.get(position);
            // An image is requested only for a non-empty url, and the url is set as the image
            // view's tag before the loader is called.
            if(!data.url.isEmpty()){
                viewHolder.imageView.setTag(data.url);
                BabyInPalmApplication.getImageLoader().loadNetworkImage(viewHolder.imageView,data.url);
            }
            viewHolder.titleView.setText(data.title);
            // The detail line is hidden when the text is null or empty, and shown with the text
            // otherwise.
            if(data.detail!=null&&!data.detail.equals("")) {
                viewHolder.detailView.setVisibility(View.VISIBLE);
                viewHolder.detailView.setText(data.detail);
            }else {
                viewHolder.detailView.setVisibility(View.GONE);
            }

            // The underline colour comes from position+1, testing divisibility by 4, then 3, then
            // 2. For positions 0 to 5 that gives first, second, third, fourth, first, third.
            // Position 5 gives 6, which is divisible by 3 and by 2, and since 3 is tested first
            // the result is third. Position 11 gives 12 and fourth.
            if((position+1)%4 == 0){
                viewHolder.belowView.setBackgroundColor(fourthColor);
            } else if((position+1)%3 == 0){
                viewHolder.belowView.setBackgroundColor(thirdColor);
            } else if((position+1)%2 == 0){
                viewHolder.belowView.setBackgroundColor(secondColor);
            } else {
                viewHolder.belowView.setBackgroundColor(firstColor);
            }
            return convertView;
        }
        class ViewHolder{
            public ImageView imageView;
            TextView titleView;
            TextView detailView;
            View belowView;
        }
    }
    /**
     * The only running fetch task. onPageSelected replaces it and onDestroyView cancels it.
     */
    private GetMusicDataAsync async;
    /**
     * A static nested class holding the fragment through a WeakReference, so the background work
     * keeps no strong reference to it.
     */
    private static class GetMusicDataAsync extends AsyncTask<String, Integer, Integer> {

        private WeakReference<MusicFragment> weakReference;
        // the tab whose type is fetched: the one selected when the task was made
        private int musicClassfity;

        /**
         * Copies the selected tab at creation, so later tab changes do not alter which page this
         * task fills.
         */
        GetMusicDataAsync(MusicFragment fragment) {
            weakReference = new WeakReference<>(fragment);
            musicClassfity = fragment.musicClassfity;
        }

        @Override
        protected Integer doInBackground(String... params) {
            String typeName = params[0];
            try {
                int result = GetMusicDataDao.getData(typeName);
                if (result == -1) {
                    result = LoginDao.login(LoginDao.user.getPhone(), LoginDao.user.getPassword());
                    switch (result) {
                        case -1:
                            return R.string.login_error;
                        case 0:
                            result = GetMusicDataDao.getData(typeName);
                            if (result == -2) {
                                return R.string.server_error;
                            } else if (result == -1) {
                                return R.string.account_exception;
                            } else if (result == 0) {
                                return 0;
                            }
                            return R.string.login_error;
                        case -2:
                            return R.string.server_error;
                    }
                }
                // For a first fetch other than -1, and for a login result outside the cases above,
                // only -2 is an error. Any other value counts as success.
                if (result == -2) {
                    return R.string.server_error;
                }
                return 0;
            } catch (IOException e) {
                GetMusicDataDao.getLocalDb(typeName);
                return R.string.net_error;
            } catch (JSONException | IllegalStateException e) {
                GetMusicDataDao.getLocalDb(typeName);
                return R.string.data_error;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer != 0) {
                if (weakReference != null)
                    ToastUtil.showToast(weakReference.get().getActivity(), integer, Toast.LENGTH_SHORT);
            }else {
                if (weakReference != null){
                    MusicFragment frag = weakReference.get();
                    // The flag is chosen from the tab whose type was fetched, even if another tab
                    // is selected by now. The else branch marks English for any index other than 0
                    // to 3.
                    if (musicClassfity == 0) {
                        frag.loadNumseryRhymes = true;
                    } else if (musicClassfity == 1) {
                        frag.loadHistory = true;
                    } else if (musicClassfity == 2) {
                        frag.loadStory = true;
                    } else if (musicClassfity == 3) {
                        frag.loadEducation = true;
                    } else {
                        frag.loadEnglish = true;
                    }
                }

            }
            if (weakReference != null) {
                // Runs on success and on failure, filling the fetched tab's page from the DAO's list.
                weakReference.get().initPageView(musicClassfity,GetMusicDataDao.musicListDatas);
                if(weakReference.get().waitingDialog!=null) {
                    weakReference.get().waitingDialog.stopAnimate();
                    weakReference.get().waitingDialog.dismiss();
                }
                // The pager is notified after the page's grid has been rebuilt.
                weakReference.get().musicPageAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Serves the five prebuilt page views by position instead of inflating new ones.
     */
    private class MusicPageAdapter extends PagerAdapter {

        List<View> mViewList;

        MusicPageAdapter(List<View> viewList){
            mViewList = viewList;
        }
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison matches them.
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle = "";
            switch(position){
                case NURSERY_RHYMES:
                    pageTitle = "儿歌";
                    break;
                case HISTORY:
                    pageTitle = "国学";
                    break;
                case STORY:
                    pageTitle = "故事";
                    break;
                case EDUCATION:
                    pageTitle = "教育";
                    break;
                case ENGLISH:
                    pageTitle = "英语";
                    break;
                default:
                    break;
            }

            return pageTitle;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view for this position is added to the pager and returned as the page
            // key.
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The view object stays in the list for reuse when the page is
            // instantiated again.
            container.removeView(mViewList.get(position));
        }
    }
}
