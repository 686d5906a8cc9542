/*
 * Turns failures into the three-item error reply for Dart (code, message, details) and checks
 * values for null.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PigeonErrors {
    private PigeonErrors() {
    }

    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** The error reply to Dart: code, message and details. */
    public static List<Object> wrapError(Throwable exception) {
        // A PigeonError keeps its own code and details. Any other exception uses its simple class
        // name as the code and its cause plus stack trace as the details.
        if (exception instanceof PigeonError) {
            PigeonError error = (PigeonError) exception;
            return new ArrayList<>(Arrays.asList(error.code, error.getMessage(), error.details));
        }
        return new ArrayList<>(Arrays.asList(exception.getClass().getSimpleName(), exception.toString(),
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)));
    }
}
