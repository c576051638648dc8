/*
 * Drives the music-adding screen, the music list and the player screen under Robolectric, using
 * real ffmpeg and ffprobe processes to make media and check the results. setUp makes a short clip
 * and opens the music screen on it. chooseInMusicList carries a request to MusicListActivity and
 * back, finishAndAwaitToast waits for the background mix, and answerInPlayer runs the
 * save-or-discard prompt. The tests need both programs on the PATH.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shineyie.wurenxiangwo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

  private File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
  private File clip;
  private VideoPeiyueActivity activity;

  /**
   * The \A delimiter makes next() return the whole output. A non-zero exit fails the test with
   * that output as the message.
   */
  private static String run(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
    assertEquals(out, 0, process.waitFor());
    return out;
  }

  @Before
  public void setUp() throws Exception {
    musicDir.mkdirs();
    clip = File.createTempFile("clip", ".mp4");
    // Two seconds of test pattern and sine tone give the clip both a video stream and an audio
    // stream for amix to use.
    run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120",
        "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg4", clip.getPath());
    activity = Robolectric.buildActivity(VideoPeiyueActivity.class, new Intent().putExtra("path", clip.getPath()))
        .setup().get();
  }

  /** Opens the music list, taps its first track or its back control and hands the result back. */
  private Intent chooseInMusicList(int volume, boolean pick) {
    activity.findViewById(R.id.peiyue).performClick();
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(1001, started.requestCode);
    // The list is built from the very intent that was started, as Android would build it.
    MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, started.intent).setup().get();
    ((SeekBar) list.findViewById(R.id.sb_video_volume)).setProgress(volume);
    if (pick) {
      // Position 0 is the first name File.list returned; each of the picking tests creates a
      // single file there.
      shadowOf((ListView) list.findViewById(R.id.lv_music)).performItemClick(0);
    } else {
      list.findViewById(R.id.activity_head_left).performClick();
    }
    assertTrue(list.isFinishing());
    Intent data = shadowOf(list).getResultIntent();
    // Hands the result code and data back as the framework would. On the back path the data is
    // null and the code is the default canceled one.
    shadowOf(activity).receiveResult(started.intent, shadowOf(list).getResultCode(), data);
    // Idling runs whatever the result handling posted, such as the toast checked next.
    shadowOf(Looper.getMainLooper()).idle();
    return data;
  }

  /** Taps the finish control and waits for the toast that ends the mix. */
  private String finishAndAwaitToast() throws Exception {
    activity.findViewById(R.id.activity_head_right).performClick();
    // Up to 600 rounds of 100 ms, about a minute. Each round idles the main looper so that work
    // posted from the mix thread runs.
    for (int i = 0; i < 600; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String toast = ShadowToast.getTextOfLatestToast();
      if ("配乐完成".equals(toast) || "添加音乐失败".equals(toast)) {
        return toast;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("the mix did not end");
  }

  @Test
  public void mixesPickedTrackIntoVideoAndOpensPlayer() throws Exception {
    assertEquals("视频配乐", ((TextView) activity.findViewById(R.id.activity_head_title)).getText());
    File track = new File(musicDir, "track.m4a");
    run("ffmpeg", "-nostdin", "-f", "lavfi", "-i", "sine=frequency=880:duration=4", track.getPath());

    Intent picked = chooseInMusicList(50, true);
    assertEquals(track.getPath(), picked.getStringExtra("audioPath"));
    // A bar at 50 gives 0.5; the music volume is left untouched and comes back as 1.
    assertEquals(0.5F, picked.getFloatExtra("v1", -1), 0);
    assertEquals(1F, picked.getFloatExtra("v2", -1), 0);
    assertEquals("已经选好了配乐", ShadowToast.getTextOfLatestToast());

    assertEquals("配乐完成", finishAndAwaitToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
    assertTrue(activity.isFinishing());
    // ffprobe prints one codec type per line, so the output must hold exactly one video stream and
    // one audio stream.
    assertEquals("video\naudio\n", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of",
        "csv=p=0", player.getStringExtra("path")));
  }

  @Test
  public void withoutTrackFinishOnlyToasts() throws Exception {
    chooseInMusicList(50, false);
    activity.findViewById(R.id.activity_head_right).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("请选择\t配乐", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    // The Camera folder appears only when Constants.getOutputVideopath is called, so its absence
    // shows that no output path was made.
    assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").exists());
  }

  @Test
  public void trackThatIsNotAudioFails() throws Exception {
    // The file passes the list's extension filter but is not audio, so ffmpeg exits non-zero.
    FileWriter writer = new FileWriter(new File(musicDir, "notes.mp3"));
    writer.write("not audio");
    writer.close();
    chooseInMusicList(0, true);

    assertEquals("添加音乐失败", finishAndAwaitToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertFalse(activity.isFinishing());
    // Waits past a second, then requires an empty main queue, so no repeating work is left
    // posting.
    Thread.sleep(1100);
    assertTrue("the polling timer still posts", shadowOf(Looper.getMainLooper()).isIdle());
  }

  /** Opens the player on the clip, asks with export or the back key and taps the given button. */
  private void answerInPlayer(boolean backKey, int buttonId, String label) {
    VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
        new Intent().putExtra("path", clip.getPath())).setup().get();
    assertEquals("视频预览", ((TextView) player.findViewById(R.id.activity_head_title)).getText());
    TextView export = (TextView) player.findViewById(R.id.head_right);
    assertEquals("导出", export.getText());
    if (backKey) {
      player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    } else {
      export.performClick();
    }
    assertFalse(player.isFinishing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The prompt must not be cancelable, so only its buttons close it.
    assertFalse(shadowOf(dialog).isCancelable());
    assertEquals("编辑完成,是否要保存该视频？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText());
    TextView button = (TextView) dialog.findViewById(buttonId);
    assertEquals(label, button.getText());
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(player.isFinishing());
  }

  @Test
  public void playerExportThenSaveKeepsFileAndScansIt() {
    // The button ids and labels are passed in: btn_neg saves and btn_pos discards.
    answerInPlayer(false, R.id.btn_neg, "保存");
    assertEquals("保存在相册", ShadowToast.getTextOfLatestToast());
    assertTrue(clip.exists());
    Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    // Saving must broadcast a media scan for the clip's file URI.
    assertEquals(Uri.fromFile(clip), scan.getData());
  }

  @Test
  public void playerBackKeyThenDiscardDeletesFile() {
    answerInPlayer(true, R.id.btn_pos, "不保存");
    assertEquals("已放弃保存！", ShadowToast.getTextOfLatestToast());
    // Discarding must delete the clip file itself.
    assertFalse(clip.exists());
  }
}
