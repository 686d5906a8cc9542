package unnamed;

/** Names the channel setups a plugin needs on the engine's messenger. */
public interface DependencyProvider {
    ChannelSetup[] getDependencies();
}
