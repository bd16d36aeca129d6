/*
 * Plays one streamed song at a time in the background with a MediaPlayer, driven entirely by
 * broadcasts. The inner MusicPlayReceiver, registered in onCreate, turns play, pause, continue,
 * stop, seek and loop intents into calls on the player. The player's callbacks and a once-a-second
 * Timer answer with broadcasts for the preparing, prepared, failed, buffering, seek-finished,
 * complete and progress events. Position and duration are cached in fields shared by the timer
 * thread, the preparing thread and the main thread, and some decisions read static state of
 * MusicListDetailActivity.
 */
package com.sydefen.babyinpalm.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.music.activity.MusicListDetailActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayService extends Service
    implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

  private static final String TAG="MusicPlayService";
  /**
   * Actions and extra keys of the outgoing broadcasts; progress carries position and duration in
   * milliseconds, and buffer carries a buffered position in the same unit.
   */
  public static final String MUSIC_PROGRESS_ACTION = "com.sydefen.babyinpalm.action.music.progress";
  public static final String MUSIC_DURATION = "music_duration";
  public static final String MUSIC_CURRENT_POSITION = "music_current_position";
  public static final String MUSIC_BUFFER_PROGRESS_BUFFER = "com.sydefen.babyinpalm.action.music.buffer.progress";
  public static final String MUSIC_BUFFER_CURRENT_POSITION = "music_buffer_current_position";
  public static final String MUSIC_COMPLETE_ACTION = "com.sydefen.babyinpalm.action.music.complete";
  public static final String MUSIC_PREPARING_ACTION = "com.sydefen.babyinpalm.action.music.preparing";
  public static final String MUSIC_PREPARE_FAIL_ACTION="com.sydefen.babyinpalm.action.music.prepare_fail";
  public static final String MUSIC_PREPARED_ACTION="com.sydefen.babyinpalm.action.music.prepared";
  public static final String MUSIC_SEEK_FINISH_ACTION="com.sydefen.babyinpalm.action.music.seek_finish";
  public static final String MUSIC_BUFFERING_ACTION="com.sydefen.babyinpalm.action.music.buffering";
  /**
   * One player reused for every song; it is replaced only when the media server dies.
   */
  private MediaPlayer mediaPlayer;
  private MusicPlayReceiver musicPlayReceiver;
  /**
   * Created once in onCreate; each playing period adds one TimerTask, and stopTimer cancels that
   * task while keeping the timer.
   */
  private Timer listenerMusicPositionTimer;
  private TimerTask timerTask;

  /**
   * Last position read by the timer task; compared with the activity's position when playback
   * resumes.
   */
  private int currentPosition=0;
  /**
   * Song duration in ms; 0 means not yet read. It is cleared whenever a song is reset or stopped,
   * so the next timer tick reads it again.
   */
  private int totalPosition=0;

  /**
   * Current stream URL, set from the play broadcast and reused when recovering after the server
   * dies.
   */
  private String url;

  /**
   * The player and timer must exist before the receiver is registered, because any received
   * command can touch them.
   */
  @Override public void onCreate() {
    super.onCreate();
    initMediaPlayer();
    listenerMusicPositionTimer = new Timer();
    musicPlayReceiver=new MusicPlayReceiver();

    registerLocalReceiver();
  }

  private void registerLocalReceiver(){
    IntentFilter intentFilter=new IntentFilter();
    intentFilter.addAction(MusicPlayReceiver.MUSIC_SEEK_TO);
    intentFilter.addAction(MusicPlayReceiver.MUSIC_PLAY);
    intentFilter.addAction(MusicPlayReceiver.MUSIC_PAUSE);
    intentFilter.addAction(MusicPlayReceiver.MUSIC_CONTINUE_PLAY);
    intentFilter.addAction(MusicPlayReceiver.MUSIC_STOP);
    intentFilter.addAction(MusicPlayReceiver.MUSIC_LOOP);

    registerReceiver(musicPlayReceiver,intentFilter);
  }

  private void initMediaPlayer() {
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnBufferingUpdateListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnSeekCompleteListener(this);
    mediaPlayer.setOnInfoListener(this);
  }

  /**
   * Unregisters the receiver, stops progress reports and resets the player at once, then posts a
   * message one second later through handle that releases the player and cancels the timer.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(musicPlayReceiver);
    stopTimer();

    handle.sendEmptyMessageDelayed(0,1000);
    if (mediaPlayer != null) {
      mediaPlayer.reset();
    }
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    return super.onStartCommand(intent, flags, startId);
  }



  /**
   * Prepares on a new thread: reset, clear the cached duration, set the URL, announce preparing,
   * then prepareAsync; playback starts in onPrepared. An IOException is broadcast as a prepare
   * failure, while other exceptions end silently.
   */
  private void musicPlay(){
    if (mediaPlayer!=null){

      LogUtil.d(TAG, "musicPlay");

      new Thread(new Runnable() {
        @Override public void run() {
          try {
            mediaPlayer.reset();
            totalPosition=0;
            mediaPlayer.setDataSource(url);
            sendMusicPreparing();
            mediaPlayer.prepareAsync();

          } catch (IOException e) {
            sendMusicPrepareFail();
          }catch (Exception e){

          }
        }
      }).start();
    }
  }

  /**
   * Cancels and purges the current task but keeps the timer alive for the next startTimer; also
   * clears the cached duration.
   */
  private void stopTimer(){
    if (listenerMusicPositionTimer!=null){
      totalPosition=0;

      if (timerTask!=null){
        timerTask.cancel();
        timerTask=null;
      }

      listenerMusicPositionTimer.purge();
    }
  }

  /**
   * Pauses and stops progress reports only when the player is playing; otherwise it only logs.
   */
  private void musicPause(){
    if (mediaPlayer!=null){
      if (mediaPlayer.isPlaying()){

        LogUtil.e(TAG,"音乐在播放，但却按了暂停");
        mediaPlayer.pause();
        stopTimer();
      }else{
        LogUtil.e(TAG,"音乐没有在播放，但却按了暂停");
      }

    }
  }

  /**
   * Restarts progress reports and playback. If the activity's position differs from the one the
   * timer last read, for example a drag from 40000 to 60000 while paused, it seeks there before
   * starting.
   */
  private void musicContinue(){
    if (mediaPlayer!=null){

      startTimer();

      if (currentPosition!=MusicListDetailActivity.currentPosition){
        musicSeekToPosition(MusicListDetailActivity.currentPosition);
        mediaPlayer.start();
      }else{
        mediaPlayer.start();
      }
    }
  }

  /**
   * Returns no binder, so the service is controlled only through broadcasts.
   */
  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
    sendMusicBufferProgress(percent);
  }

  /**
   * Unless looping is on, resets the player and stops the timer; the complete broadcast is sent in
   * both cases.
   */
  @Override public void onCompletion(MediaPlayer mp) {
    if (!mediaPlayer.isLooping()){
      mediaPlayer.reset();
      stopTimer();
    }

    sendMusicComplete();
  }

  private void sendMusicComplete(){
    Intent intent=new Intent();
    intent.setAction(MUSIC_COMPLETE_ACTION);
    sendBroadcast(intent);
  }

  /**
   * Announces prepared, starts playback and begins the per-second progress reports.
   */
  @Override public void onPrepared(MediaPlayer mp) {
    sendMusicPrepared();
    mediaPlayer.start();
    startTimer();
  }

  /**
   * Schedules a task on the timer's thread that first runs after 1 s and then every 1 s. While
   * playing, each run reads the position, reads the duration once per song, and broadcasts both;
   * player exceptions are ignored.
   */
  private void startTimer(){
    timerTask = new TimerTask() {
      @Override public void run() {
        try {
          if (mediaPlayer!=null && mediaPlayer.isPlaying()){
            currentPosition=mediaPlayer.getCurrentPosition();

            if (totalPosition==0){
              totalPosition=mediaPlayer.getDuration();
            }

            sendMusicCurrentProgress(currentPosition,totalPosition);
          }
        }catch (Exception e){
        }
      }
    };
    listenerMusicPositionTimer.schedule(timerTask,1000,1000);
  }

  private void sendMusicCurrentProgress(int playedTime,int duration){
    Intent intent=new Intent();
    intent.putExtra(MUSIC_CURRENT_POSITION,playedTime);
    intent.putExtra(MUSIC_DURATION,duration);
    intent.setAction(MUSIC_PROGRESS_ACTION);
    sendBroadcast(intent);
  }

  /**
   * Converts a buffered percentage into a position: with a 200000 ms duration, 30 percent gives
   * 60000. Nothing is sent at 0 percent, and before the timer has read the duration the position
   * comes out as 0.
   */
  private void sendMusicBufferProgress(int percent){
    if (percent!=0){
      Intent intent=new Intent();
      int currentPosition = totalPosition * percent / 100;
      intent.putExtra(MUSIC_BUFFER_CURRENT_POSITION, currentPosition);
      intent.setAction(MUSIC_BUFFER_PROGRESS_BUFFER);
      sendBroadcast(intent);
    }
  }

  void sendMusicPreparing(){
    Intent intent=new Intent();
    intent.setAction(MUSIC_PREPARING_ACTION);
    sendBroadcast(intent);
  }

  /**
   * Also stops the timer so that no progress is reported for the failed song.
   */
  void sendMusicPrepareFail(){
    stopTimer();

    Intent intent=new Intent();
    intent.setAction(MUSIC_PREPARE_FAIL_ACTION);
    sendBroadcast(intent);
  }

  void sendMusicPrepared(){
    Intent intent=new Intent();
    intent.setAction(MUSIC_PREPARED_ACTION);
    sendBroadcast(intent);
  }

  @Override public void onSeekComplete(MediaPlayer mp) {
    Intent intent=new Intent();
    intent.setAction(MUSIC_SEEK_FINISH_ACTION);
    sendBroadcast(intent);
  }

  /**
   * If the media server died, the player is released and rebuilt, then the same URL is prepared
   * again, looping when the activity is in SINGLE mode. An IO error code in extra is broadcast as
   * a prepare failure. Returning false lets MediaPlayer go on to call onCompletion.
   */
  @Override public boolean onError(MediaPlayer mp, int what, int extra) {

    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      mediaPlayer.release();
      mediaPlayer = null;
      initMediaPlayer();

      mediaPlayer.reset();
      try {
        totalPosition=0;
        mediaPlayer.setDataSource(url);
        sendMusicPreparing();
        mediaPlayer.prepareAsync();

        if (MusicListDetailActivity.MUSIC_PLAY_MODE==MusicListDetailActivity.SINGLE){
          mediaPlayer.setLooping(true);
        }
      } catch (IOException e) {
        LogUtil.e(TAG, "音乐播放失败 IOException");
        sendMusicPrepareFail();
        e.printStackTrace();
      }catch (Exception e){
        LogUtil.e(TAG, "音乐播放失败 Exception");
        e.printStackTrace();
      }

    }

    if(extra == MediaPlayer.MEDIA_ERROR_IO) {
      sendMusicPrepareFail();
    }

    return false;
  }

  /**
   * Broadcasts when buffering starts and logs every info code; returning true marks the info as
   * handled.
   */
  @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
    if (what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
      sendMusicMusicBuffering();
    }

    LogUtil.e(TAG,what+":"+extra);

    return true;
  }

  private void sendMusicMusicBuffering(){
    Intent intent=new Intent();
    intent.setAction(MUSIC_BUFFERING_ACTION);
    sendBroadcast(intent);
  }

  /**
   * Sets single-song looping; onCompletion reads this flag to decide whether to reset.
   */
  private void musicLoop(boolean singleLoop){
    if (mediaPlayer!=null){
      mediaPlayer.setLooping(singleLoop);
    }

  }

  /**
   * Resets the player and clears the duration and the progress task, leaving the player ready for
   * the next setDataSource.
   */
  private void musicStop(){
    if (mediaPlayer!=null){
      mediaPlayer.reset();
      totalPosition=0;
      stopTimer();
    }
  }

  private void musicSeekToPosition(int currentPosition){
    mediaPlayer.seekTo(currentPosition);
  }

  /**
   * Maps each control action to a private method: play reads the URL from the music_url extra,
   * seek reads the target from music_seek_position (default 0), and loop reads the flag from
   * music_single_loop (default false).
   */
  class MusicPlayReceiver extends BroadcastReceiver{
    public static final String MUSIC_SEEK_TO="com.sydefen.babyinpalm.music.seek_to";
    public static final String MUSIC_PLAY="com.sydefen.babyinpalm.music.play";
    public static final String MUSIC_PAUSE="com.sydefen.babyinpalm.music.pause";
    public static final String MUSIC_CONTINUE_PLAY="com.hongis.babyinpalm.music.continue_play";
    public static final String MUSIC_STOP="com.sydefen.babyinpalm.music.stop";
    public static final String MUSIC_LOOP="com.sydefen.babyinpalm.music.loop";

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action==MUSIC_SEEK_TO){
        int currentPosition=intent.getIntExtra("music_seek_position",0);
        musicSeekToPosition(currentPosition);
      }else if (action==MUSIC_PLAY){
        url=intent.getStringExtra("music_url");
        musicPlay();
      }else if (action==MUSIC_PAUSE){
        musicPause();
      }else if (action==MUSIC_CONTINUE_PLAY){
        musicContinue();
      }else if (action==MUSIC_STOP){
        musicStop();
      }else if (action==MUSIC_LOOP){
        boolean singleLoop = intent.getBooleanExtra("music_single_loop", false);
        musicLoop(singleLoop);
      }
    }
  }

  /**
   * Created on the thread that builds the service, so the delayed message from onDestroy runs
   * there; it releases the player, then cancels and drops the timer for good.
   */
  private Handler handle = new Handler(){
    @Override public void handleMessage(Message msg) {
      if (mediaPlayer != null) {
        mediaPlayer.reset();
        mediaPlayer.release();
      }

      listenerMusicPositionTimer.cancel();
      listenerMusicPositionTimer.purge();
      listenerMusicPositionTimer=null;
    }
  };

}
