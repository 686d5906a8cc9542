package unnamed;

import android.os.Bundle;

/** A fragment's view side: its view lifecycle owner and the view registry state saved for it. */
public class FragmentHost {
    public ViewLifecycleOwner mViewLifecycleOwner;
    /** Restored once into the view lifecycle owner (TaskRunnable 0), then null. */
    public Bundle mSavedViewRegistryState;

    public FragmentHost(ViewLifecycleOwner owner, Bundle savedViewRegistryState) {
        this.mViewLifecycleOwner = owner;
        this.mSavedViewRegistryState = savedViewRegistryState;
    }
}
