/*
 * Decodes data segments of five modes (numeric, alphanumeric, byte, Kanji, Hanzi) from a BitSource
 * and appends the text to a shared StringBuilder. A caller runs the methods one after another on
 * the same source and builder, and each read advances the source. Every method first checks that
 * enough bits remain and throws FormatException on a shortage or an out-of-range code. Byte
 * segments take their charset from an ECI if given; otherwise guessEncoding infers it. They also
 * store their raw bytes in a caller-owned list.
 */
package decoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import b8.DecodeHintType;
import b8.FormatException;
import i8.BitSource;
import i8.CharacterSetECI;
import i8.StringUtils;

public abstract class DecodedBitStreamParser {

  /**
   * A code value is its index in this 45-entry table, and the digits come first, so numeric
   * decoding reuses it for values 0–9.
   */
  public static final char[] ALPHANUMERIC_CHARS =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

  /**
   * Valid values are 0 to 44; larger ones throw instead of indexing past the table.
   */
  public static char toAlphaNumericChar(int value) throws FormatException {
    if (value >= ALPHANUMERIC_CHARS.length) {
      throw FormatException.getFormatInstance();
    }
    return ALPHANUMERIC_CHARS[value];
  }

  public static void decodeKanjiSegment(BitSource bits, StringBuilder result, int count)
      throws FormatException {

    if (getShiftJISCharset() == null) throw FormatException.getFormatInstance();

    // Each character takes 13 bits, so the whole segment is checked up front and the loop reads
    // without further checks.
    if (count * 13 > bits.available()) throw FormatException.getFormatInstance();

    byte[] buffer = new byte[2 * count];

    int offset = 0;

    while (count > 0) {

      int twoBytes = bits.readBits(13);

      // The 13 bits split into a high byte (value / 192) and a low byte (value % 192); e.g. 1
      // gives 0x0001, and 5952 gives 0x1F00.
      int assembledTwoBytes = (twoBytes / 0x0C0 << 8) | (twoBytes % 0x0C0);

      // Results below 0x1F00 get one offset and the rest another; 0x0001 becomes 0x8141, 0x1F00
      // becomes 0xE040.
      if (assembledTwoBytes < 0x01F00) {

        assembledTwoBytes += 0x08140;

      } else {
        assembledTwoBytes += 0x0C140;
      }

      // Stored high byte first, so the buffer holds each character as a two-byte pair.
      buffer[offset] = (byte) (assembledTwoBytes >> 8 & 0xFF);
      buffer[offset + 1] = (byte) (assembledTwoBytes & 0xFF);
      offset += 2;
      count--;
    }

    // The buffer is decoded in one call so no pair is split.
    result.append(new String(buffer, getShiftJISCharset()));
  }

  public static void decodeByteSegment(
      BitSource bits,
      StringBuilder result,
      int count,
      CharacterSetECI currentCharacterSetECI,
      ArrayList<byte[]> byteSegments,
      Map<DecodeHintType, ?> hints)
      throws FormatException {

    // Each byte takes 8 bits; with count 0 nothing is read and an empty string is appended.
    if (8 * count > bits.available()) {
      throw FormatException.getFormatInstance();
    }

    byte[] readBytes = new byte[count];

    for (int i = 0; i < count; i++) {
      readBytes[i] = (byte) bits.readBits(8);
    }

    Charset encoding;

    // An ECI seen earlier in the stream takes priority over guessing.
    if (currentCharacterSetECI == null) {

      encoding = guessEncoding(readBytes, hints);

    } else {
      encoding = currentCharacterSetECI.getCharset();
    }

    result.append(new String(readBytes, encoding));
    // The raw bytes are kept alongside the decoded text.
    byteSegments.add(readBytes);
  }

