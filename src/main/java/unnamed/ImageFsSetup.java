package unnamed;

import android.app.Activity;

import com.winlator.core.TarCompressorUtils;

import java.io.File;

/** The last steps of an imagefs install. */
public final class ImageFsSetup {
    private ImageFsSetup() {
    }

    /** The value, at most max. */
    public static int clamp(int value, int max) {
        return Math.min(value, max);
    }

    /** Puts box64 in place (interpreter checked), then lays the kernel package's imagefs_patches.tzst over the rootfs. */
    public static void apply(Activity activity, File rootDir) {
        EnvInstaller.ensureBox64(activity);
        if (!TarCompressorUtils.extract(TarCompressorUtils.Type.ZSTD, activity, "imagefs_patches.tzst", rootDir)) {
            LogFiles.log("emu", "imagefs_patches.tzst 解压失败");
        }
    }
}
