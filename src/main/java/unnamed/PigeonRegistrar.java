package unnamed;

/** What a pigeon API reaches Dart through. */
public interface PigeonRegistrar {
    boolean getIgnoreCallsToDart();

    ReferenceCleaner getInstanceManager();

    PigeonMessenger getBinaryMessenger();

    PigeonCodec getCodec();
}
