/*
 * Small static helpers; readMetadata finds one table in a memory-mapped OpenType font by scanning
 * the font's table directory.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.List;

public final class Helpers {
    private Helpers() {
    }

    public static <T> List<T> listOf(T value) {
        return PigeonResults.listOf(value);
    }

    /** The font's 'meta' table (where emoji metadata lives), found in its OpenType table directory. */
    public static ByteBuffer readMetadata(MappedByteBuffer font) throws IOException {
        // The table count is at byte 4, and 16-byte records (tag, checksum, offset, length) start
        // at byte 12, so record i begins at 12 + 16 * i.
        int tables = font.getShort(4) & 0xffff;
        for (int i = 0; i < tables; i++) {
            int record = 12 + 16 * i;
            if (font.getInt(record) == 0x6d657461) { // "meta"
                int offset = font.getInt(record + 8);
                ByteBuffer table = font.duplicate();
                // The limit is set before the position so the position never passes the limit; the
                // slice then starts at the table's first byte.
                table.limit(offset + font.getInt(record + 12));
                table.position(offset);
                return table.slice();
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
