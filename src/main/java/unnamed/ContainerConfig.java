package unnamed;

/** A container setting handed to the emulator's settings screen (PluginCallTask kind 6). */
public final class ContainerConfig {
    public final String name;

    public ContainerConfig(String name) {
        this.name = name;
    }
}
