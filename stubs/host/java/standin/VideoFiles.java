// The device's part for the video-file job (no server): mounts the shared storage and puts a main
// expansion (OBB) zip where the store would download it, and reads a content URI through the
// ContentResolver as a video player does.
package standin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VideoFiles {

    /** Writes main.<versionCode>.<package>.obb holding assets/<name>, stored (or deflated). */
    public static String makeObb(String name, String text, boolean stored) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        int version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + ctx.getPackageName() + "/main." + version + "." + ctx.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("assets/" + name);
            if (stored) {
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
            }
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        return obb.getPath();
    }

    /** The bytes behind a content URI (non-printable ones as '.'), or null when none is served. */
    public static String read(String uri) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AssetFileDescriptor afd = ctx.getContentResolver().openAssetFileDescriptor(Uri.parse(uri), "r");
        if (afd == null) return null;
        // Left open: under Robolectric on this JDK, closing a descriptor needs java.io opened to reflection.
        ByteBuffer data = ByteBuffer.allocate((int) afd.getLength());
        new FileInputStream(afd.getFileDescriptor()).getChannel().read(data, afd.getStartOffset());
        return new String(data.array(), StandardCharsets.ISO_8859_1).replaceAll("[^\\x20-\\x7e]", ".");
    }
}
