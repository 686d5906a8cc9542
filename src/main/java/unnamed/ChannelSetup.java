package unnamed;

/** Registers a plugin's handlers on a messenger. */
public interface ChannelSetup {
    void setUp(PigeonMessenger messenger);
}
