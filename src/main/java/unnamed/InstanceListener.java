package unnamed;

/** Told when the instance manager drops an instance: Dart hears of it through api. */
public final class InstanceListener {
    public final InstanceManagerApi api;

    public InstanceListener(InstanceManagerApi api) {
        this.api = api;
    }
}
