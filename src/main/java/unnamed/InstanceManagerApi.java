package unnamed;

/** The Dart API of the instance manager. */
public final class InstanceManagerApi {
    public static final CodecProvider codecProvider = new CodecProvider();

    public final PigeonMessenger binaryMessenger;

    public InstanceManagerApi(PigeonMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    /** Gives the codec the plugin's channels use. */
    public static final class CodecProvider {
        private final PigeonCodec codec = new PigeonCodec();

        public PigeonCodec getCodec() {
            return codec;
        }
    }
}
