/*
 * Contract for loading a Uri with request options; the result is untyped, and IOException may be
 * thrown.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public interface UriStreamLoader {
    Object load(Uri uri, LoadRequestOptions requestOptions) throws IOException;
}
