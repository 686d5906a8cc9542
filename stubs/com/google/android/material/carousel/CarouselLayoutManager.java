// Stand-in: a carousel layout manager, a host class. It lays out nothing; d0 (a name no published
// release has) counts the keyline refreshes asked of it.
package com.google.android.material.carousel;

public class CarouselLayoutManager {
    public int refreshes;

    public void d0() {
        refreshes++;
    }
}
