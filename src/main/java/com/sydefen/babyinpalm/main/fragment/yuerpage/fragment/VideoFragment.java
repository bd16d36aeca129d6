/*
 * Shows a grid of video groups read from the static list VideoDao.videoGroupDatas, and opens
 * VideoActivity for the tapped group. When the fragment is visible and has a view,
 * setUserVisibleHint starts a GetVideoListAync task. Its onPreExecute shows a waiting dialog and
 * fills the list from GetCommonDataUtil.GetOldVideoGroupData. Its background step calls
 * VideoDao.getVideoType, and onPostExecute either refreshes the grid or shows a toast, depending
 * on the returned code. onDestroyView cancels the task and drops the view-bound fields, so the
 * next view runs the load again.
 */
package com.sydefen.babyinpalm.main.fragment.yuerpage.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.AutoHeightGridView;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.video.activity.VideoActivity;
import com.sydefen.babyinpalm.video.dao.VideoDao;
import com.sydefen.babyinpalm.video.entity.VideoGroupData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Shows the video groups in a grid. The list loads once per view, the first time the fragment
 * becomes visible to the user. Cached data is shown first, then replaced by the server response.
 */
public class VideoFragment extends Fragment implements AdapterView.OnItemClickListener{

    //静态模块化变量
    private static VideoFragment fragment = null;

    /**
     * Set in initView and nulled in onDestroyView; setUserVisibleHint reads null here as "no view
     * yet".
     */
    private AutoHeightGridView gridView;
    /**
     * Created by the task the first time data arrives for the current view; null means the grid
     * has no adapter yet.
     */
    private VideoListGridAdapter gridAdapter;
    /**
     * Kept only so onDestroyView can cancel the load that belongs to the view being destroyed.
     */
    private GetVideoListAync getVideoListAync;
    /**
     * Shown by the task while loading; built once per view in initView.
     */
    private WaitingDialog dialog;

    /**
     * True while the current view has not started its load.
     */
    private boolean isFirst = true;

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the shared instance of this fragment, creating it on first use.
     *
     * @return the shared VideoFragment instance.
     */
    public static VideoFragment getInstance() {
        if(fragment==null)
            fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on video_layout's root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.video_layout,null);
        initView(view);
        // A page shown before its view was made (a pager restoring its page) loads now.
        setUserVisibleHint(getUserVisibleHint());
        return view;
    }


