package unnamed;

/** How a shape's edge is drawn; the plain treatment is a straight line. */
public class EdgeTreatment {
}
