/*
 * Collects four corner treatments, four corner sizes and four edge treatments of a shape and
 * copies them into a new ShapeAppearanceModel on build.
 */
package unnamed;

/**
 * A helper class to build ShapeAppearanceModels
 */
public final class ShapeAppearanceBuilder {

  public CornerTreatment topLeftCorner;
  public CornerTreatment topRightCorner;
  public CornerTreatment bottomRightCorner;
  public CornerTreatment bottomLeftCorner;
  public EdgeTreatment leftEdge;
  public EdgeTreatment topEdge;
  public EdgeTreatment rightEdge;
  public EdgeTreatment bottomEdge;
  public CornerSize topLeftCornerSize;
  public CornerSize topRightCornerSize;
  public CornerSize bottomRightCornerSize;
  public CornerSize bottomLeftCornerSize;

      /**
       * Defaults are rounded corners of absolute size 0 and plain EdgeTreatment edges on every
       * side.
       */
      public ShapeAppearanceBuilder() {
    this.topLeftCorner = new RoundedCornerTreatment();
    this.topRightCorner = new RoundedCornerTreatment();
    this.bottomRightCorner = new RoundedCornerTreatment();
    this.bottomLeftCorner = new RoundedCornerTreatment();
    this.topLeftCornerSize = new AbsoluteCornerSize(0);
    this.topRightCornerSize = new AbsoluteCornerSize(0);
    this.bottomRightCornerSize = new AbsoluteCornerSize(0);
    this.bottomLeftCornerSize = new AbsoluteCornerSize(0);
    this.topEdge = new EdgeTreatment();
    this.rightEdge = new EdgeTreatment();
    this.bottomEdge = new EdgeTreatment();
    this.leftEdge = new EdgeTreatment();
  }

      /**
       * Only references are copied, so the model shares the treatment and size objects with this
       * builder; reassigning a builder field afterwards does not change a model already built.
       */
      public final ShapeAppearanceModel build() {
    ShapeAppearanceModel model = new ShapeAppearanceModel();
    model.topLeftCorner = topLeftCorner;
    model.topRightCorner = topRightCorner;
    model.bottomRightCorner = bottomRightCorner;
    model.bottomLeftCorner = bottomLeftCorner;
    model.topLeftCornerSize = topLeftCornerSize;
    model.topRightCornerSize = topRightCornerSize;
    model.bottomRightCornerSize = bottomRightCornerSize;
    model.bottomLeftCornerSize = bottomLeftCornerSize;
    model.topEdge = topEdge;
    model.rightEdge = rightEdge;
    model.bottomEdge = bottomEdge;
    model.leftEdge = leftEdge;
    return model;
  }

  /**
   * Leaves every field null, so build without setting them yields a model whose corners, sizes and
   * edges are all null.
   */
  public ShapeAppearanceBuilder(int i) {}
}
