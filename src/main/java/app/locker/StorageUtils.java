package app.locker;

import java.io.File;

/** Sizes of folders on the device's storage. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** The bytes of every file under the folder (or of the file itself). */
    public static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }
}
