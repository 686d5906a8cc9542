package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/** On a connectivity change, has its owner's controller update the state (TaskRunnable 6) if enabled. */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public final Config config = new Config();
    public final Owner owner;
    private final Handler handler;

    public ConnectivityReceiver(Owner owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.post(new TaskRunnable(6, this));
    }

    public static final class Config {
        public volatile boolean enabled;
    }

    public static final class Owner {
        public final StateController controller = new StateController();
    }

    /** The owner's connection state and whether the last change was forced. */
    public static final class StateController {
        public int state;
        public boolean forced;

        public void updateState(int state, boolean forced) {
            this.state = state;
            this.forced = forced;
        }
    }
}
