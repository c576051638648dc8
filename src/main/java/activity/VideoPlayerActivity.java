/*
 * Plays the video at the "path" extra in a fullscreen loop and asks whether to keep it before
 * leaving. The header export button and the back key both open the same confirmation dialog.
 * Keeping sends message 1, which toasts and asks the media scanner to index the file; discarding
 * sends message 2 and deletes the file through FileHelper. Either choice finishes the activity.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shineyie.wurenxiangwo.R;

import java.io.File;

import utils.FileHelper;
import utils.ToastUtils;

import view.MyAlertDialog;

public class VideoPlayerActivity extends Activity {

    private VideoView vv_play;
    private int windowHeight;
    private int windowWidth;
    private String path;
    private TextView right;
    private TextView title;
    private LinearLayout back;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        vv_play = (VideoView) findViewById(R.id.vv_play);
        title = (TextView) findViewById(R.id.activity_head_title);
        title.setText("视频预览");
        title.setVisibility(View.VISIBLE);
        right = (TextView) findViewById(R.id.head_right);
        right.setText("导出");
        back = (LinearLayout) findViewById(R.id.activity_head_left);
        // With the header back arrow hidden, the only ways out are the export button and the back
        // key, both of which go through saveVideo.
        back.setVisibility(View.INVISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveVideo();
            }
        });
        windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        path = getIntent().getStringExtra("path");
        vv_play.setVideoPath(path);

        // Playback starts only after the player is prepared, and the completion listener restarts
        // it so the preview loops.
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                vv_play.start();
            }
        });
        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(vv_play != null){
                    vv_play.start();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true) and opens the save dialog instead of finishing; every
        // other key gets the default handling.
        boolean b_result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveVideo();
        }else{
            b_result = super.onKeyDown(keyCode, event);
        }

        return b_result;
    }

    public void saveVideo(){
        final MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("提示") .setMsg("编辑完成,是否要保存该视频？") .setCancelable(false);
        // Here the negative slot is the "save" choice and the positive slot is "discard"; the
        // labels, not the slots, decide the meaning.
        dialog.setNegativeButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is handled on the main looper after this click returns, even though
                // finish has already been requested.
                mHandler.sendEmptyMessage(1);
                finish();
            }
        });
        dialog.setPositiveButton("不保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mHandler.sendEmptyMessage(2);
                // The file is deleted right away, so discarding cannot be undone from this screen.
                FileHelper.init().deleteFile(path);
                finish();
            }
        });
        dialog.show();
    }


    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.show(VideoPlayerActivity.this, "保存在相册");
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the saved
                    // file so gallery apps can list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    break;
                case 2:
                    ToastUtils.show(VideoPlayerActivity.this, "已放弃保存！");
                    break;
                default:
                    break;
            }
        };
    };


}
