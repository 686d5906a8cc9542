package unnamed;

import android.net.Uri;

/** A fetched font: its file and the fetch's result code (0 found, 1 not found). */
public final class FontFetchResult {
    private final Uri uri;
    private final int resultCode;

    public FontFetchResult(Uri uri, int resultCode) {
        this.uri = uri;
        this.resultCode = resultCode;
    }

    public Uri getUri() {
        return uri;
    }

    public int getResultCode() {
        return resultCode;
    }
}
