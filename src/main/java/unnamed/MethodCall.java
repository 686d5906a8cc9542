package unnamed;

import java.util.Map;

/** A method call from Dart: its name and its named arguments. */
public final class MethodCall {
    public final String method;
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when there is none. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
