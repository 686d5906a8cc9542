package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/** A connectivity receiver registered on a context; TaskRunnable 5 unregisters it. */
public final class ReceiverRegistration {
    public final Context context;
    public final ConnectivityReceiver receiver;

    /** Registers receiver for connectivity changes. */
    public ReceiverRegistration(Context context, ConnectivityReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
