package com.dallatec.video.comm.obb;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the app's expansion (OBB) files: main.<version>.<package>.obb and, for a patch version
 * above 0, patch.<version>.<package>.obb in the app's OBB folder.
 */
public class APKExpansionSupport {

    /** The expansion files that exist, main first, or null when there is none. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        File dir = ctx.getObbDir();
        String pkg = ctx.getPackageName();
        List<File> files = new ArrayList<>();
        if (mainVersion > 0) {
            files.add(new File(dir, "main." + mainVersion + "." + pkg + ".obb"));
        }
        if (patchVersion > 0) {
            files.add(new File(dir, "patch." + patchVersion + "." + pkg + ".obb"));
        }
        files.removeIf(f -> !f.isFile());
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
