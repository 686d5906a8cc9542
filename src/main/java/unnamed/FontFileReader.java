package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FontFileReader {
    private FontFileReader() {
    }

    /** Maps a fetched font file (a local file uri) read-only; null when it can't be opened. */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (RandomAccessFile file = new RandomAccessFile(uri.getPath(), "r")) {
            return file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        } catch (IOException e) {
            return null;
        }
    }
}