  // Picks a charset from the hints, a byte order mark or the byte patterns of the data.
  private static Charset guessEncoding(byte[] bytes, Map<DecodeHintType, ?> hints) {

    // A charset hint skips detection entirely; Charset.forName throws for unknown or unsupported
    // names.
    if (hints != null) {

      if (hints.containsKey(DecodeHintType.CHARACTER_SET))
        return Charset.forName(hints.get(DecodeHintType.CHARACTER_SET).toString());
    }

    int length = bytes.length;

    // A byte order mark in either order returns UTF_16, which Java decodes by honouring the mark.
    if (length > 2) {

      int byte1 = bytes[0] & 0xFF;
      int byte2 = bytes[1] & 0xFF;

      if (byte1 == 0xFE && byte2 == 0xFF) {
        return StandardCharsets.UTF_16;
      }
      if (byte1 == 0xFF && byte2 == 0xFE) {
        return StandardCharsets.UTF_16;
      }
    }

    // Three candidates start possible and are struck out as bytes contradict them; the loop stops
    // early once none is left.
    boolean couldBeISO884 = true;
    boolean couldBeShiftJIS = getShiftJISCharset() != null;
    boolean couldBeUTF8 = true;
    boolean utf8bom =
        length > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;

    int maxConsecutiveUTF8Chars = 0;
    int maxConsecutiveShiftJISKanaChars = 0;
    int maxConsecutiveShiftJISDoubleByteChars = 0;

    // Counts the continuation bytes still expected after a UTF-8 lead byte.
    int utf8BytesLeft = 0;

    int utf2BytesChars = 0;
    int utf3BytesChars = 0;
    int utf4BytesChars = 0;
    int sjisBytesLeft = 0;

    int sjisKatakanaChars = 0;
    int sjisCurKatakanaWordLength = 0;
    int sjisCurDoubleBytesWordLength = 0;
    int isoHighOther = 0;

    for (int i = 0; i < length && (couldBeISO884 || couldBeShiftJIS || couldBeUTF8); i++) {

      int value = bytes[i] & 0xFF;

      if (couldBeUTF8) {

        if (utf8BytesLeft > 0) {
          // Only the top bit of a continuation byte is tested here.
          if ((value & 0x80) == 0) {
            couldBeUTF8 = false;
          } else {
            utf8BytesLeft--;
          }
        } else {
          // A lead byte of 10xxxxxx is invalid, 110xxxxx expects 1 more byte, 1110xxxx 2, 11110xxx
          // 3, and 11111xxx is invalid; e.g. 0xE2 sets utf8BytesLeft to 2 and counts a 3-byte
          // character.
          if ((value & 0x80) != 0) {
            if ((value & 0x40) == 0) {
              couldBeUTF8 = false;
            } else {
              utf8BytesLeft++;
              if ((value & 0x20) == 0) {
                utf2BytesChars++;
              } else {
                utf8BytesLeft++;
                if ((value & 0x10) == 0) {
                  utf3BytesChars++;
                } else {
                  utf8BytesLeft++;
                  if ((value & 0x08) == 0) {
                    utf4BytesChars++;
                  } else {
                    couldBeUTF8 = false;
                  }
                }
              }
            }
          }
        }
      }

      if (couldBeISO884) {
        // Bytes 0x80–0x9F rule out ISO-8859-1; 0xA0–0xBF, 0xD7 and 0xF7 are counted as uncommon
        // high bytes.
        if (value > 0x07F && value < 0x0A0) {
          couldBeISO884 = false;
        } else if (value > 0x09F) {
          if (value < 0x0C0 || value == 0x0D7 || value == 0x0F7) {
            isoHighOther++;
          }
        }
      }
      if (couldBeShiftJIS) {
        if (sjisBytesLeft > 0) {

          // The second byte of a double-byte character must be 0x40–0xFC and not 0x7F.
          if (value < 0x040 || value == 0x07F || value > 0x0FC) {
            couldBeShiftJIS = false;
          } else {
            sjisBytesLeft--;
          }
        } else if (value == 0x080 || value == 0x0A0 || value > 0x0EF) {
          couldBeShiftJIS = false;

        } else if (value > 0x0A0 && value < 0x0E0) {
          sjisKatakanaChars++;
          sjisCurDoubleBytesWordLength = 0;
          sjisCurKatakanaWordLength++;
          if (sjisCurKatakanaWordLength > maxConsecutiveShiftJISKanaChars) {
            maxConsecutiveShiftJISKanaChars = sjisCurKatakanaWordLength;
          }
        } else if (value > 0x07F) {

          sjisBytesLeft++;

          sjisCurKatakanaWordLength = 0;

          sjisCurDoubleBytesWordLength++;
          if (sjisCurDoubleBytesWordLength > maxConsecutiveShiftJISDoubleByteChars) {
            maxConsecutiveShiftJISDoubleByteChars = sjisCurDoubleBytesWordLength;
          }
        } else {

          sjisCurKatakanaWordLength = 0;
          sjisCurDoubleBytesWordLength = 0;
        }
      }
    }
    // A sequence cut off at the end of the data disqualifies that encoding.
    if (couldBeUTF8 && utf8BytesLeft > 0) {
      couldBeUTF8 = false;
    }
    if (couldBeShiftJIS && sjisBytesLeft > 0) {
      couldBeShiftJIS = false;
    }

    // UTF-8 wins only with a BOM or at least one multi-byte character, so pure ASCII falls through
    // to ISO-8859-1.
    if (couldBeUTF8 && (utf8bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
      return StandardCharsets.UTF_8;
    }

    // Shift JIS is taken when forced, or when some run of katakana or double-byte characters
    // reaches 3.
    if (couldBeShiftJIS
        && (StringUtils.ASSUME_SHIFT_JIS
            || maxConsecutiveShiftJISKanaChars >= 3
            || maxConsecutiveShiftJISDoubleByteChars >= 3)) {
      return getShiftJISCharset();
    }

    if (couldBeISO884 && couldBeShiftJIS) {
      // With both still possible, exactly two katakana in one run, or uncommon high bytes making
      // up at least a tenth of the data, picks Shift JIS; e.g. 2 such bytes in 20 gives 20 >= 20.
      return (maxConsecutiveShiftJISKanaChars == 2 && sjisKatakanaChars == 2)
              || isoHighOther * 10 >= length
          ? getShiftJISCharset()
          : StandardCharsets.ISO_8859_1;
    }
    if (couldBeISO884) {
      return StandardCharsets.ISO_8859_1;
    }
    if (couldBeShiftJIS) {
      return getShiftJISCharset();
    }
    if (couldBeUTF8) {
      return StandardCharsets.UTF_8;
    }

    // Reached only when every candidate was ruled out.
    return StringUtils.PLATFORM_DEFAULT_ENCODING;
  }

  public static void decodeAlphanumericSegment(
      BitSource bits, StringBuilder result, int count, boolean fc1InEffect)
      throws FormatException {

    // Marks where this segment's text starts so the FNC1 pass touches only the new characters.
    int start = result.length();

    while (count > 1) {

      if (bits.available() < 11) {
        throw FormatException.getFormatInstance();
      }

      // Two characters share 11 bits as first*45+second; 1234 gives 27 and 19, "RJ", while 2047
      // gives 45 and throws.
      int nextTwoCharsBits = bits.readBits(11);

      result.append(toAlphaNumericChar(nextTwoCharsBits / 45));
      result.append(toAlphaNumericChar(nextTwoCharsBits % 45));
      count -= 2;
    }

    if (count == 1) {

      if (bits.available() < 6) {
        throw FormatException.getFormatInstance();
      }

      // An odd final character uses 6 bits.
      result.append(toAlphaNumericChar(bits.readBits(6)));
    }

    // With FNC1, "%%" stands for a literal '%' and a single '%' for the group separator.
    if (fc1InEffect) {
      // After deleting the second '%', the loop moves past the kept one, so "%%%" becomes '%'
      // followed by 0x1D.
      for (int i = start; i < result.length(); i++) {
        if (result.charAt(i) == '%') {
          if (i < result.length() - 1 && result.charAt(i + 1) == '%') {

            result.deleteCharAt(i + 1);
          } else {

            result.setCharAt(i, (char) 0x1D);
          }
        }
      }
    }
  }

  public static void decodeNumericSegment(BitSource bits, StringBuilder result, int count)
      throws FormatException {

    while (count >= 3) {

      if (bits.available() < 10) {
        throw FormatException.getFormatInstance();
      }

      // Three digits share 10 bits; 123 yields "123", and 1000–1023 are rejected.
      int threeDigitsBits = bits.readBits(10);

      if (threeDigitsBits >= 1000) {
        throw FormatException.getFormatInstance();
      }
      result.append(toAlphaNumericChar(threeDigitsBits / 100));
      result.append(toAlphaNumericChar(threeDigitsBits / 10 % 10));
      result.append(toAlphaNumericChar(threeDigitsBits % 10));
      count -= 3;
    }
    // A leftover of two digits uses 7 bits (below 100), and a leftover of one digit uses 4 bits
    // (below 10).
    if (count == 2) {

      if (bits.available() < 7) {
        throw FormatException.getFormatInstance();
      }

      int twoDigitsBits = bits.readBits(7);

      if (twoDigitsBits >= 100) {
        throw FormatException.getFormatInstance();
      }
      result.append(toAlphaNumericChar(twoDigitsBits / 10));
      result.append(toAlphaNumericChar(twoDigitsBits % 10));
    } else if (count == 1) {

      if (bits.available() < 4) {
        throw FormatException.getFormatInstance();
      }

      int digitBits = bits.readBits(4);

      if (digitBits >= 10) {
        throw FormatException.getFormatInstance();
      }
      result.append(toAlphaNumericChar(digitBits));
    }
  }

  private static Charset getShiftJISCharset() {
    return StringUtils.SHIFT_JIS;
  }

  private static Charset getHanziCharset() {
    return StringUtils.GB2312;
  }

  public static void decodeHanziSegment(BitSource bits, StringBuilder result, int count)
      throws FormatException {

    // Without a GB2312 charset this mode cannot be decoded, so it fails as a format error.
    if (getHanziCharset() == null) throw FormatException.getFormatInstance();

    if (count * 13 > bits.available()) throw FormatException.getFormatInstance();

    byte[] buffer = new byte[2 * count];

    int offset = 0;

    while (count > 0) {

      int twoBytes = bits.readBits(13);

      // The split is by 96; 0 gives 0x0000 and becomes 0xA1A1, while 960 gives 0x0A00 and becomes
      // 0xB0A1.
      int assembledTwoBytes = (twoBytes / 0x060 << 8) | (twoBytes % 0x060);

      if (assembledTwoBytes < 0x00A00) {

        assembledTwoBytes += 0x0A1A1;

      } else {

        assembledTwoBytes += 0x0A6A1;
      }

      // The casts keep the low 8 bits of each shift.
      buffer[offset] = (byte) (assembledTwoBytes >> 8);
      buffer[offset + 1] = (byte) assembledTwoBytes;
      offset += 2;
      count--;
    }

    result.append(new String(buffer, getHanziCharset()));
  }
}
