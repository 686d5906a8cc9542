package unnamed;

import com.winlator.container.Container;
import com.winlator.core.Callback;

import java.util.concurrent.CountDownLatch;

/** Receives the newly created container: keeps it in holder[0] and releases the waiting thread. */
public final class ContainerCreateTask implements Callback<Container> {
    private final Container[] holder;
    public final int kind;
    private final CountDownLatch latch;

    public ContainerCreateTask(Container[] holder, int kind, CountDownLatch latch) {
        this.holder = holder;
        this.kind = kind;
        this.latch = latch;
    }

    @Override
    public void call(Container container) {
        holder[0] = container;
        latch.countDown();
    }
}
