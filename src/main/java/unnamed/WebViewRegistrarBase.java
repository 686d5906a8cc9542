/*
 * Abstract base that stores a WebViewRegistrar and returns it from getPigeonRegistrar as a
 * PigeonRegistrar.
 */
package unnamed;

public abstract class WebViewRegistrarBase {
    public final WebViewRegistrar registrar;

    public WebViewRegistrarBase(WebViewRegistrar registrar) {
        this.registrar = registrar;
    }

    public PigeonRegistrar getPigeonRegistrar() {
        return registrar;
    }
}
