package unnamed;

import com.winlator.renderer.Texture;

import java.util.ArrayList;

/** Owns renderer textures until released. */
public final class TextureOwner {
    private final ArrayList<Texture> textures = new ArrayList<>();

    public synchronized void add(Texture texture) {
        textures.add(texture);
    }

    /** Destroys every owned texture and lets them go. */
    public synchronized void release() {
        for (Texture texture : textures) {
            texture.destroy();
        }
        textures.clear();
    }
}
