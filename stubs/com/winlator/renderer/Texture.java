// Stand-in: the emulator's GL texture, a host program. It holds no GL object; destroy marks it destroyed.
package com.winlator.renderer;

public class Texture {
    public volatile boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
