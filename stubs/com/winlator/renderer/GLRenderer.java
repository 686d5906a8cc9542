// Stand-in: the emulator's OpenGL renderer, a host program. It draws nothing; refresh counts the
// redraws asked of it.
package com.winlator.renderer;

public class GLRenderer {
    public int refreshes;

    public static synchronized void refresh(GLRenderer renderer) {
        renderer.refreshes++;
    }
}
