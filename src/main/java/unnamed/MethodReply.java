package unnamed;

/** The method-call answer NarvynChannelHandler replies through; the messenger hands one to each call. */
public interface MethodReply extends ResultWrapper {
}
