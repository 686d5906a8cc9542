/*
 * Abstract holder that keeps a WebViewRegistrar and exposes it, typed as a PigeonRegistrar,
 * through getPigeonRegistrar.
 */
package unnamed;

public abstract class WebViewRegistrarHolder {
    public final WebViewRegistrar registrar;

    public WebViewRegistrarHolder(WebViewRegistrar registrar) {
        this.registrar = registrar;
    }

    public PigeonRegistrar getPigeonRegistrar() {
        return registrar;
    }
}
