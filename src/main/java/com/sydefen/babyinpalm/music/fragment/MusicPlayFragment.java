/*
 * Shows the now-playing screen for a song list: a seek bar with elapsed and total time, status
 * text, title, a rotating cover image, and play, next, previous, play-mode, hide and share
 * buttons. Playback state is not kept here. It is read from static and instance fields of the
 * hosting MusicListDetailActivity, and every button or seek action is forwarded to that activity,
 * which calls back into the public setters to update the views. The host must be a
 * MusicListDetailActivity, since every lookup casts getActivity() to it. The seek bar starts
 * disabled and reacts to progress changes only after seekBarEnabled(true).
 */
package com.sydefen.babyinpalm.music.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.music.activity.MusicListDetailActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.Calendar;

public class MusicPlayFragment extends Fragment
    implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

  private ImageView musicStautsButton;
  private ImageView nextSongButton;
  private ImageView prefSongButton;
  private ImageView playModeButton;
  private SeekBar musicSeekBar;
  private TextView currentPosition;
  private TextView totalPosition;
  private TextView titleView;
  /**
   * Last seek bar value seen while the bar is enabled; sent as the seek target when a drag ends.
   */
  private int progress = 0;
  private TextView musicStatus;
  private ImageView imageView;
  private ImageView hideBtn;
  private ObjectAnimator rotateAnimation;
  private LinearLayout rootLayout;
  private ImageView share_music;
  /**
   * Rotation angle reached by the cover animation, updated on every frame so that a new animator
   * can start where the cancelled one stopped.
   */
  private float lastValue = 0;

  private ShareAction mshareaction;
  private ShareBoardConfig sbc;

  /**
   * Inflates and wires the layout and zeroes the seek bar. When recreated from saved state, it
   * copies the activity's last known duration, position, buffer, status, title and cover into the
   * views. The seek bar is disabled on return whatever the saved state holds.
   */
  @Nullable@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.music_play_layout,container,false);
    initView(view);
    clearSeekBar();

    if (savedInstanceState != null && getActivity()!=null){
      MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
      setSeekBarMax(MusicListDetailActivity.totalPosition);
      setSeekBarCurrentPositin(MusicListDetailActivity.currentPosition);
      setSeekBarBufferPosition(MusicListDetailActivity.currentBufferPosition);
      setMusicStatusText(MusicListDetailActivity.statusText);
      if (activity.currentMusicData != null) setTitle(activity.currentMusicData.name);
      setMusicImage(activity.musicListData.url);
    }

    seekBarEnabled(false);
    return view;
  }

  /**
   * Tags the image view with the URL before loading the image through the application's image
   * loader.
   */
  private void setMusicImage(String url){
    imageView.setTag(url);
    BabyInPalmApplication.getImageLoader().loadNetworkImage(imageView, url);
  }

  /**
   * Must run before any setter, since they all use these fields; this fragment is the single
   * listener for clicks and seek changes, and onClick tells the sources apart by view id.
   */
  private void initView(View view){
    rootLayout= (LinearLayout) view.findViewById(R.id.rootLayout);
    musicStautsButton= (ImageView) view.findViewById(R.id.play_status);
    nextSongButton= (ImageView) view.findViewById(R.id.next_button);
    prefSongButton= (ImageView) view.findViewById(R.id.pre_button);
    musicSeekBar= (SeekBar) view.findViewById(R.id.seekBar);
    playModeButton= (ImageView) view.findViewById(R.id.play_mode_button);
    imageView= (ImageView) view.findViewById(R.id.musicImage);
    titleView= (TextView) view.findViewById(R.id.song_name);
    currentPosition= (TextView) view.findViewById(R.id.currentPoint);
    totalPosition= (TextView) view.findViewById(R.id.totalPoint);
    musicStatus= (TextView) view.findViewById(R.id.song_status);
    hideBtn= (ImageView) view.findViewById(R.id.back);
    musicSeekBar.setOnSeekBarChangeListener(this);
    rootLayout.setOnClickListener(this);
    musicStautsButton.setOnClickListener(this);
    playModeButton.setOnClickListener(this);
    nextSongButton.setOnClickListener(this);
    prefSongButton.setOnClickListener(this);
    hideBtn.setOnClickListener(this);

    share_music = (ImageView) view.findViewById(R.id.share_music);
    share_music.setOnClickListener(this);
  }

  /**
   * Ends the cover rotation so the animator does not outlive the fragment.
   */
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
   * Resets progress, buffer and max to 0 and both labels to 00:00, so no stale values show before
   * any state is restored.
   */
  public void clearSeekBar(){
    musicSeekBar.setSecondaryProgress(0);
    musicSeekBar.setProgress(0);
    musicSeekBar.setMax(0);
    totalPosition.setText("00:00");
    currentPosition.setText("00:00");
  }

  /**
   * Max, progress and buffer share one unit, milliseconds as setTime reads them, so the bar and
   * the labels stay on one scale.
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
   * Formats milliseconds as mm:ss by reading the minute and second fields of a Calendar set to
   * that instant, padding each value below 10 with a zero; for example, 125000 gives minute 2 and
   * second 5, so "02:05".
   */
  public String setTime(int time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);

    StringBuffer buffer=new StringBuffer();

    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    if (minute<10){
      buffer.append(0);
    }

    buffer.append(minute);

    buffer.append(":");

    if (second<10){
      buffer.append(0);
    }

    buffer.append(second);

    return buffer.toString();
  }

  /**
   * Acts only while the bar is enabled. fromUser is not checked, so setProgress calls made in code
   * also land here; each one stores the value, refreshes the elapsed label and reports the
   * position to the activity against the activity's stored total.
   */
  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (musicSeekBar.isEnabled()){
      this.progress=progress;
      setSeekBarCurrentPositin(progress);
      MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();

      if (activity!=null){
        activity.updatePlayPosition(progress,
            MusicListDetailActivity.totalPosition);
      }
    }
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
  }

  /**
   * When a drag ends, asks the activity to seek to the stored progress unless the activity status
   * is PAUSE; while paused, only the position already reported in onProgressChanged is kept.
   */
  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    if (musicSeekBar.isEnabled()){
      MusicListDetailActivity activity =
          (MusicListDetailActivity) getActivity();
      if (activity!=null && MusicListDetailActivity.MUSIC_STAUTS!=MusicListDetailActivity.PAUSE){
        activity.notifySeekToPosition(progress);
      }
    }
  }

  /**
   * Builds an animator only when none exists, so repeated calls do not stack. It turns the cover
   * once every 10 seconds at constant speed, forever, starting from lastValue; a cover paused at
   * 90 degrees resumes with 90 to 450.
   */
  public void startAnimate(){
    if (rotateAnimation==null){
      rotateAnimation =
          ObjectAnimator.ofFloat(imageView, "Rotation", lastValue, lastValue + 360);
      rotateAnimation.setDuration(10 * 1000);
      rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
      rotateAnimation.setRepeatMode(ValueAnimator.RESTART);//重新从头执行
      rotateAnimation.setInterpolator(new LinearInterpolator());
      rotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          lastValue = (Float) animation.getAnimatedValue();
        }
      });
      rotateAnimation.start();
    }
  }

  /**
   * Cancels and drops the animator, leaving lastValue at the angle reached so that startAnimate
   * continues from it.
   */
  public void pauseAnimate(){
    if (rotateAnimation!=null){
      rotateAnimation.cancel();
      imageView.clearAnimation();
      rotateAnimation=null;
    }
  }

  /**
   * Like pauseAnimate, but end() moves the animation to its end value before the animator is
   * dropped.
   */
  public void stopAnimate(){
    if (rotateAnimation!=null){
      rotateAnimation.end();
      imageView.clearAnimation();
      rotateAnimation=null;
    }
  }

  /**
   * Routes each button by view id to the matching activity method. Share does nothing when no song
   * is current; otherwise it shares the song URL, titled with the song name and with the list
   * image as thumbnail, and reports the outcome through YMShareListener.
   */
  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.back:
        MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
        activity.hideMusicPlayFragment();
        break;
      case R.id.next_button:
        activity = (MusicListDetailActivity) getActivity();
        activity.nextSong();
        break;
      case R.id.play_mode_button:
        activity = (MusicListDetailActivity) getActivity();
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
      case R.id.share_music:
        activity = (MusicListDetailActivity) getActivity();
        if (activity.currentMusicData == null) break;
        UMWeb web = new UMWeb(activity.currentMusicData.url);
        web.setTitle(activity.currentMusicData.name);
        web.setThumb(new UMImage(activity, activity.musicListData.url));
        mshareaction = new ShareAction(activity).withMedia(web).setCallback(new YMShareListener());
        mshareaction.open();
        break;
    }
  }

  /**
   * The three play-mode setters only swap the mode button's background; the activity switches the
   * mode itself.
   */
  public void changeToQueue(){
    playModeButton.setBackgroundDrawable(
        BabyInPalmApplication.getContext().getResources().getDrawable(R.drawable.play_loop_mode_press));
  }

  public void changeToRandom(){
    playModeButton.setBackgroundDrawable(
        BabyInPalmApplication.getContext().getResources().getDrawable(R.drawable.play_random_mode_press));
  }

  public void changeToSingle(){
    playModeButton.setBackgroundDrawable(
        BabyInPalmApplication.getContext().getResources().getDrawable(R.drawable.play_single_mode_press));
  }

  /**
   * Uses the same drawable as changeToTurnOff.
   */
  public void clearMusicStatusButton(){
    musicStautsButton.setBackgroundDrawable(
        BabyInPalmApplication.getContext().getResources().getDrawable(R.drawable.big_playoff_press));
  }

  public void changeToTurnOn(){
    musicStautsButton.setBackgroundDrawable(
        BabyInPalmApplication.getContext().getResources().getDrawable(R.drawable.big_playon_press));
  }

  public void changeToTurnOff(){
    musicStautsButton.setBackgroundDrawable(
        BabyInPalmApplication.getContext().getResources().getDrawable(R.drawable.big_playoff_press));
  }

  public void seekBarEnabled(boolean enabled){
    musicSeekBar.setEnabled(enabled);
  }

  public void setTitle(String title){
    titleView.setText(title);
  }

  /**
   * Once the activity exists, copies its duration, position, buffer, status and list image into
   * the views; the title is set only in onCreateView and by setTitle.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getActivity()!=null){
      MusicListDetailActivity activity = (MusicListDetailActivity) getActivity();
      setSeekBarMax(MusicListDetailActivity.totalPosition);
      setSeekBarCurrentPositin(MusicListDetailActivity.currentPosition);
      setSeekBarBufferPosition(MusicListDetailActivity.currentBufferPosition);
      setMusicStatusText(MusicListDetailActivity.statusText);
      setMusicImage(activity.musicListData.url);
    }
  }

  /**
   * Shows a short toast naming the platform on success, failure or cancel; a failure also logs the
   * throwable's message when there is one.
   */
  private class YMShareListener implements UMShareListener {

    @Override public void onStart(SHARE_MEDIA platform) {
    }

    @Override public void onResult(SHARE_MEDIA shareMedia) {
      Toast.makeText(getActivity(), shareMedia + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
      Toast.makeText(getActivity(), share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
      if (throwable != null) {
        Log.d("throw", "throw:" + throwable.getMessage());
      }
    }

    @Override public void onCancel(SHARE_MEDIA share_media) {
      Toast.makeText(getActivity(), share_media + " 分享取消啦", Toast.LENGTH_SHORT).show();
    }
  }
}
