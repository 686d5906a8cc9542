package unnamed;

import android.view.Surface;

/** Holds the presenter drawing into a surface. */
public final class SurfaceHost {
    public final Presenter presenter;

    public SurfaceHost(Surface surface) {
        this.presenter = new Presenter(surface);
    }

    /** Draws into a surface until released. */
    public static final class Presenter {
        private final Surface surface;

        Presenter(Surface surface) {
            this.surface = surface;
        }

        /** Frees the surface. */
        public void release() {
            surface.release();
        }
    }
}
