// Stand-in for the device's microphone. Robolectric's MediaRecorder records nothing and writes no
// file; this shadow of it (robolectric.properties names it) writes what the microphone heard, the
// file that `heard` names (the runner's hold step sets it), to the recording's file when it stops.
package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** What the microphone hears; null: silence, no file. */
    public static volatile File heard;

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // Copies the heard file unchanged, ignoring the set output format and encoder, which a
        // real MediaRecorder encodes audio to.
        if (heard != null) {
            try {
                Files.copy(heard.toPath(), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
