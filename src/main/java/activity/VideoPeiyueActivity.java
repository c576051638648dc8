/*
 * Lets the user pick background music for the video named by the "path" extra, previews that video
 * on a loop, and on finish mixes the chosen track into a new file. MusicListActivity returns
 * audioPath and two volumes through onActivityResult, and addMusic passes them, the source path
 * and an output path to EpEditor.music. Progress callbacks store a fraction in currentProgress,
 * and a one-second Timer reads it through mHandler to update MProgressDialog. Message codes sent
 * to mHandler drive the toasts, showing and closing the dialog, and, once progress reaches 1,
 * opening VideoPlayerActivity with the output path and closing this screen.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shineyie.wurenxiangwo.R;

import java.util.Timer;
import java.util.TimerTask;

import utils.Constants;
import utils.EpEditor;
import utils.MProgressDialog;
import utils.OnEditorListener;
import utils.ToastUtils;

import view.DecimalScaleRulerView;

public class VideoPeiyueActivity extends Activity{


  private LinearLayout back;
  private LinearLayout tv_finish_video;
  private ImageView button;
  private RelativeLayout rl_video;
  private TextView mWeightValueTwo;
  private TextView title;
  /**
   * Source video from the launching intent; it is both the preview source and the input to the
   * mix.
   */
  private String path;
  private int videoHeight;
  private int videoWidth;
  private int windowHeight;
  private int windowWidth;
  private DecimalScaleRulerView mWeightRulerView;
  private VideoView mPreview;
  /**
   * Stays null until the music list returns a track, and addMusic refuses to start while it is
   * null.
   */
  private String audioPath;
  private int videoDuration;
  /**
   * Output file chosen in addMusic; message 4 hands it to VideoPlayerActivity.
   */
  private String videoPath;
  private int startTime;
  private int endTime;
  private int stopTime;
  /** 滑动的重量 */
  private float mWeight = 0;
  /** 最大值 */
  private float mMaxWeight = 60; // 默认为60
  /** 最小值 */
  private float mMinWeight = 0;// 默认为0

  private float length;
  private float start = 0;
  private float stop;
  /**
   * Both volumes keep these defaults (0 and 1) until the music list returns "v1" and "v2", and are
   * passed unchanged to EpEditor.music.
   */
  private float volume1 = 0F;
  private float volume2 = 1F;

  /**
   * Latest fraction reported by onProgress, written from the editor callback and read by the timer
   * runnable; it is reset to 0 once the runnable sees a value of 1 or more.
   */
  private float currentProgress = 0;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_video_peiyue);
    windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
    windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
    path = getIntent().getStringExtra("path");
    initUI();
    // Builds the dialog once here, so showProgressDialog can rely on mMProgressDialog already
    // existing when the finish button is tapped.
    configDialogWithProgress();
  }

  private void initUI() {
    button = (ImageView) findViewById(R.id.peiyue);
    back = (LinearLayout) findViewById(R.id.activity_head_left);
    tv_finish_video = (LinearLayout) findViewById(R.id.activity_head_right);
    rl_video = (RelativeLayout) findViewById(R.id.rl_video);
    title = (TextView) findViewById(R.id.activity_head_title);
    title.setText("视频配乐");

    mWeightValueTwo = (TextView) findViewById(R.id.tv_user_weight_value_two);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    tv_finish_video.setOnClickListener(new View.OnClickListener() {
      @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
      @Override
      public void onClick(View view) {
        addMusic();
      }
    });
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goMusicListActivity();
      }
    });
    mPreview = (VideoView) findViewById(R.id.preview);
    mPreview.setVideoPath(path);
    // Restarting on completion makes the preview loop for as long as the screen is open.
    mPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        play();
      }
    });
    play();
  }

  private void play(){
    if(mPreview != null){
      mPreview.start();
    }
  }

  @Override
  protected void onResume(){
    super.onResume();
    if(mPreview != null){
      mPreview.start();
    }
  }
  @Override
  protected void onPause(){
    super.onPause();
    if(mPreview != null){
      mPreview.pause();
    }
  }
  private AlertDialog progressDialog;
  private MProgressDialog mMProgressDialog;
  public void closeProgressDialog(){
    try{
      if(progressDialog != null){
        progressDialog.dismiss();
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stopping the timer first keeps its task from posting more dialog updates after the activity
    // is gone.
    destroyTimer();
    if(mPreview != null){
      mPreview.destroyDrawingCache();
      // With mPreview null, play, onResume and onPause all become no-ops.
      mPreview = null;
    }
  }
  /**
   * 添加音乐
   */

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  private void addMusic(){
    // Message 0 only shows a "choose music" toast, so nothing is mixed until a track has been
    // picked.
    if (audioPath == null) {
      mHandler.sendEmptyMessage(0);
      return;
    }
    EpEditor epEditor = new EpEditor(this);
    // Message 2 shows the progress dialog and starts the polling timer before the editor begins
    // its work.
    mHandler.sendEmptyMessage(2);
    videoPath = Constants.getOutputVideopath();
    if(epEditor != null){
      epEditor.music(path, audioPath, videoPath, volume1, volume2, new OnEditorListener() {
        @Override
        public void onSuccess() {
          // Success only logs, because the move to the player screen is driven by onProgress
          // reporting 1.
          System.out.println("ss============");
        }

        @Override
        public void onFailure() {
          System.out.println("ff============");
          // Message 1 stops the timer, closes the dialog and shows a failure toast.
          mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onProgress(float v) {
          System.out.println("vv=============="+v);
          currentProgress = v;
          // Only a value of exactly 1 sends message 4; anything less just updates the stored
          // fraction.
          if(v == 1){
            mHandler.sendEmptyMessage(4);
          }
        }
      });
    }


  }

  /**
   * Created during field setup on the main thread, so every message and runnable sent here,
   * including those from the editor callbacks and the Timer thread, runs on the UI thread.
   */
  Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          ToastUtils.show(VideoPeiyueActivity.this, "请选择\t配乐");
          break;
        case 1:
          destroyTimer();
          delayDismissProgressDialog();
          ToastUtils.show(VideoPeiyueActivity.this, "添加音乐失败");
          break;
        case 2:
          showProgressDialog();
          break;
        case 4:{
          // Closing the dialog also fires its dismiss listener, which clears every queued message
          // and runnable on this handler.
          delayDismissProgressDialog();
          ToastUtils.show(VideoPeiyueActivity.this, "配乐完成");
          Intent intent = new Intent(VideoPeiyueActivity.this, VideoPlayerActivity.class);
          intent.putExtra("path", videoPath);
          startActivity(intent);
          // Finishing means the back key from the player does not return to this screen.
          finish();
        }
          break;
        case 5:
          ToastUtils.show(VideoPeiyueActivity.this, "已经选好了配乐");
          break;

        default:
          break;
      }
    };
  };

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
                                  final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only resultCode is checked, so any result carrying 1001 is accepted; Bundle.getFloat returns
    // 0 for a missing key, so absent "v1" or "v2" values set that volume to 0.
    if (resultCode == 1001 && data != null) {
      audioPath = data.getExtras().getString("audioPath");
      volume1 = data.getExtras().getFloat("v1");
      volume2 = data.getExtras().getFloat("v2");
      System.out.println("volume1========"+volume1+"  volume2"+volume2+ "  audioPath = "+audioPath);
      if (audioPath != null) {
        mHandler.sendEmptyMessage(5);
      }
    }
  }

  public void goMusicListActivity() {
    Intent intent = new Intent(this, MusicListActivity.class);
    // Request code 1001; the chosen track and volumes come back in onActivityResult.
    startActivityForResult(intent, 1001);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }


  private void configDialogWithProgress() {
    // Disabling outside touches keeps the dialog from being closed by a stray tap while mixing
    // runs.
    mMProgressDialog = new MProgressDialog.Builder(this).isCanceledOnTouchOutside(false)
            //配置progress的粗细和外圈的颜色
            .setProgressRimColor(getResources().getColor(R.color.colorDialogProgressRimColor))
            .setProgressRimWidth(1)
            //设置消失的监听
            .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                @Override
                public void dismiss() {
                  // Clearing the whole queue also drops the 500 ms delayed dismiss and any timer
                  // runnable still waiting, so none of them run after the dialog has closed.
                  mHandler.removeCallbacksAndMessages(null);
                }
            })
            .build();
  }

  public void showProgressDialog(){
      mMProgressDialog.showWithProgress();
    initTimer();
  }

  private Timer timer;
  private TimerTask task;
  private void initTimer() {
    // Cancelling any existing timer first keeps a second call from leaving two timers posting
    // updates.
    destroyTimer();
    timer = new Timer();
    task = new TimerTask() {
      @Override
      public void run() {
        // TimerTask runs on the Timer's own thread, so the dialog update is posted to mHandler to
        // run on the UI thread.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            //当progress的进度小于1的时候，就根据通知的进度显示
            if (currentProgress < 1) {
              // The fraction becomes a whole percentage, for example 0.375 gives 37.
              int pro = (int) (currentProgress * 100);
              mMProgressDialog.setDialogProgress(pro, "配乐稍微有点慢喔,请稍微等等等一下～");
            } else {
              destroyTimer();
              // Resetting lets a later mix start its dialog from 0 instead of finishing at once.
              currentProgress = 0;
              mMProgressDialog.setDialogProgress(1.0F, "完成");
              //延迟消失操作
              mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  mMProgressDialog.dismiss();
                }
              }, 500);
            }
          }
        });
      }
    };
    // The first run happens immediately, then once every 1000 ms until destroyTimer cancels it.
    timer.schedule(task, 0, 1000);
  }

  private void destroyTimer(){
    // Both must be set to cancel; clearing them afterwards lets this be called repeatedly, as
    // onDestroy and message 1 do.
    if (null != timer && null != task) {
      timer.cancel();
      task.cancel();
      timer = null;
      task = null;
    }
  }

  private void delayDismissProgressDialog(){
    // Dismisses at once whenever the dialog has been built.
    if (null != mMProgressDialog) {
        mMProgressDialog.dismiss();
    }
  }

}
