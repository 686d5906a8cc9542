package unnamed;

/** A pigeon API with its registrar. */
public interface WebViewClientApiBase {
    PigeonRegistrar getPigeonRegistrar();
}
