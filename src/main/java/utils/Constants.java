/*
 * Builds output paths for edited videos; each call names the file by the current millisecond, so
 * two calls in the same millisecond get the same path.
 */
package utils;

import android.os.Environment;

import java.io.File;

public class Constants {

    /**
     * A new .mp4 path in the camera folder, which the gallery scans. The folder is created if
     * it is missing.
     */
    public static String getOutputVideopath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
