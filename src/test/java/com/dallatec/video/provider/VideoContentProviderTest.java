/*
 * Reads files through VideoFiles from the VideoContentProvider's content URI. A name found in the
 * app's assets is served from there. Otherwise it comes from the expansion zip built by makeObb,
 * but only if that zip entry is not compressed. Any other name, or a compressed entry, reads as
 * null.
 */
package com.dallatec.video.provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VideoFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VideoContentProviderTest {
    private static final String URI = "content://com.dalrolio.twdsaw.vn.VideoContentProvider/";

    @Test
    public void aFileComesFromTheAssetsElseFromTheExpansionZip() throws Exception {
        assertEquals("....ftypisom....isom", VideoFiles.read(URI + "intro.mp4"));
        assertNull(VideoFiles.read(URI + "trailer.mp4"));

        // The last argument true writes the entry uncompressed; false compresses it, which the
        // second test shows is not served.
        VideoFiles.makeObb("trailer.mp4", "trailer from the expansion file", true);
        assertEquals("trailer from the expansion file", VideoFiles.read(URI + "trailer.mp4"));
        assertNull(VideoFiles.read(URI + "other.mp4"));
    }

    @Test
    public void aCompressedZipEntryIsNotServed() throws Exception {
        VideoFiles.makeObb("trailer.mp4", "trailer from the expansion file", false);
        assertNull(VideoFiles.read(URI + "trailer.mp4"));
    }
}
