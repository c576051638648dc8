/*
 * Deletes files by path and ignores whether the deletion succeeded.
 */
package utils;

import java.io.File;

public class FileHelper {

    public static FileHelper init() {
        return new FileHelper();
    }

    public void deleteFile(String path) {
        new File(path).delete();
    }
}
