package unnamed;

import java.util.ArrayList;
import java.util.function.IntConsumer;

/** Sends an event to each listener of a list, in order. */
public final class ListenerNotifier {
    private ListenerNotifier() {
    }

    public static void dispatch(int event, ArrayList listeners) {
        for (Object listener : listeners) {
            ((IntConsumer) listener).accept(event);
        }
    }
}
