package unnamed;

/** The method-call answer that PluginCallTask and ResultRunnable reply through. */
public interface ResultWrapper extends MethodResult {
}
