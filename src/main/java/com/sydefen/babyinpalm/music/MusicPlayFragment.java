/*
 * Shows the now-playing panel: cover art that spins, the title, status text, a seek bar with
 * played and buffered progress, and mm:ss times. It must be hosted by MusicListDetailActivity.
 * That activity pushes state in through the public setters, and its static fields are read back
 * whenever the view is built. Button clicks and finished drags go the other way, as calls on the
 * activity. The seek bar starts disabled, and it only reports positions after the host calls
 * seekBarEnabled(true).
 */
package com.sydefen.babyinpalm.music;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.music.activity.MusicListDetailActivity;

import java.util.Calendar;

public class MusicPlayFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private LinearLayout rootLayout;
    private ImageView musicStautsButton;
    private ImageView playModeButton;
    private ImageView prefSongButton;
    private ImageView nextSongButton;
    private ImageView imageView;
    private ImageView hideBtn;
    private TextView totalPosition;
    private TextView currentPosition;
    private TextView musicStatus;
    private TextView titleView;
    private SeekBar musicSeekBar;
    /**
     * Last progress taken while the bar was enabled; onStopTrackingTouch seeks to it.
     */
    private int progress = 0;
    private ObjectAnimator rotateAnimation;
    /**
     * Rotation angle at the latest animation frame, so a new animation resumes where a paused one
     * stopped.
     */
    private float lastValue = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseView = inflater.inflate(R.layout.music_play_layout, container, false);
        initView(baseView);
        clearSeekBar();
        // On recreation the view is filled from the activity's static state; the cast assumes the
        // host type.
        if(savedInstanceState!=null && getActivity()!=null){
            MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
            setSeekBarMax(MusicListDetailActivity.totalPosition);
            setSeekBarCurrentPositin(MusicListDetailActivity.currentPosition);
            setSeekBarBufferPosition(MusicListDetailActivity.currentBufferPosition);
            setMusicStatusText(MusicListDetailActivity.statusText);
            setTitle(activity.currentMusicData.name);
            setMusicImage(activity.musicListData.url);

        }
        // Disabled at this point, so the setters run by onActivityCreated move the bar without
        // onProgressChanged reporting back to the activity.
        seekBarEnabled(false);
            // 返回用户interface
        return baseView;
    }

    private void setMusicImage(String url) {
        imageView.setTag(url);
        BabyInPalmApplication.getImageLoader().loadNetworkImage(imageView,url);
    }

    private void initView(View baseView) {
        rootLayout = (LinearLayout) baseView.findViewById(R.id.rootLayout);
        musicStautsButton = (ImageView) baseView.findViewById(R.id.play_status);
        nextSongButton = (ImageView) baseView.findViewById(R.id.next_button);
        prefSongButton = (ImageView) baseView.findViewById(R.id.pre_button);
        musicSeekBar = (SeekBar) baseView.findViewById(R.id.seekBar);
        playModeButton = (ImageView) baseView.findViewById(R.id.play_mode_button);
        imageView = (ImageView) baseView.findViewById(R.id.musicImage);
        titleView = (TextView) baseView.findViewById(R.id.song_name);
        currentPosition = (TextView) baseView.findViewById(R.id.currentPoint);
        totalPosition = (TextView) baseView.findViewById(R.id.totalPoint);
        musicStatus = (TextView) baseView.findViewById(R.id.song_status);
        hideBtn = (ImageView) baseView.findViewById(R.id.back);

        // The fragment listens to the seek bar and to every button, and onClick routes clicks by
        // view id.
        musicSeekBar.setOnSeekBarChangeListener(this);

        rootLayout.setOnClickListener(this);
        musicStautsButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        nextSongButton.setOnClickListener(this);
        prefSongButton.setOnClickListener(this);
        hideBtn.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * A max of 0 shows no progress until setSeekBarMax supplies the track length.
     */
    public void clearSeekBar(){
        musicSeekBar.setSecondaryProgress(0);
        musicSeekBar.setProgress(0);
        musicSeekBar.setMax(0);
        totalPosition.setText("00:00");
        currentPosition.setText("00:00");

    }

    /**
     * max is in milliseconds, the unit setTime formats; for example, 215000 shows 03:35.
     */
    public void setSeekBarMax(int max){
        musicSeekBar.setMax(max);
        totalPosition.setText(setTime(max));

    }

    public void setMusicStatusText(String text){
        musicStatus.setText(text);
    }

    public void setSeekBarCurrentPositin(int current){
        musicSeekBar.setProgress(current);
        currentPosition.setText(setTime(current));
    }

    public void setSeekBarBufferPosition(int current){
        musicSeekBar.setSecondaryProgress(current);

    }

    /**
     * Reads the value as epoch milliseconds and keeps only the minute and second fields, each
     * zero-padded, so 125000 gives 02:05; hours are dropped, so 3700000 gives 01:40.
     */
    public String setTime(int time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        StringBuffer timeBuffer = new StringBuffer();
        int minute=calendar.get(Calendar.MINUTE);
        int second=calendar.get(Calendar.SECOND);
        if (minute<10){
            timeBuffer.append(0);
        }
        timeBuffer.append(minute).append(":");
        if (second<10){
            timeBuffer.append(0);
        }
        timeBuffer.append(second);
        return timeBuffer.toString();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Drags and programmatic setProgress calls both arrive here with fromUser ignored, so
        // while the bar is enabled a setter call also reports to the activity; the nested
        // setProgress does not recurse because an unchanged value fires no callback.
        if(musicSeekBar.isEnabled()) {
            this.progress = progress;
            setSeekBarCurrentPositin(progress);
            MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
            if (activity != null) {
                activity.updatePlayPosition(progress, MusicListDetailActivity.totalPosition);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(musicSeekBar.isEnabled()) {
            MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
            if (activity != null) {
                // Sends no seek while paused; the position comes from the last onProgressChanged.
                if(MusicListDetailActivity.MUSIC_STAUTS!=MusicListDetailActivity.PAUSE) {
                    activity.notifySeekToPosition(this.progress);
                }
            }
        }
    }

    /**
     * Does nothing if an animation is already running; one linear turn takes 10 s and repeats
     * forever, starting from lastValue.
     */
    public void startAnimate(){
        if(rotateAnimation==null) {
            rotateAnimation = ObjectAnimator.ofFloat(imageView, "Rotation", lastValue, lastValue + 360);
            rotateAnimation.setDuration(10000);
            rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimation.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Saving the angle each frame lets pauseAnimate stop at the shown angle and
                    // startAnimate continue from it.
                    lastValue = (float) animation.getAnimatedValue();
                }
            });
            rotateAnimation.start();
        }
    }

    public void pauseAnimate(){
        if(rotateAnimation!=null){
            // cancel stops at the current frame and keeps the angle; the animator is dropped so
            // that startAnimate builds a new one.
            rotateAnimation.cancel();
            imageView.clearAnimation();
            rotateAnimation = null;
        }
    }

    public void stopAnimate(){
        if(rotateAnimation!=null){
            // Unlike cancel, end jumps to the end value before stopping.
            rotateAnimation.end();
            imageView.clearAnimation();
            rotateAnimation = null;
        }
    }

    @Override
    public void onClick(View v) {
        // rootLayout has no case, so its clicks do nothing, but being clickable it keeps touches
        // from reaching views behind the panel.
        switch (v.getId()){
            case R.id.play_mode_button:
                // Every case casts getActivity and needs the fragment to be attached.
                MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
                activity.swithPlayMode();
                break;
            case R.id.play_status:

                activity = (MusicListDetailActivity) getActivity();
                activity.switchPlayStatus();
                break;
            case R.id.pre_button:
                activity = (MusicListDetailActivity) getActivity();
                activity.preSong();
                break;
            case R.id.next_button:
                activity = (MusicListDetailActivity) getActivity();
                activity.nextSong();
                break;
            case R.id.back:
                activity = (MusicListDetailActivity) getActivity();
                activity.hideMusicPlayFragment();
                break;

        }
    }

    public void changeToQueue(){
        playModeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_loop_mode_press));
    }

    public void changeToRandom(){
        playModeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_random_mode_press));
    }

    public void changeToSingle(){
        playModeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_single_mode_press));
    }

    /**
     * Sets the same play-off icon as changeToTurnOff.
     */
    public void clearMusicStatusButton(){
        musicStautsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.big_playoff_press));
    }

    public void changeToTurnOn(){
        musicStautsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.big_playon_press));
    }

    public void changeToTurnOff(){
        musicStautsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.big_playoff_press));
    }

    public void seekBarEnabled(boolean enabled){
        musicSeekBar.setEnabled(enabled);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView on every creation, so the bar, status and cover are filled even
        // without saved state; the title is set only by the restore path or by the host.
        if(getActivity()!=null){
            MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
            setSeekBarMax(MusicListDetailActivity.totalPosition);
            setSeekBarCurrentPositin(MusicListDetailActivity.currentPosition);
            setSeekBarBufferPosition(MusicListDetailActivity.currentBufferPosition);
            setMusicStatusText(MusicListDetailActivity.statusText);
            setMusicImage(activity.musicListData.url);
        }

    }
}
