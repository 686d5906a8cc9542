package unnamed;

/** A shared float holder: the raw touch coordinate saved on ACTION_DOWN. */
public final class TouchCoordinate {
    public float value;
}
