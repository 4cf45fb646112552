/*
 * Holds a mutable integer x/y pair that can be turned into a ZXing ResultPoint, with a kind code
 * that decides the text form.
 */
package decoder;

import com.google.zxing.ResultPoint;

public final class Coordinate {

  // Selects how toString formats this instance.
  public final int kind;

  public Coordinate(int x, int y, int kind) {

    this.kind = kind;
    this.x = x;
    this.y = y;
  }

  public ResultPoint toPoint() {
    // The int coordinates widen to the float fields of ResultPoint.
    return new ResultPoint(x, y);
  }

  public int x;

  public int y;

  public Coordinate() {

    // Kind 3 has no case in toString, so a default-built instance prints with Object's toString.
    kind = 3;
  }

  @Override
  public String toString() {
    switch (kind) {
      case 1:
        // Only kind 1 prints the pair, e.g. x=3, y=4 gives "<3 4>".
        return '<' + Integer.toString(x) + ' ' + y + '>';
      default:
        return super.toString();
    }
  }
}
