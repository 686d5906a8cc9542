package unnamed;

/** Looks up an asset's path in the APK, as the Flutter loader resolves an asset name. */
public final class StringResolver {
    private StringResolver() {
    }

    public static String resolve(String name) {
        return "flutter_assets/" + name;
    }
}
