/*
 * Shows the audio files found in the public Music directory and returns the tapped one to the
 * caller, together with two volume levels read from seek bars. onCreate wires everything up. The
 * back control finishes without setting a result. The list adapter wraps musicNames directly, so a
 * list position indexes that same array. The item click builds the result intent from musicDir,
 * the tapped name and the current seek bar positions.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shineyie.wurenxiangwo.R;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lists the audio files in the Music folder. Tapping one returns it as result 1001 with the
 * "audioPath", "v1" (the video's own volume) and "v2" (the track's volume) extras.
 */
public class MusicListActivity extends Activity {

    private LinearLayout back;
    private TextView title;
    private SeekBar sb_video_volume;
    private SeekBar sb_music_volume;
    private ListView lv_music;
    private File musicDir;
    private String[] musicNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        title = (TextView) findViewById(R.id.activity_head_title);
        title.setText("选择配乐");
        findViewById(R.id.activity_head_right).setVisibility(View.INVISIBLE);
        back = (LinearLayout) findViewById(R.id.activity_head_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Volumes run from 0 to 1 in steps of 0.01, starting at 0 and 1 as on the add-music screen.
        sb_video_volume = (SeekBar) findViewById(R.id.sb_video_volume);
        sb_music_volume = (SeekBar) findViewById(R.id.sb_music_volume);

        musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // File.list returns null when the directory is missing or unreadable. The match runs on a
        // lower-cased name, so "Song.MP3" passes, and ".+" requires at least one character before
        // the extension.
        musicNames = musicDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().matches(".+\\.(mp3|m4a|aac|wav|ogg|flac|amr)");
            }
        });
        // An empty array keeps the adapter and the click handler working on an empty list.
        if (musicNames == null) {
            musicNames = new String[0];
        }
        lv_music = (ListView) findViewById(R.id.lv_music);
        lv_music.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, musicNames));
        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("audioPath", new File(musicDir, musicNames[position]).getPath());
                // Progress is divided by 100, so a bar at 50 gives 0.5.
                data.putExtra("v1", sb_video_volume.getProgress() / 100F);
                data.putExtra("v2", sb_music_volume.getProgress() / 100F);
                // The result code is 1001 rather than RESULT_OK, so the caller must check for that
                // value.
                setResult(1001, data);
                finish();
            }
        });
    }
}
