/*
 * Builds the list of expansion files that exist for the given versions and wraps them for entry
 * lookup. Main is added before patch because ZipResourceFile lets later files win.
 */
package com.dallatec.video.comm.obb;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the app's expansion (OBB) files: main.<version>.<package>.obb and, for a patch version
 * above 0, patch.<version>.<package>.obb in Android/obb/<package> on the shared storage.
 */
public class APKExpansionSupport {

    /** The expansion files that exist, main first, or null when there is none (or no storage). */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) {
        // Without mounted shared storage the obb folder cannot be read, so no lookup is tried.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String pkg = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        List<File> files = new ArrayList<>();
        File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
        // Example: version 12 in package a.b looks for main.12.a.b.obb. A version of 0 or less, or
        // a file that is not there, is simply left out.
        if (mainVersion > 0 && main.isFile()) {
            files.add(main);
        }
        File patch = new File(dir, "patch." + patchVersion + "." + pkg + ".obb");
        if (patchVersion > 0 && patch.isFile()) {
            files.add(patch);
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
