package unnamed;

/**
 * The codec of the engine's messenger. The engine stand-in carries message objects as they are, so
 * nothing is encoded; the channels only name the codec they use.
 */
public final class PigeonCodec {
}
