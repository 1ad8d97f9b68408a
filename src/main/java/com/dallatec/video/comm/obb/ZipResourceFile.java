/*
 * Looks up an entry path across the expansion zips so it can be played straight from the file,
 * returning the containing file's descriptor with the entry's byte range. Zips are searched newest
 * first and are opened only for the duration of the lookup.
 */
package com.dallatec.video.comm.obb;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Entries of one or more expansion zips, a later zip overriding an earlier one. An entry can be
 * served as a file descriptor only when it is stored uncompressed.
 */
public class ZipResourceFile {
    private final List<File> mZips;

    ZipResourceFile(List<File> zips) {
        mZips = zips;
    }

    /** The stored entry at this path as fd + offset + length, or null when absent or compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        // Searching from the end lets a patch zip's entry shadow the main zip's copy.
        for (int i = mZips.size() - 1; i >= 0; i--) {
            File file = mZips.get(i);
            ZipFile zip = ZipFile.builder().setFile(file).get();
            try {
                ZipArchiveEntry entry = zip.getEntry(assetPath);
                if (entry == null) {
                    continue;
                }
                // A compressed entry cannot be read as a raw byte range. Returning here ends the
                // search, so earlier zips are not consulted for this path.
                if (entry.getMethod() != ZipEntry.STORED) {
                    return null;
                }
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                // The descriptor spans the whole zip file. getDataOffset points past the entry's
                // local header to its raw bytes, and for a stored entry getSize is also its length
                // on disk. Closing the descriptor is left to the caller.
                return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
            } finally {
                zip.close();
            }
        }
        return null;
    }
}