    private void initView(View view){
        gridView = (AutoHeightGridView) view.findViewById(R.id.video_list_gridview);
        gridView.setOnItemClickListener(this);
        // Built per view with the fragment's current context, so onDestroyView can let it go
        // together with the view.
        dialog = new WaitingDialog(getContext(),R.style.DialogStyle);
        dialog.setText("请稍候");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isFirst is an instance field and getInstance hands out one shared instance, so the load
        // runs once for each view of that instance (onDestroyView sets it again), not on every tab
        // switch. Without a view it waits for onCreateView.
        if(isVisibleToUser&&isFirst&&gridView!=null){
            // The task gets only a weak reference to this fragment.
            getVideoListAync = new GetVideoListAync(this);
            // A new cached pool is made for each load, so the task does not queue behind other
            // AsyncTasks on the default serial executor.
            getVideoListAync.executeOnExecutor(Executors.newCachedThreadPool());
            // Cleared only once a load has actually started, so a visible hint that arrives before
            // the view exists leaves it true.
            isFirst = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before any load has set the list, taps are ignored.
        if(VideoDao.videoGroupDatas !=null) {
            // The grid position indexes the list directly; getItemId also returns the position.
            VideoGroupData video = VideoDao.videoGroupDatas.get(position);
            Intent intent = new Intent(getContext(), VideoActivity.class);
            intent.putExtra("id", video.getId());
            intent.putExtra("title", video.getTitle());
            startActivity(intent);
        }
    }

    /**
     * Each cell shows a picture, a title, an optional detail line and a coloured bottom line
     * chosen by position.
     */
    private static class VideoListGridAdapter extends BaseAdapter{

        private final int firstColor = Color.rgb(255,152,156);
        private final int secondColor = Color.rgb(180,202,00);
        private final int thirdColor = Color.rgb(00,178,178);
        private final int fourthColor = Color.rgb(232,162,255);

        /**
         * Holds the reference passed in, so notifyDataSetChanged shows later changes made to that
         * same list object.
         */
        private List<VideoGroupData> videoList;
        private Context mContext;

        VideoListGridAdapter(Context context, List<VideoGroupData> datas){
            videoList = datas;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            return videoList!=null?videoList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return videoList!=null?videoList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell reuses the holder stored in its tag, which skips the findViewById
            // calls.
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.music_list_item,null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.musicImage);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.musicTitle);
                viewHolder.detailView = (TextView)convertView.findViewById(R.id.musicDetail);
                viewHolder.belowView = convertView.findViewById(R.id.belowLine);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoGroupData data = videoList.get(position);
            // getPicUrl is used without a null check, so it must be non-null. An empty URL skips
            // the image load.
            if(!data.getPicUrl().isEmpty()) {
                viewHolder.imageView.setTag(data.getPicUrl());
                BabyInPalmApplication.getImageLoader().loadNetworkImage(viewHolder.imageView,data.getPicUrl());
            }
            viewHolder.titleView.setText(data.getTitle());
            // The detail line is hidden when it is null or empty, so a recycled cell does not show
            // another item's text.
            if(data.getDetail()!=null&&!data.getDetail().equals("")) {
                viewHolder.detailView.setVisibility(View.VISIBLE);
                viewHolder.detailView.setText(data.getDetail());
            }else{
                viewHolder.detailView.setVisibility(View.GONE);
            }
            // The tests on position+1 go 4, then 3, then 2. Positions 0 to 11 give first, second,
            // third, fourth, first, third, first, fourth, third, second, first, fourth.
            if((position+1)%4==0){
                viewHolder.belowView.setBackgroundColor(fourthColor);
            }else if((position+1)%3==0){
                viewHolder.belowView.setBackgroundColor(thirdColor);
            }else if((position+1)%2==0){
                viewHolder.belowView.setBackgroundColor(secondColor);
            }else{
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
     * Result codes are 0 for success, 2 for an IOException and 3 for a JSONException; any other
     * value from getVideoType passes through unchanged.
     */
    private static class GetVideoListAync extends AsyncTask<String,Integer,Integer>{

        /**
         * A weak reference, so a running task does not keep a destroyed fragment alive.
         */
        private WeakReference<VideoFragment> mac;

        GetVideoListAync(VideoFragment videoFragment){
            mac = new WeakReference<>(videoFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!isCancelled()) {
                if(mac.get()!=null){
                    mac.get().dialog.show();
                    mac.get().dialog.startAnimate();
                }
                // Stored data replaces the shared list before the network call, so the grid has
                // something to show while waiting.
                VideoDao.videoGroupDatas = GetCommonDataUtil.GetOldVideoGroupData();
                // For the first load of a view this creates the adapter; onDestroyView nulls it,
                // so each new view gets its own.
                if(mac.get().gridAdapter == null) {
                    mac.get().gridAdapter = new VideoListGridAdapter(mac.get().getContext(), VideoDao.videoGroupDatas);
                    mac.get().gridView.setAdapter(mac.get().gridAdapter);
                }else{
                    mac.get().gridAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Checked once before the request; a cancel that comes later interrupts the worker
            // thread through cancel(true).
            if(isCancelled()) {
                return 0;
            }else {
                try {
                    // The code returned by VideoDao is passed on as is; only 0 refreshes the grid.
                    return VideoDao.getVideoType();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 2;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 3;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if(!isCancelled()) {
                if(mac.get()!=null) {
                    mac.get().dialog.stopAnimate();
                    mac.get().dialog.dismiss();
                }
                // For codes other than 0, 2 and 3, the dialog closes and no message is shown.
                if (code == 0) {
                    if(mac.get().gridAdapter == null) {
                        mac.get().gridAdapter = new VideoListGridAdapter(mac.get().getContext(), VideoDao.videoGroupDatas);
                        mac.get().gridView.setAdapter(mac.get().gridAdapter);
                    }else{
                        mac.get().gridAdapter.notifyDataSetChanged();
                    }
                } else if (code == 2) {
                    ToastUtil.showToast(mac.get().getContext(), R.string.net_error,Toast.LENGTH_SHORT);
                } else if (code == 3) {
                    ToastUtil.showToast(mac.get().getContext(), R.string.data_error,Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late result
        // does not touch the released views.
        if(getVideoListAync!=null){
            getVideoListAync.cancel(true);
        }
        // A new view loads again when next shown, into a new adapter of its own grid; the old
        // views, adapter and dialog (and through them the activity) are let go.
        isFirst = true;
        gridAdapter = null;
        gridView = null;
        dialog = null;
    }
}
