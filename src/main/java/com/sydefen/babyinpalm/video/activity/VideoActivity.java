/*
 * Plays the videos of one type above a scrolling list of their titles. initData reads the type id
 * and title from the launching intent and starts a refresh. GetVideoAsync first shows a cached
 * list, then fetches a fresh one into the shared static VideoDao.videolistDatas, which the adapter
 * reads directly. A row tap, or the controller's switch buttons, goes through onItemClick, which
 * either loads a new source through setPlay or toggles play and pause on the current one. The
 * field pos ties these together: it is the list position of the selected video, counted with the
 * header row.
 */
package com.sydefen.babyinpalm.video.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.main.fragment.community.ideaView.RhyLayout;
import com.sydefen.babyinpalm.video.dao.VideoDao;
import com.sydefen.babyinpalm.video.entity.VideoListData;
import com.sydefen.babyinpalm.video.ideaView.SydeFenController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class VideoActivity extends BaseActivity implements RhyLayout.RhyListener, AdapterView.OnItemClickListener, SydeFenController.OnSwitchListener {

    private SydeFenController controller;
    private NiceVideoPlayer video_view;
    private UsualHeaderLayout video_header;
    private RhyLayout video_list;
    private String type_id;
    /**
     * Selected video as a list position. The value 1 is the first video because position 0 is the
     * header, so the data index is pos-1.
     */
    private int pos=1;
    private VideoAdapter videoAdapter;
    private GetVideoAsync getVideoAsync;
    private TextView video_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        initData();
    }

    private void initData() {

        // The intent extras "id" and "title" are read here; type_id keys both the cached list and
        // the network request.
        type_id=getIntent().getStringExtra("id");
        video_header.setTitle(getIntent().getStringExtra("title"));
        // Shows the refresh indicator before the load starts; onPostExecute clears it for every
        // result.
        video_list.setRefresh(true);
        onRefresh();
    }

    /**
     * Replaces the player source with url; autoStart decides whether playback starts at once.
     */
    private void setPlay(String title,String detail,String url,boolean autoStart){
        // Full-screen state is read before release, so the new source can re-enter full screen
        // afterwards.
        boolean full=false;
        if(video_view.isFullScreen()){
            full=true;
        }
        video_view.release();
        video_view.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        video_view.setUp(url,null);
        video_header.setTitle(title);
        controller.setTitle(title);
        video_detail.setText(detail);
        // With autoStart false the source is only set up, and the video waits for a tap or the
        // controller.
        if(autoStart)
            video_view.start();
        if(full)
            video_view.enterFullScreen();

    }

    private void initView() {

        video_view= (NiceVideoPlayer) findViewById(R.id.video_view);
        video_header= (UsualHeaderLayout) findViewById(R.id.video_header);
        video_list= (RhyLayout) findViewById(R.id.video_list);

        video_header.getEdit2View().setVisibility(View.GONE);

        video_header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        video_list.setRhyListener(this);
        video_list.noMore(" -- end -- ");
        // Load-more is off: the whole list comes from one refresh, and onLoadMore is empty.
        video_list.setLoadMore(false);
        video_list.setOnItemListener(this);
        controller=new SydeFenController(this);
        video_view.setController(controller);
        controller.setOnSwitchListener(this);
        // This header row holds the detail text, which is why list positions are one ahead of data
        // indexes.
        View header= LayoutInflater.from(this).inflate(R.layout.video_header,null);
        video_detail= (TextView) header.findViewById(R.id.video_detail);
        video_list.setHeaderView(header);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // If the player manager handles the back press itself, the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRefresh() {
        // A new task is made on each refresh, because an AsyncTask instance can be executed only
        // once.
        getVideoAsync = new GetVideoAsync(this,type_id);
        getVideoAsync.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean TouchEven(MotionEvent motionEvent) {
        return false;
    }


    public class GetVideoAsync extends AsyncTask<String,Integer,Integer> {
        private WeakReference<VideoActivity> mac;
        private String type_id;

        GetVideoAsync(VideoActivity activity,String type_id){
            mac=new WeakReference<>(activity);
            this.type_id=type_id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show cached list first while the fresh one loads
            VideoDao.videolistDatas= GetCommonDataUtil.GetOldVideoListData(type_id);

            // An adapter is created on first use, and later refreshes only notify it. The bare
            // videoAdapter inside setAdapter is the enclosing activity's field, the same one just
            // assigned through mac.
            if(mac.get().videoAdapter==null){
                mac.get().videoAdapter=new VideoAdapter(mac.get());
                mac.get().video_list.setAdapter(videoAdapter);
            } else mac.get().videoAdapter.notifyDataSetChanged();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The result is whatever VideoDao.getVideoList returns (onPostExecute treats 0 as
            // success), or 2 for an IOException or 3 for a JSONException. onPostExecute shows a
            // toast for 2 and for 3.
            Integer code;
            try {
                code=VideoDao.getVideoList(type_id);
            } catch (IOException e) {
                e.printStackTrace();
                code=2;
            } catch (JSONException e) {
                e.printStackTrace();
                code=3;
            }
            return code;
        }


        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            mac.get().video_list.setRefresh(false);
            if(code==0){
                if(mac.get().videoAdapter==null){
                    mac.get().videoAdapter=new VideoAdapter(mac.get());
                    mac.get().video_list.setAdapter(videoAdapter);
                }else{
                    mac.get().videoAdapter.notifyDataSetChanged();
                }
            } else if(code==2){
                ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
            } else if(code==3){
                ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
            }
            // Runs whatever the code, so cached data still loads the first video, without
            // autostart, and selects it.
            if(VideoDao.videolistDatas.size()>0){
                if(mac.get().video_view.getVisibility()==View.GONE){
                    mac.get().video_view.setVisibility(View.VISIBLE);
                    mac.get().video_list.setEmptyView("");
                }
                // The controller is given the count and index 0, and pos is reset to 1, so both
                // point at the first video after each refresh.
                mac.get().controller.setMaxVideo(VideoDao.videolistDatas.size());
                mac.get().controller.setVideoPosition(0);
                mac.get().pos=1;
                VideoListData v=VideoDao.videolistDatas.get(0);
                mac.get().controller.imageView().setTag(v.pic_url);
                BabyInPalmApplication.getImageLoader().loadNetworkImage(mac.get().controller.imageView(),VideoDao.videolistDatas.get(0).pic_url);
                mac.get().setPlay(v.title,v.detail,v.play_url,false);
            }else{
                HiddenVideo();
            }


        }

        /**
         * Shrinks the player vertically to zero over 500 ms. Only when the animation ends is the
         * player set GONE and the empty message shown; onPostExecute checks that GONE state to
         * show the player again on a later non-empty load.
         */
        private void HiddenVideo() {
            ViewPropertyAnimator vpa=mac.get().video_view.animate();
            vpa.setDuration(500);
            vpa.withEndAction(new Runnable() {
                @Override
                public void run() {
                    mac.get().video_view.setVisibility(View.GONE);
                    mac.get().video_list.setEmptyView("视频不见了哦!");
                }
            });
            vpa.setInterpolator(new AccelerateDecelerateInterpolator());
            vpa.scaleY(0);
            vpa.start();
        }
    }


    private class VideoAdapter extends BaseAdapter {

        private Context context;
        VideoAdapter(Context context){
            this.context=context;
        }

        @Override
        public int getCount() {
            // The static list is read on every call, so a list swapped in by onPreExecute shows
            // after notifyDataSetChanged. A null list counts as empty.
            return VideoDao.videolistDatas!=null?VideoDao.videolistDatas.size():0;
        }

        @Override
        public Object getItem(int position) {
            return VideoDao.videolistDatas!=null?VideoDao.videolistDatas.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoHolder videoHolder;
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.adapter_video,null);
                videoHolder=new VideoHolder(convertView);
                convertView.setTag(videoHolder);
            } else videoHolder= (VideoHolder) convertView.getTag();
            VideoListData v=VideoDao.videolistDatas.get(position);

            // Here position is a data index with no header, so the selected row is pos-1. For
            // example, pos 3 highlights data index 2.
            if(pos-1==position){
                // The selected row shows the gray play image while the player is preparing,
                // prepared, playing or buffering, and the orange stop image otherwise. Other rows
                // always show orange stop with a light blue title.
                if(video_view.isPlaying()||video_view.isBufferingPaused()||(video_view.isPrepared()||video_view.isPreparing()||video_view.isBufferingPlaying()))
                videoHolder.video_status.setImageResource(R.mipmap.button_play_45x45_gray);
                else videoHolder.video_status.setImageResource(R.mipmap.button_stop_45x45_orange);
                videoHolder.video_title.setTextColor(context.getResources().getColor(R.color.green_text_bt));
            } else{
                videoHolder.video_status.setImageResource(R.mipmap.button_stop_45x45_orange);
                videoHolder.video_title.setTextColor(context.getResources().getColor(R.color.light_blue));
            }

            videoHolder.video_title.setText(v.title);
            return convertView;
        }
    }

    private class VideoHolder{
        ImageView video_status;
        TextView video_title;
        VideoHolder(View view){
            video_status= (ImageView) view.findViewById(R.id.video_status);
            video_title= (TextView) view.findViewById(R.id.video_title);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position 0 is the header view, the last one the footer
        if(position==0||(position-1==VideoDao.videolistDatas.size()))return;
        // A different row loads and auto-starts its video and moves the highlight. Tapping the
        // current row toggles playback instead.
        if(position!=pos){
            // The view is null when the call comes from Switch, and then the controller's position
            // is not set here.
            if(view!=null){
                controller.setVideoPosition(position-1);
            }
            VideoListData v=VideoDao.videolistDatas.get(position-1);
            controller.imageView().setTag(v.pic_url);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(controller.imageView(),v.pic_url);
            setPlay(v.title,v.detail,v.play_url,true);
            pos=position;
            videoAdapter.notifyDataSetChanged();
        } else{
            // An idle player, whose source was set without autostart, is started first. After
            // that, a playing player is paused and any other is restarted, and the rows are
            // redrawn in both cases.
            if(video_view.isIdle()){
                video_view.start();
            }
            if(video_view.isPlaying()){
                video_view.pause();
                videoAdapter.notifyDataSetChanged();
            } else{
                video_view.restart();
                videoAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Next or previous is pos plus or minus one, and past either end onItemClick's header or
     * footer check ignores it. For example, with 3 videos and pos 3, next gives 4; 4-1 equals the
     * size 3, so nothing happens. Previous from pos 1 gives the header position 0.
     */
    @Override
    public void Switch(boolean next) {
        if(next)
            onItemClick(null,null,pos+1,0);
        else
            onItemClick(null,null,pos-1,0);
    }

    @Override
    public void Play() {
        // Play events from the controller only redraw the rows, so the selected row's image
        // follows the player state.
        if(videoAdapter!=null)videoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is suspended through the player manager whenever the activity stops.
        NiceVideoPlayerManager.instance().suspendNiceVideoPlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
}
