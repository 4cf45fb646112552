/*
 * Percent-encodes and percent-decodes a range of a string. When a scan finds nothing to change,
 * the substring itself is returned; a TextBuffer copy is built only otherwise. percentEncode turns
 * its mask bits into the range and the boolean options, then calls percentEncodeInternal with
 * flags 128. That value sets none of the bits the internal method tests, so those options pass
 * through unchanged. isPercentEncoded lets encoding keep an existing '%' escape, and percentDecode
 * reverses such escapes and '+'.
 */
package urlcodec;

import chars.HexDigits;

import runtime.Preconditions;

import search.CharSearch;

import buffers.TextBuffer;

public abstract class PercentCodec {
   public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

   /**
    * Bit 1 starts at index 0 and bit 2 ends at input.length(); bits 8, 16, 32 and 64 each turn off
    * one option that is on by default. Example: mask 3 encodes the whole string with all four
    * options true.
    */
   public static String percentEncode(String input, int pos, int limit, int mask, String encodeSet) {
      boolean alwaysEncodeCharsAtIndex = (mask & 1) != 0;
      int beginIndex = alwaysEncodeCharsAtIndex ? 0 : pos;
      boolean endIndex = (mask & 2) != 0;
      int alwaysEncodeChars = endIndex ? input.length() : limit;
      boolean plusIsSpace = (mask & 8) == 0;
      boolean unsafePercent = (mask & 16) == 0;
      boolean safeNonAscii = (mask & 32) == 0;
      boolean unsafeNonAscii = (mask & 64) == 0;
      Preconditions.checkParameterNotNull(input, "<this>");
      return percentEncodeInternal(input, beginIndex, alwaysEncodeChars, encodeSet, plusIsSpace, unsafePercent, safeNonAscii, unsafeNonAscii, 128);
   }

   public static String percentEncodeInternal(String input, int pos, int limit, String encodeSet, boolean plusIsSpace, boolean unsafePercent, boolean safeNonAscii, boolean unsafeNonAscii, int flags) {
      boolean nonAsciiAllowed = false;
      boolean alwaysEncodeCharsAtIndex = (flags & 1) != 0;
      if (alwaysEncodeCharsAtIndex) {
         pos = 0;
      }

      boolean endIndex = (flags & 2) != 0;
      if (endIndex) {
         limit = input.length();
      }

      if ((flags & 8) != 0) {
         plusIsSpace = false;
      }

      if ((flags & 16) != 0) {
         unsafePercent = false;
      }

      if ((flags & 64) == 0) {
         nonAsciiAllowed = unsafeNonAscii;
      }

      Preconditions.checkParameterNotNull(input, "<this>");

      int i = pos;
      while (i < limit) {
         int codePoint = input.codePointAt(i);
         // Skip ahead while nothing needs encoding.
         if (codePoint >= 32 && codePoint != 127 && (codePoint < 128 || nonAsciiAllowed) && !CharSearch.contains(encodeSet, (char) codePoint)
               && (codePoint != 37 || plusIsSpace && (!unsafePercent || isPercentEncoded(i, limit, input))) && (codePoint != 43 || !safeNonAscii)) {
            i += Character.charCount(codePoint);
            continue;
         }

         TextBuffer result = new TextBuffer();
         result.writeUtf8Range(pos, i, input);
         TextBuffer encodeBuffer = null;

         int current;
         for (; i < limit; i += Character.charCount(current)) {
            current = input.codePointAt(i);
            // With plusIsSpace set, tab, LF, FF and CR are dropped from the output rather than
            // encoded.
            if (plusIsSpace && (current == 9 || current == 10 || current == 12 || current == 13)) {
               continue;
            }

            // The space-to-plus branch needs encodeSet to be this very string object, since ==
            // compares references.
            if (current == 32 && encodeSet == " !\"#$&'()+,/:;<=>?@[\\]^`{|}~") {
               result.writeUtf8("+");
            } else if (current == 43 && safeNonAscii) {
               result.writeUtf8(plusIsSpace ? "+" : "%2B");
            } else if (current < 32 || current == 127 || current >= 128 && !nonAsciiAllowed || CharSearch.contains(encodeSet, (char) current) || current == 37 && (!plusIsSpace || unsafePercent && !isPercentEncoded(i, limit, input))) {
               if (encodeBuffer == null) {
                  encodeBuffer = new TextBuffer();
               }

               encodeBuffer.writeCodePoint(current);

               // Each byte becomes '%' and two uppercase hex digits. Example: byte 0xC3 is -61 as
               // a Java byte; b >> 4 sign-extends to -4, masking with 15 gives 12 ('C'), and b &
               // 15 gives 3, so %C3 is written.
               while (!encodeBuffer.exhausted()) {
                  byte b = encodeBuffer.readByte();
                  result.writeByte(37);
                  result.writeByte(HEX_DIGITS[b >> 4 & 15 & 15]);
                  result.writeByte(HEX_DIGITS[b & 15]);
               }
            } else {
               result.writeCodePoint(current);
            }
         }

         return result.readUtf8();
      }

      String unchanged = input.substring(pos, limit);
      Preconditions.checkValueNotNull(unchanged, "substring(...)");
      return unchanged;
   }

