package com.syrovio.framework.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file at the path; false when there is none or it cannot be deleted.
     */
    public static boolean deleteFile(String path) {
        // The null check comes first, so a null path gives false instead of throwing.
        return path != null && new File(path).delete();
    }
}
