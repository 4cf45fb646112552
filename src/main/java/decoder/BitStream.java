/*
 * Holds a byte buffer and a public, mutable offset into it.
 */
package decoder;

public final class BitStream {

  public int offset;

  public final byte[] data;

  public BitStream(int size) {

    data = new byte[size];
    offset = 0;
  }

  public BitStream(int offset, byte[] data) {

    this.offset = offset;
    this.data = data;
  }
}