   /**
    * True only when index + 2 is below limit, the char at index is '%' and both following chars
    * have a hex digit value. Example: "%2F" at index 0 needs a limit of at least 3.
    */
   public static final boolean isPercentEncoded(int index, int limit, String input) {
      Preconditions.checkParameterNotNull(input, "<this>");
      int secondDigit = index + 2;
      boolean encoded = secondDigit < limit && input.charAt(index) == '%' && HexDigits.digitValue(input.charAt(index + 1)) != -1 && HexDigits.digitValue(input.charAt(secondDigit)) != -1;
      return encoded;
   }

   /**
    * Bits 1 and 2 set the range as in percentEncode; with bit 4 clear, '+' decodes to a space.
    */
   public static String percentDecode(String input, int pos, int limit, int mask) {
      boolean alwaysDecodeCharsAtIndex = (mask & 1) != 0;
      int beginIndex = alwaysDecodeCharsAtIndex ? 0 : pos;
      boolean endIndex = (mask & 2) != 0;
      int alwaysDecodeChars = endIndex ? input.length() : limit;
      boolean plusIsSpace = (mask & 4) == 0;
      Preconditions.checkParameterNotNull(input, "<this>");

      int i = beginIndex;
      while (i < alwaysDecodeChars) {
         char current = input.charAt(i);
         // Skip ahead while nothing needs decoding.
         if (current != '%' && (current != '+' || !plusIsSpace)) {
            ++i;
            continue;
         }

         TextBuffer result = new TextBuffer();
         result.writeUtf8Range(beginIndex, i, input);

         while (i < alwaysDecodeChars) {
            int codePoint = input.codePointAt(i);
            // A '%' followed by two hex digits inside the range writes one byte. Example: "%41"
            // gives 4 << 4 | 1 = 65 and advances i by 3. A '%' with bad digits, or too near limit,
            // is copied unchanged.
            if (codePoint == 37 && i + 2 < alwaysDecodeChars) {
               char d1 = input.charAt(i + 1);
               char d2 = input.charAt(i + 2);
               int d1Int = HexDigits.digitValue(d1);
               int d2Int = HexDigits.digitValue(d2);
               if (d1Int != -1 && d2Int != -1) {
                  result.writeByte(d1Int << 4 | d2Int);
                  i += Character.charCount(codePoint) + 2;
                  continue;
               }
            } else if (codePoint == 43 && plusIsSpace) {
               result.writeByte(32);
               ++i;
               continue;
            }

            result.writeCodePoint(codePoint);
            i += Character.charCount(codePoint);
         }

         return result.readUtf8();
      }

      String unchanged = input.substring(beginIndex, alwaysDecodeChars);
      Preconditions.checkValueNotNull(unchanged, "substring(...)");
      return unchanged;
   }
}
