package unnamed;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

/** The emoji typeface with its font's emoji metadata table. */
public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public MetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
