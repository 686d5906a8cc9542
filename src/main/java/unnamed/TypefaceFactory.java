package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/** Makes typefaces from fetched font files. */
public class TypefaceFactory {
    public static TypefaceFactory impl = new TypefaceFactory();

    /** The first font's typeface in the given style. */
    public Typeface createTypeface(Context context, FontFetchResult[] fonts, int style) {
        return Typeface.create(Typeface.createFromFile(fonts[0].getUri().getPath()), style);
    }
}
