package unnamed;

/**
 * Answers a call on the UI thread. Kind 1 answers an ignored repeat launch with true; kind 21
 * answers a launch: true when error is null, else error "winlator" with the stack trace.
 */
public final class ResultRunnable implements Runnable {
    public final String error;
    public final ResultWrapper result;
    public final ErrorHolder holder;
    public final int kind;

    public ResultRunnable(ResultWrapper result, int kind) {
        this(null, result, null, kind);
    }

    public ResultRunnable(String error, ResultWrapper result, ErrorHolder holder, int kind) {
        this.error = error;
        this.result = result;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 21 && error != null) {
            result.error("winlator", error, holder.stackTrace);
        } else {
            result.success(true);
        }
    }
}
