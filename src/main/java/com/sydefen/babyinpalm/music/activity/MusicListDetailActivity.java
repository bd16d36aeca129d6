/*
 * A single screen shows one music list, plays its entries and mirrors playback state in a hidden,
 * slide-up MusicPlayFragment. Commands go out as broadcasts (play with a URL, pause, continue,
 * stop, seek, loop). Progress and state come back through MusicActivityReceiver, whose handlers
 * update the bottom bar, the fragment and the row flags. The static MUSIC_STAUTS moves through
 * READY_PLAY, PLAY, PAUSE and STOP and decides what the play button and a completion do. Song
 * changes go through selectSong, which marks the row and posts a delayed SELECT_PLAY message; the
 * Handler then sends the play broadcast.
 */
package com.sydefen.babyinpalm.music.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.listener.OnItemClickListener;
import com.sydefen.babyinpalm.music.entity.MusicData;
import com.sydefen.babyinpalm.music.entity.MusicListData;
import com.sydefen.babyinpalm.music.fragment.MusicPlayFragment;
import com.sydefen.babyinpalm.music.service.MusicPlayService;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Besides its own views it drives every shown call on playFragment, so both play buttons, status
 * texts and progress displays change together.
 */
public class MusicListDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private RelativeLayout belowButton;

    /**
     * Comes from the launching intent or from the saved state under the key "musics"; its
     * musicDatas list is shared with the adapter, so flag changes on MusicData show after
     * notifyDataSetChanged.
     */
    public MusicListData musicListData;

    private ImageView scaleMusicImg;


    private ImageView musicListImg;

    private ImageView backButton;

    private TextView musicListTitle;

    private TextView musicListTitle2;

    private TextView musicListDetail;

    //mediaplayer 状态
    public static int MUSIC_STAUTS = -1;

    /**
     * Values of MUSIC_STAUTS. READY_PLAY covers the time between sending the play broadcast and
     * receiving the prepared broadcast.
     */
    public static final int STOP = -1;

    public static final int PLAY = 1;

    public static final int PAUSE = 2;

    public static final int READY_PLAY = 0;


    //播放模式
    public static int MUSIC_PLAY_MODE = 0;

    /**
     * Values of MUSIC_PLAY_MODE, cycled by swithPlayMode in the order QUEUE, RANDOM, SINGLE, then
     * QUEUE again.
     */
    public static final int QUEUE = 0;

    public static final int RANDOM = 1;

    public static final int SINGLE = 2;

    public static final int SIGNLE_PLAY = 0;

    /**
     * Message codes for the Handler; SELECT_PLAY and FIRST_PLAY_AUTO are posted with delays, and
     * SIGNLE_PLAY is not handled by it.
     */
    public static final int SELECT_PLAY = 1;

    public static final int FIRST_PLAY_AUTO = 2;

    /**
     * Actions of the outgoing command broadcasts; incoming actions are the literal strings in
     * registerLocalReceiver.
     */
    public static final String MUSIC_PLAY = "com.sydefen.babyinpalm.music.play";
    public static final String MUSIC_PAUSE = "com.sydefen.babyinpalm.music.pause";
    public static final String MUSIC_STOP = "com.sydefen.babyinpalm.music.stop";
    public static final String MUSIC_CONTINUE_PLAY = "com.hongis.babyinpalm.music.continue_play";
    /**
     * Extra keys: MUSIC_URL goes with MUSIC_PLAY, MUSIC_SEEK_POSITION with MUSIC_SEEK_TO_ACTION,
     * and MUSIC_SINGLE_LOOP with MUSIC_LOOP.
     */
    public static final String MUSIC_URL = "music_url";
    public static final String MUSIC_SEEK_TO_ACTION = "com.sydefen.babyinpalm.music.seek_to";
    public static final String MUSIC_SEEK_POSITION = "music_seek_position";
    public static final String MUSIC_LOOP = "com.sydefen.babyinpalm.music.loop";
    public static final String MUSIC_SINGLE_LOOP = "music_single_loop";

    private MusicActivityReceiver musicActivityReceiver;

    private ImageView nextSongButton;

    private ImageView musicStatusButton;

    private TextView currentMusicTitle;

    private ImageView playModeButton;

    /**
     * Null until the first song is chosen; nextSong, preSong and switchPlayStatus return early
     * while it is null.
     */
    public MusicData currentMusicData;

    private TextView playModeText;

    private TextView songNum;

    private TextView mediaPlayerStatus;

    private ProgressBar musicProgressBar;

    /**
     * Progress values from the progress and buffer broadcasts, in the units those extras use.
     * Being static, they and statusText outlive this activity instance until clearMusicProgress or
     * setMediaPlayerStatus resets them.
     */
    public static int currentPosition = 0;

    public static int currentBufferPosition = 0;

    public static int totalPosition = 0;

    public static String statusText = "";


    private String randomImageTag = "2131558529";

    private String singleImageTag = "2131558540";

    private String queueImageTag = "2131558482";

    /**
     * Index of the selected row, with -1 for none; randonSong sets -1 to make selectSong accept
     * the same index again.
     */
    public int currentSongPosition = -1;

    private MusicPlayFragment playFragment;

    private MusicListAdapter mAdapter;

    private FragmentManager fragmentManager;

    private Intent serviceIntent;

    /**
     * SELECT_PLAY plays currentMusicData as it is when the message runs, so several queued
     * messages all play whichever song is current by then.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_PLAY:
                    playFragment.setTitle(currentMusicData.name);
                    changToTurnOn();
                    playFragment.changeToTurnOn();
                    musicPlay(currentMusicData.url);
                    break;
                case FIRST_PLAY_AUTO:

                    selectSong(0);

                    break;
            }
        }
    };

    /**
     * The fragment is added hidden only on a fresh start. On restore, the framework brings it back
     * and it is looked up by its tag and hidden again, so the screen always opens on the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_detail_list);
        if (savedInstanceState == null) {
            musicListData = (MusicListData) getIntent().getSerializableExtra("musics");
            playFragment = new MusicPlayFragment();
            fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame_layout, playFragment, "MusicPlayFragment");
            transaction.hide(playFragment);
            transaction.commit();
        } else {
            musicListData = (MusicListData) savedInstanceState.getSerializable("musics");
            fragmentManager = getFragmentManager();
            playFragment = (MusicPlayFragment) fragmentManager.findFragmentByTag("MusicPlayFragment");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(playFragment);
            transaction.commit();
        }
        // initView must run before clearMusicProgress and the adapter, because both use the view
        // fields it sets.
        initView();
        clearMusicProgress();
        mAdapter = new MusicListAdapter(this, musicListData.musicDatas, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectSong(position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onSignClick(View v, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new MusicItemDecoration());

        // The receiver is registered before the service is started, and the first song is picked
        // one second later through FIRST_PLAY_AUTO, which runs selectSong(0).
        musicActivityReceiver = new MusicActivityReceiver();
        registerLocalReceiver();
        serviceIntent = new Intent(this, MusicPlayService.class);
        startService(serviceIntent);
        handler.sendEmptyMessageDelayed(FIRST_PLAY_AUTO, 1000);
    }

    /**
     * Ignores a repeat of the current index. Otherwise it clears the old row's flags, sets both
     * flags on the new row, updates the title and posts SELECT_PLAY after 200 ms. The seek bar
     * stays disabled until musicPrepared enables it again.
     */
    private void selectSong(int position) {
        if (position != currentSongPosition) {
            playFragment.seekBarEnabled(false);
            if (currentSongPosition != -1) {
                MusicData oldData = musicListData.musicDatas.get(currentSongPosition);
                oldData.onSelected = false;
                oldData.onlined = false;
            }
            // On an empty list nothing is selected, but the old row was still cleared above. A
            // position outside the list throws from get.
            if (musicListData.musicDatas.size() != 0) {
                MusicData data = musicListData.musicDatas.get(position);
                data.onSelected = true;
                data.onlined = true;
                mAdapter.notifyDataSetChanged();
                currentMusicData = data;
                currentSongPosition = position;
                currentMusicTitle.setText(data.name);
                handler.sendEmptyMessageDelayed(SELECT_PLAY, 200);
            }
        }
    }

    /**
     * Registers with the Context, not a LocalBroadcastManager, for the eight state actions handled
     * in MusicActivityReceiver; onDestroy unregisters it.
     */
    private void registerLocalReceiver() {
        IntentFilter intentFileter = new IntentFilter();
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.progress");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.buffer.progress");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.preparing");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.prepared");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.seek_finish");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.prepare_fail");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.complete");
        intentFileter.addAction("com.sydefen.babyinpalm.action.music.buffering");
        registerReceiver(musicActivityReceiver, intentFileter);
    }

    private void initView() {

        backButton = (ImageView) findViewById(R.id.back);
        musicListTitle = (TextView) findViewById(R.id.music_list_title);
        musicListTitle2 = ((TextView) findViewById(R.id.music_list_title2));
        musicListDetail = ((TextView) findViewById(R.id.music_list_detail));
        musicListImg = (ImageView) findViewById(R.id.music_list_image);
        scaleMusicImg = (ImageView) findViewById(R.id.scale_music_img);

        nextSongButton = (ImageView) findViewById(R.id.next_song);
        musicStatusButton = (ImageView) findViewById(R.id.music_status);
        currentMusicTitle = (TextView) findViewById(R.id.song_name);
        playModeButton = (ImageView) findViewById(R.id.play_mode_img);
        playModeText = (TextView) findViewById(R.id.play_mode_text);
        songNum = (TextView) findViewById(R.id.song_num);
        mediaPlayerStatus = (TextView) findViewById(R.id.music_status_text);
        musicProgressBar = (ProgressBar) findViewById(R.id.musicProgress);
        recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        belowButton = (RelativeLayout) findViewById(R.id.clickLayout);


        belowButton.setOnClickListener(this);
        nextSongButton.setOnClickListener(this);
        musicStatusButton.setOnClickListener(this);
        playModeText.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        musicListTitle.setText(musicListData.title);
        musicListTitle2.setText(musicListData.title);
        musicListImg.setTag(musicListData.url);
        BabyInPalmApplication.getImageLoader().loadNetworkImage(musicListImg, musicListData.url);
        scaleMusicImg.setTag(musicListData.url);
        BabyInPalmApplication.getImageLoader().loadNetworkImage(scaleMusicImg, musicListData.url);
        // The count is shown with a unit suffix, for example 12 entries give "12" and the suffix.
        // With a null list the text is left as the layout has it.
        if (musicListData.musicDatas != null) {
            songNum.setText(musicListData.musicDatas.size() + "首");
        }
    }

    /**
     * Stores the list under the same "musics" key onCreate reads, so a recreated activity rebuilds
     * the same rows; selection is not saved and currentSongPosition starts again at -1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putSerializable("musics", musicListData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the player with an animation and puts the transaction on the back stack;
            // hideMusicPlayFragment pops that entry.
            case R.id.clickLayout:
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.up_in, R.animator.down_in);
                transaction.show(playFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.play_mode_text:
            case R.id.play_mode_img:
                swithPlayMode();
                break;
            case R.id.music_status:
                switchPlayStatus();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.next_song:
                nextSong();
                break;
        }
    }

    /**
     * Each branch updates the fragment, the button image and text, then MUSIC_PLAY_MODE, then
     * sends the loop broadcast. Only SINGLE sends true.
     */
    public void swithPlayMode() {
        // If a call in a branch throws IOException, the rest of that branch is skipped, including
        // the MUSIC_PLAY_MODE update, and the method returns quietly.
        try {
            if (MUSIC_PLAY_MODE == QUEUE) {
                playFragment.changeToRandom();
                playModeButton.setTag(randomImageTag);
                BabyInPalmApplication.getImageLoader().loadLocalImage(randomImageTag, R.mipmap.random42x42_gray, this, playModeButton);
                playModeText.setText(R.string.random_text);
                MUSIC_PLAY_MODE = RANDOM;
                sendMusicLoop(false);
            } else if (MUSIC_PLAY_MODE == RANDOM) {
                playFragment.changeToSingle();
                playModeButton.setTag(singleImageTag);
                BabyInPalmApplication.getImageLoader().loadLocalImage(singleImageTag, R.mipmap.single42x42_gray, this, playModeButton);

                playModeText.setText(R.string.single_text);
                MUSIC_PLAY_MODE = SINGLE;
                sendMusicLoop(true);
            } else if (MUSIC_PLAY_MODE == SINGLE) {
                playFragment.changeToQueue();
                playModeButton.setTag(queueImageTag);
                BabyInPalmApplication.getImageLoader().loadLocalImage(queueImageTag, R.mipmap.loop42x42_gray, this, playModeButton);
                playModeText.setText(R.string.queue_text);
                MUSIC_PLAY_MODE = QUEUE;
                sendMusicLoop(false);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Sets the single-song loop flag for whichever receiver handles MUSIC_LOOP. MUSIC_PLAY_MODE
     * itself is never sent.
     */
    private void sendMusicLoop(boolean singleLoop) {
        Intent intent = new Intent();
        intent.putExtra(MUSIC_SINGLE_LOOP, singleLoop);
        intent.setAction(MUSIC_LOOP);
        sendBroadcast(intent);
    }

    /**
     * On the last entry this wraps to the first one without playing it. It stops the service,
     * clears progress, and marks the first row selected but not playing. Otherwise it moves to the
     * next entry. selectSong also posts SELECT_PLAY, so two messages are queued in that branch.
     * Before the first song is chosen, and on an empty list, it does nothing.
     */
    public void nextSong() {
        if (currentMusicData == null) {
            return;
        }

        if (currentSongPosition == musicListData.musicDatas.size() - 1) {
            musicStop();
            clearMusicProgress();
            clearMusicStatusButton();
            playFragment.clearMusicStatusButton();
            playFragment.clearSeekBar();
            playFragment.seekBarEnabled(false);
            currentMusicData.onSelected = false;
            currentMusicData.onlined = false;
            currentMusicData = musicListData.musicDatas.get(0);
            currentMusicData.onSelected = true;
            currentMusicData.onlined = false;
            currentSongPosition = 0;
            playFragment.setTitle(currentMusicData.name);
            currentMusicTitle.setText(currentMusicData.name);
            mAdapter.notifyDataSetChanged();
            setMediaPlayerStatus("");
            playFragment.setMusicStatusText(statusText);
            playFragment.stopAnimate();
        } else {
            selectSong(currentSongPosition + 1);
            handler.sendEmptyMessageDelayed(SELECT_PLAY, 200);
        }
    }

    /**
     * Maps the current status to an action. STOP plays the current URL from the start. PAUSE
     * continues. PLAY pauses. READY_PLAY stops, so a tap during preparation cancels it. Before the
     * first song is chosen it does nothing.
     */
    public void switchPlayStatus() {
        if (currentMusicData == null) {
            return;
        }
        if (MUSIC_STAUTS == STOP) {
            changToTurnOn();
            playFragment.changeToTurnOn();
            musicPlay(currentMusicData.url);
        } else if (MUSIC_STAUTS == PAUSE) {
            changToTurnOn();
            playFragment.changeToTurnOn();
            musicContinue();
        } else if (MUSIC_STAUTS == PLAY) {
            changToTurnOff();
            playFragment.changeToTurnOff();
            musicPause();
        } else if (MUSIC_STAUTS == READY_PLAY) {
            changToTurnOff();
            playFragment.changeToTurnOff();
            musicStop();
        }
    }

    /**
     * Only sets the status and broadcasts; callers reset the buttons, progress and animation
     * themselves.
     */
    private void musicStop() {
        MUSIC_STAUTS = STOP;
        Intent intent = new Intent();
        intent.setAction(MUSIC_STOP);
        sendBroadcast(intent);
    }

    private void changToTurnOff() {
        musicStatusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_playoff_press));
    }

    private void changToTurnOn() {
        musicStatusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_playon_press));
    }

    /**
     * Sets PLAY before any reply arrives, unlike musicPlay, which waits for the prepared broadcast
     * to reach PLAY.
     */
    private void musicContinue() {
        MUSIC_STAUTS = PLAY;
        playFragment.startAnimate();
        setMediaPlayerStatus("正在播放音乐");
        playFragment.setMusicStatusText(statusText);
        currentMusicData.onlined = true;
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.setAction(MUSIC_CONTINUE_PLAY);
        sendBroadcast(intent);
    }

    /**
     * Clearing onlined hides the row's animated icon while the row stays marked as selected.
     */
    private void musicPause() {
        MUSIC_STAUTS = PAUSE;
        playFragment.pauseAnimate();
        setMediaPlayerStatus("暂停音乐");
        playFragment.setMusicStatusText(statusText);
        currentMusicData.onlined = false;
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.setAction(MUSIC_PAUSE);
        sendBroadcast(intent);
    }

    /**
     * The status becomes READY_PLAY and only moves to PLAY when the prepared broadcast arrives. If
     * the prepare_fail broadcast arrives instead, notifyNetworkError moves it to STOP.
     */
    private void musicPlay(String url) {
        MUSIC_STAUTS = READY_PLAY;
        playFragment.startAnimate();
        setMediaPlayerStatus("正在准备中");
        playFragment.setMusicStatusText(statusText);
        Intent intent = new Intent();
        intent.putExtra(MUSIC_URL, url);
        intent.setAction(MUSIC_PLAY);
        sendBroadcast(intent);
    }

    /**
     * Dragging to exactly totalPosition is treated as a completion, with no seek sent.
     * notifyMusicComplete then checks currentPosition, so with total 200000 and current 50000 the
     * gap of 150000 takes its reset branch.
     */
    public void notifySeekToPosition(int progress) {
        if (progress == totalPosition) {
            notifyMusicComplete();
        } else {
            setMediaPlayerStatus("正在缓冲中");
            playFragment.setMusicStatusText(statusText);
            playFragment.pauseAnimate();
            Intent intent = new Intent();
            intent.putExtra(MUSIC_SEEK_POSITION, progress);
            intent.setAction(MUSIC_SEEK_TO_ACTION);
            sendBroadcast(intent);
        }
    }

    /**
     * From the first entry it wraps to the last one. Like nextSong, it posts SELECT_PLAY in
     * addition to the one from selectSong. Before the first song is chosen it does nothing.
     */
    public void preSong() {
        if (currentMusicData == null) {
            return;
        }
        if (currentSongPosition == 0) {
            selectSong(musicListData.musicDatas.size() - 1);
        } else {
            selectSong(currentSongPosition - 1);
        }
        handler.sendEmptyMessageDelayed(SELECT_PLAY, 200);
    }


    /**
     * Unregisters the receiver and stops the service started in onCreate, so playback control ends
     * with this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicActivityReceiver != null) {
            unregisterReceiver(musicActivityReceiver);
        }
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    /**
     * Back closes the player first; only with the player hidden does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (!playFragment.isHidden()) {
            hideMusicPlayFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The hide transaction is committed and then the back stack entry from the show transaction is
     * popped at once.
     */
    public void hideMusicPlayFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.up_in, R.animator.down_in);
        transaction.hide(playFragment);
        transaction.commit();
        fragmentManager.popBackStackImmediate();
    }

    /**
     * statusText keeps the last text so it can be passed to the fragment, and it survives in the
     * static field after this activity is gone.
     */
    void setMediaPlayerStatus(String status) {
        mediaPlayerStatus.setText(status);
        statusText = status;
    }

    /**
     * Setting max to 0 together with both progress values empties the bar until the next progress
     * broadcast sets a new duration.
     */
    void clearMusicProgress() {
        musicProgressBar.setProgress(0);
        musicProgressBar.setSecondaryProgress(0);
        musicProgressBar.setMax(0);
        currentBufferPosition = 0;
        totalPosition = 0;
        currentPosition = 0;
    }

    void clearMusicStatusButton() {
        musicStatusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_playoff_press));
    }

    private void notifyMusicBuffering() {
        setMediaPlayerStatus("网络不给力，正在缓冲中");
        playFragment.setMusicStatusText(statusText);
    }

    /**
     * Called on prepare_fail: moves to STOP, clears the row's playing flag and resets buttons,
     * progress and the seek bar in both views; the selection and currentMusicData stay, so tapping
     * play retries the same URL.
     */
    private void notifyNetworkError() {
        currentMusicData.onlined = false;
        mAdapter.notifyDataSetChanged();
        MUSIC_STAUTS = STOP;
        playFragment.stopAnimate();
        setMediaPlayerStatus("网络数据加载中请稍等");
        playFragment.setMusicStatusText(statusText);
        clearMusicStatusButton();
        playFragment.clearMusicStatusButton();
        clearMusicProgress();
        playFragment.clearSeekBar();
    }

    /**
     * Here a completion counts only if playback was in PLAY and the last reported position is
     * within 1000 of the total. Example: total 180000 and current 179400 differ by 600, so play
     * moves on; current 170000 differs by 10000, so it goes to the else branch.
     */
    private void notifyMusicComplete() {
        currentMusicData.onlined = false;
        mAdapter.notifyDataSetChanged();
        if (totalPosition - currentPosition <= 1000 && MUSIC_STAUTS == PLAY) {//允许最后进度与总时长相差1秒以内
            // QUEUE moves to the next entry (wrapping as in nextSong) and RANDOM picks a random
            // one. SINGLE has no case, so only the row flag is cleared and nothing is reset or
            // selected.
            switch (MUSIC_PLAY_MODE) {
                case QUEUE:
                    initMusicStatus();
                    nextSong();
                    break;
                case RANDOM:
                    initMusicStatus();
                    randonSong();
                    break;
            }
        } else {
            // An early or non-playing completion shows the loading text and resets to STOP without
            // changing the selection.
            setMediaPlayerStatus("网络数据加载中请稍等");
            playFragment.setMusicStatusText(statusText);
            initMusicStatus();

        }
    }

    /**
     * Puts both views back to a stopped state: STOP status, seek bar off, off icons, zeroed
     * progress. The selection and play mode are left as they are.
     */
    private void initMusicStatus() {
        playFragment.stopAnimate();
        MUSIC_STAUTS = STOP;
        playFragment.seekBarEnabled(false);
        clearMusicStatusButton();
        playFragment.clearMusicStatusButton();
        clearMusicProgress();
        playFragment.clearSeekBar();
    }

    private void randonSong() {
        // The index can equal the current position; selectSong then plays the same song again.
        // On an empty list Random.nextInt throws IllegalArgumentException.
        int random = new Random().nextInt(musicListData.musicDatas.size());
        if (random == currentSongPosition) {
            currentSongPosition = -1;
        }
        selectSong(random);
    }

    private void singleSong() {

    }

    /**
     * Sent after a seek; it restores the playing text and animation that notifySeekToPosition
     * replaced with the buffering text and a paused animation.
     */
    private void notifySeekFinish() {
        setMediaPlayerStatus("正在播放中");
        playFragment.setMusicStatusText(statusText);
        playFragment.startAnimate();
    }

    /**
     * Maps each registered action to one handler and ignores the rest.
     */
    class MusicActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == "com.sydefen.babyinpalm.action.music.preparing") {
                musicPreparing();
            } else if (action == "com.sydefen.babyinpalm.action.music.prepared") {
                musicPrepared();
            } else if (action == "com.sydefen.babyinpalm.action.music.buffer.progress") {
                // Missing extras read as 0.
                int current = intent.getIntExtra("music_buffer_current_position", 0);
                updateBufferPosition(current);
            } else if (action == "com.sydefen.babyinpalm.action.music.progress") {
                int duration = intent.getIntExtra("music_duration", 0);
                int current = intent.getIntExtra("music_current_position", 0);
                updatePlayPosition(current, duration);
            } else if (action == "com.sydefen.babyinpalm.action.music.seek_finish") {
                notifySeekFinish();
            } else if (action == "com.sydefen.babyinpalm.action.music.complete") {
                notifyMusicComplete();
            } else if (action == "com.sydefen.babyinpalm.action.music.prepare_fail") {
                notifyNetworkError();
            } else if (action == "com.sydefen.babyinpalm.action.music.buffering") {
                notifyMusicBuffering();
            }
        }
    }

    /**
     * Each progress broadcast updates the bottom progress bar and the fragment's seek bar, and
     * stores the values that notifyMusicComplete compares.
     */
    public void updatePlayPosition(int current, int duration) {
        currentPosition = current;
        musicProgressBar.setProgress(current);
        totalPosition = duration;
        musicProgressBar.setMax(duration);
        playFragment.setSeekBarMax(duration);
        playFragment.setSeekBarCurrentPositin(current);
    }


    /**
     * The buffered position goes to the secondary progress of the bar and to the fragment's seek
     * bar.
     */
    private void updateBufferPosition(int current) {
        currentBufferPosition = current;
        musicProgressBar.setSecondaryProgress(current);
        playFragment.setSeekBarBufferPosition(current);
    }


    /**
     * Reached after musicPlay; only now does the status become PLAY and the seek bar become
     * usable, so a tap on the play button before this stops playback instead of pausing it.
     */
    private void musicPrepared() {
        MUSIC_STAUTS = PLAY;
        playFragment.seekBarEnabled(true);
        setMediaPlayerStatus("正在播放中");
        playFragment.setMusicStatusText(statusText);
        playFragment.startAnimate();
    }

    /**
     * Resets progress on both views so the bar does not show the previous song's values while the
     * new one connects.
     */
    private void musicPreparing() {
        MUSIC_STAUTS = READY_PLAY;
        setMediaPlayerStatus("正在连接中，请稍候");
        playFragment.setMusicStatusText(statusText);
        clearMusicProgress();
        playFragment.clearSeekBar();
    }

    /**
     * Binds MusicData rows from the list it was given, which is the same list the activity
     * changes, so selection changes appear after notifyDataSetChanged.
     */
    private class MusicListAdapter extends RecyclerView.Adapter<MusicListViewHolder> {
        private Context mContext;
        private List<MusicData> musicDatas;
        private OnItemClickListener listener;
        /**
         * The animated icon request is built once and reused for each selected row.
         */
        private DrawableTypeRequest<Integer> gifResource;

        public MusicListAdapter(Context context, List<MusicData> musicDatas, OnItemClickListener mListener) {
            mContext = context;
            this.musicDatas = musicDatas;
            listener = mListener;
            gifResource = Glide.with(mContext).load(R.mipmap.music);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public MusicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
            return new MusicListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MusicListViewHolder holder, final int position) {
            MusicData musicData = musicDatas.get(position);
            // The number shown is the zero-based position, so the first row shows 0.
            holder.numView.setText(position + "");
            String musicName = musicData.name;

            // A trailing ".mp3" is cut off and written back into the entry, for example
            // "lullaby.mp3" becomes "lullaby". Titles set later from that entry then show the
            // shorter name.
            if (musicName.endsWith(".mp3")) {
                musicName = musicName.substring(0, musicName.lastIndexOf(".mp3"));
                musicData.name = musicName;
            }
            holder.titleView.setText(musicData.name);
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }
                });
            }

            // A selected row gets orange bold text and has the icon loaded but hidden. An
            // unselected row is gray, not bold, and has its image cleared, since holders are
            // reused for other rows.
            if (musicData.onSelected) {
                int color = getResources().getColor(R.color.orange);
                holder.numView.setTextColor(color);
                holder.numView.getPaint().setFakeBoldText(true);
                holder.titleView.setTextColor(color);
                holder.titleView.getPaint().setFakeBoldText(true);
                holder.onImageGif.setVisibility(View.INVISIBLE);
                gifResource.into(holder.onImageGif);
            } else {
                int color = getResources().getColor(R.color.black_200);
                holder.numView.setTextColor(color);
                holder.titleView.setTextColor(color);
                holder.numView.getPaint().setFakeBoldText(false);
                holder.titleView.getPaint().setFakeBoldText(false);
                holder.onImageGif.refreshDrawableState();
                holder.onImageGif.setVisibility(View.INVISIBLE);
                holder.onImageGif.setImageBitmap(null);
            }
            // The icon shows only when onlined is set, so a selected but paused or stopped row
            // stays orange with no icon.
            if (musicData.onlined) {
                holder.onImageGif.setVisibility(View.VISIBLE);
            } else {
                holder.onImageGif.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public int getItemCount() {
            return musicListData != null ? musicDatas.size() : 0;
        }
    }

    /**
     * Caches the number, title and icon views of one music_item row.
     */
    private class MusicListViewHolder extends RecyclerView.ViewHolder {
        private TextView numView;
        private TextView titleView;

        private ImageView onImageGif;

        public MusicListViewHolder(View itemView) {
            super(itemView);
            numView = (TextView) itemView.findViewById(R.id.num);
            titleView = (TextView) itemView.findViewById(R.id.song_name);
            onImageGif = (ImageView) itemView.findViewById(R.id.on_gif);
        }
    }

    /**
     * Draws a gray divider across each visible row, inset by the list's left and right padding.
     */
    private class MusicItemDecoration extends RecyclerView.ItemDecoration {
        private Paint paint;

        public MusicItemDecoration() {
            paint = new Paint();
            paint.setColor(Color.GRAY);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int count = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                // The rectangle spans from the row's bottom to one pixel below it, so each line is
                // one pixel high.
                float bottom = view.getBottom() + 1;
                float top = view.getBottom();
                c.drawRect(left, top, right, bottom, paint);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 2;
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
