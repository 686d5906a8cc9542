package unnamed;

/** A corner drawn as a quarter circle of the corner's size. */
public class RoundedCornerTreatment extends CornerTreatment {
}
