package unnamed;

import java.util.function.Consumer;

/** Queues playback events on the session they belong to; notifier hands them on when flushed. */
public final class SessionController {
    /** One queued event. */
    public record Event(Object session, int event, ValueCallback callback) {
    }

    public final EventSink notifier;
    private volatile Object session;

    public SessionController(Consumer<Object> listener) {
        this.notifier = new EventSink(listener);
    }

    public void startSession(Object session) {
        this.session = session;
    }

    public Object currentSession() {
        return session;
    }

    public void dispatch(Object session, int event, ValueCallback callback) {
        notifier.add(new Event(session, event, callback));
    }
}
