/*
 * Renames a file over an existing one, reporting each failed step as an IOException.
 */
package com.misarel.promotion.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /** Renames the file, replacing one of the new name. */
    public static void renameFile(String from, String to) throws IOException {
        File target = new File(to);
        // Whether renameTo replaces an existing file depends on the platform, so the target is
        // deleted first.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + to);
        }
        if (!new File(from).renameTo(target)) {
            throw new IOException("cannot rename " + from + " to " + to);
        }
    }
}
