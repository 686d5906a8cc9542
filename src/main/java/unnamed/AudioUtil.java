/*
 * Fetches the platform AudioManager from a context's system services, cast from getSystemService's
 * untyped result.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public final class AudioUtil {
    private AudioUtil() {
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
