/*
 * Runs the ffmpeg executable as a child process to mix a music track into a video, and parses its
 * console output to report progress to an OnEditorListener. music builds the argument list, starts
 * a thread and returns at once. The thread reads ffmpeg's merged output until the process closes
 * it, then reports success or failure by the exit code.
 */
package utils;

import android.content.Context;

import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video editing through the ffmpeg program, run on a worker thread.
 */
public class EpEditor {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public EpEditor(Context context) {
    }

    /**
     * Writes videoin's picture to output with its own sound at videoVolume mixed with audioin at
     * audioVolume, for the length of the video.
     */
    public void music(String videoin, String audioin, String output, float videoVolume, float audioVolume,
                      final OnEditorListener listener) {
        // duration=first cuts the mix to the length of the video's audio, normalize=0 keeps the
        // weights as given, and -c:v copy passes the picture through without re-encoding.
        final String[] command = {"ffmpeg", "-nostdin", "-y", "-i", videoin, "-i", audioin, "-filter_complex",
                "[0:a][1:a]amix=inputs=2:duration=first:normalize=0:weights=" + videoVolume + " " + audioVolume + "[a]",
                "-map", "0:v", "-map", "[a]", "-c:v", "copy", output};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // ffmpeg ends its progress lines with \r
                    Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
                    float duration = 0;
                    while (scanner.hasNext()) {
                        String line = scanner.next();
                        Matcher m = DURATION.matcher(line);
                        // Only the first Duration line counts, and it belongs to input 0, the
                        // video.
                        if (duration == 0 && m.find()) {
                            duration = seconds(m);
                        }
                        m = TIME.matcher(line);
                        if (duration > 0 && m.find()) {
                            // Example: a duration of 00:00:04.00 and time=00:00:01.00 give 0.25.
                            // The cap at 0.99 keeps the value 1 for a zero exit code.
                            listener.onProgress(Math.min(seconds(m) / duration, 0.99F));
                        }
                    }
                    if (process.waitFor() == 0) {
                        listener.onProgress(1);
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    listener.onFailure();
                }
            }
        }).start();
    }

    /**
     * Turns hours, minutes and seconds into seconds: 01:02:03.50 gives 3600 + 120 + 3.5 = 3723.5.
     */
    private static float seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3));
    }
}
