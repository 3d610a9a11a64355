/*
 * Converts between the text form of a value and the value held in a node tree, in both directions.
 * parse walks the node by kind: it reads booleans, numbers, choices and strings from the text
 * directly. For arrays and structs it splits the text into element texts and calls itself on each
 * child, and byte arrays get a character scanner of their own. build does the reverse: it appends
 * booleans and numbers in their String.valueOf form, choices as their number and strings quoted
 * with escapes. Arrays and structs come out as {a,b,...} around their children's text. Conversion
 * failures are reported as the unchecked FileValueParserException, which carries a reason.
 */
package de.galrivio.sopas.serializer.nodes;

import static de.galrivio.sopas.serializer.nodes.FileValueParserException.ARRAY_TOO_LONG;
import static de.galrivio.sopas.serializer.nodes.FileValueParserException.ARRAY_TOO_SHORT;
import static de.galrivio.sopas.serializer.nodes.FileValueParserException.ENUM_ILLEGAL_CHOICE;
import static de.galrivio.sopas.serializer.nodes.FileValueParserException.ERROR_CONV_STR_TO_VALUE;
import static de.galrivio.sopas.serializer.nodes.FileValueParserException.ERROR_CONV_VALUE_TO_STR;
import static de.galrivio.sopas.serializer.nodes.FileValueParserException.STRING_TOO_LONG;
import static de.galrivio.sopas.serializer.nodes.FileValueParserException.STRUCT_TOO_FEW_MEMBERS;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class FileValueParser {

  private static final char QUOTE_CHAR = '\"';
  private static final char ESC_CHAR = '\\';
  /**
   * Variable-length byte arrays grow to twice the needed length, capped at the maximum, so adding
   * values one at a time takes only a few resizes.
   */
  private static final int GROW_FACTOR = 2;

  public void parse(final String data, final IDANode node) throws FileValueParserException {
    // parse basic type //
    try {
      if (node.isBasicType()) {

        if (node.isBoolean()) {
          // Boolean.parseBoolean never fails: any text other than true, in any letter case, gives
          // false.
          final Boolean b = Boolean.parseBoolean(data);
          node.setBoolean(b);
        } else if (node.isNumber()) {
          final Number n;
          try {
            // The class of the node's current value picks the parser, so a Byte value is read with
            // Byte.valueOf; text such as 300 or 1.5 then throws NumberFormatException and becomes
            // ERROR_CONV_STR_TO_VALUE.
            Class<?> c = node.getNumber().getClass();
            if (c.equals(Byte.class)) {
              n = DAUtils.convertNumber(Byte.valueOf(data), Byte.class);
            } else if (c.equals(Short.class)) {
              n = DAUtils.convertNumber(Short.valueOf(data), Short.class);
            } else if (c.equals(Integer.class)) {
              n = DAUtils.convertNumber(Integer.valueOf(data), Integer.class);
            } else if (c.equals(Long.class)) {
              n = DAUtils.convertNumber(Long.valueOf(data), Long.class);
            } else if (c.equals(Float.class)) {
              n = DAUtils.convertNumber(Float.valueOf(data), Float.class);
            } else if (c.equals(Double.class)) {
              n = DAUtils.convertNumber(Double.valueOf(data), Double.class);
            } else {
              throw new IllegalStateException();
            }
            // The node's setter does its own range check; a value it rejects throws a DAException
            // that the outer catch reports.
            node.setNumber(n);
          } catch (final NumberFormatException e) {
            throw new FileValueParserException(ERROR_CONV_STR_TO_VALUE, data);
          }
        } else if (node.isChoice()) {
          // Non-numeric text throws NumberFormatException, which is reported as
          // ERROR_CONV_STR_TO_VALUE.
          final int value;
          try {
            value = Integer.parseInt(data);
          } catch (final NumberFormatException e) {
            throw new FileValueParserException(ERROR_CONV_STR_TO_VALUE, data);
          }
          final IDAChoiceAttributes choiceAttrs = node.getChoiceAttributes();
          // If the enumeration has no choice for the number read, say 7, the result is
          // ENUM_ILLEGAL_CHOICE rather than a DAException.
          final IDAChoice choice = choiceAttrs.getEnum().getChoice(value);
          if (choice != null) {
            node.setChoice(choice);
          } else {
            throw new FileValueParserException(ENUM_ILLEGAL_CHOICE, data);
          }
        } else if (node.isString()) {
          try {
            // A DAInvalidTypeException from the attributes, the unwrapping or the setter is
            // reported as STRING_TOO_LONG; a DAInvalidValueException goes to the outer catch
            // instead.
            final String s = Tokens.unwrapString(data, node.getStringAttributes().getCharset());
            node.setString(s);
          } catch (final DAInvalidTypeException e) {
            throw new FileValueParserException(STRING_TOO_LONG, data);
          }
        } else {
          throw new IllegalStateException();
        }
      }
      // parse multiple values //
      else if (node.isArray()) {
        // Byte arrays skip Tokens and are scanned character by character in parseByteArray.
        if (node instanceof ArrayOfByteNode) {
          parseByteArray(data, (ArrayOfByteNode) node);
        } else {
          final Tokens tokens = Tokens.parse(data);
          // A variable-length array first takes the token count as its length; checkLength then
          // compares the count with the length the node reports, so a fixed array of length 3
          // given two tokens throws ARRAY_TOO_SHORT with actual 2 and expected 3.
          if (!node.getArrayAttributes().isFixedLength() && (node.getArrayLength() != tokens.getValueCount())) {
            node.setArrayLength(tokens.getValueCount());
          }
          this.checkLength(node, tokens.getValueCount(), data);
          // Child i is parsed from token i, so the element order in the text must match the child
          // order.
          for (int i = 0; i < node.getChildren().size(); ++i) {
            parse(tokens.getValueFor(i), node.getChildren().get(i));
          }
        }
      } else if (node.isStruct()) {
        final Tokens tokens = Tokens.parse(data);
        // Fewer tokens than members throws with both counts, while extra tokens are ignored
        // because the loop runs over the children only.
        if (tokens.getValueCount() < node.getChildren().size()) {
          throw new FileValueParserException(STRUCT_TOO_FEW_MEMBERS, data, tokens.getValueCount(), node.getChildren().size());
        }
        for (int i = 0; i < node.getChildren().size(); ++i) {
          parse(tokens.getValueFor(i), node.getChildren().get(i));
        }

      } else {
        throw new IllegalStateException();
      }
    } catch (final DAException ex) {
      throw new FileValueParserException(ERROR_CONV_STR_TO_VALUE, data);
    }
  }

  private void checkLength(final IDANode node, final int actual, final String input) throws DAInvalidTypeException {
    // Called after any resizing; more values than the length is ARRAY_TOO_LONG and fewer is
    // ARRAY_TOO_SHORT, and both carry the two counts.
    if (actual != node.getArrayLength()) {
      final FileValueParserException.Reason reason = (actual > node.getArrayLength())
          ? ARRAY_TOO_LONG
          : ARRAY_TOO_SHORT;
      throw new FileValueParserException(reason, input, actual, node.getArrayLength());
    }
  }

  /**
   * Reads decimal numbers from the text without tokenizing: digits build the value, a minus marks
   * it negative, and any other character right after a digit stores the value at the next index.
   * For {1,-2}, the comma stores 1 at index 0 and the closing brace stores -2 at index 1, giving
   * two values.
   */
  private void parseByteArray(final String data, final ArrayOfByteNode node)
      throws DAInvalidValueException, DAInvalidTypeException {
    boolean fixedLength = node.getArrayAttributes().isFixedLength();
    int charIndex = 0;
    // prevIndex trails charIndex by one and is only read when charIndex > 0, so its start value -1
    // is never used as an index.
    int prevIndex = charIndex - 1;
    byte value = 0;
    int index = 0;
    boolean negative = false;
    while (charIndex < data.length()) {
      int token = data.charAt(charIndex);
      if (isDecimalDigit((char) token)) {
        // 0x30 is the code of '0', so '7' becomes 7, and the text 12 is built as 1*10+2.
        token = token - 0x30;
        value = (byte) (value * 10);
        value = (byte) (value + token);
      } else if (token == '-') {
        negative = true;
      } else if (charIndex > 0) {
        final char lastChar = data.charAt(prevIndex);
        if (isDecimalDigit(lastChar)) {
          // The sign is applied only when the number ends, and the flag is then cleared for the
          // next number.
          if (negative) {
            value = (byte) (value * -1);
            negative = false;
          }
          // A fixed-length array is written in place; a variable one is grown first so that index
          // is valid.
          if (!fixedLength) {
            ensureCapacity(node, index + 1);
          }
          node.setValueAt(index, value);
          value = 0;
          index++;
        }
      }
      prevIndex = charIndex;
      charIndex++;
    }
    // A variable array is cut to the count actually read, which drops the extra room from
    // ensureCapacity; a fixed array must hold exactly that count.
    if (!fixedLength) {
      node.setArrayLength(index);
    } else {
      checkLength(node, index, data);
    }
  }

  private static void ensureCapacity(final IDANode node, final int newSize) throws DAInvalidTypeException, DAInvalidValueException {
    if (node.getArrayLength() < newSize) {
      // Example: with length 2 and a third value needed, newSize is 3 and the new length is the
      // smaller of the maximum and 6.
      node.setArrayLength(Math.min(node.getArrayAttributes().getMaxLength(), GROW_FACTOR * newSize));
    }
  }

  /**
   * Appends the text form of node to sb, recursing through the children, and reports failures with
   * the node's name rather than with text.
   */
  public void build(final IDANode node, final StringBuilder sb) {
    if (node.isBasicType()) {
      if (node.isBoolean()) {
        try {
          sb.append(String.valueOf(node.getBoolean()));
        } catch (final DAInvalidTypeException e) {
          throw new FileValueParserException(ERROR_CONV_VALUE_TO_STR, node.getName());
        }
      } else if (node.isNumber()) {
        try {
          final Number n = node.getNumber();
          Class<?> c = n.getClass();
          if (c.equals(Byte.class)) {
            sb.append(String.valueOf(n.byteValue()));
          } else if (c.equals(Short.class)) {
            sb.append(String.valueOf(n.shortValue()));
          } else if (c.equals(Integer.class)) {
            sb.append(String.valueOf(n.intValue()));
          } else if (c.equals(Long.class)) {
            sb.append(String.valueOf(n.longValue()));
          } else if (c.equals(Float.class)) {
            sb.append(String.valueOf(n.floatValue()));
          } else if (c.equals(Double.class)) {
            sb.append(String.valueOf(n.doubleValue()));
          } else {
            throw new IllegalStateException();
          }
        } catch (final DAInvalidTypeException e) {
          throw new FileValueParserException(ERROR_CONV_VALUE_TO_STR, node.getName());
        }
      } else if (node.isChoice()) {
        try {
          // A choice is written as its number, the same form the choice branch of parse reads with
          // Integer.parseInt.
          sb.append(String.valueOf(node.getChoice().getValue()));
        } catch (final DAInvalidTypeException e) {
          throw new FileValueParserException(ERROR_CONV_VALUE_TO_STR, node.getName());
        }
      } else if (node.isString()) {
        try {
          final String s = wrapString(node.getString());
          sb.append(s);
        } catch (final DAInvalidTypeException e) {
          throw new FileValueParserException(ERROR_CONV_VALUE_TO_STR, node.getName());
        }
      } else {
        throw new IllegalStateException();
      }
    } else if (node.isArray()) {
      try {
        // Commas go only between children, so three children give {a,b,c} with no trailing comma,
        // and an empty array gives {}.
        sb.append('{');
        final int len = node.getChildren().size();
        for (int i = 0; i < len; i++) {
          final IDANode child = node.getChildren().get(i);
          build(child, sb);
          if (i < len - 1) {
            sb.append(',');
          }
        }
        sb.append('}');
      } catch (final DAInvalidTypeException e) {
        throw new FileValueParserException(ERROR_CONV_VALUE_TO_STR, node.getName());
      }
    } else if (node.isStruct()) {
      try {
        sb.append('{');
        final int len = node.getChildren().size();
        for (int i = 0; i < len; i++) {
          final IDANode child = node.getChildren().get(i);
          build(child, sb);
          if (i < len - 1) {
            sb.append(',');
          }
        }
        sb.append('}');
      } catch (final DAInvalidTypeException e) {
        throw new FileValueParserException(ERROR_CONV_VALUE_TO_STR, node.toString());
      }
    } else {
      throw new IllegalStateException();
    }
  }

  /**
   * Wraps s in double quotes and escapes quotes, backslashes and control characters inside it; an
   * empty string gives just two quotes, because the iterator starts at DONE.
   */
  private static String wrapString(final String s) {
    final StringCharacterIterator iterator = new StringCharacterIterator(s);
    final StringBuffer result = new StringBuffer();
    result.append(QUOTE_CHAR);
    char c = iterator.current();

    while (c != CharacterIterator.DONE) {
      switch (c) {
        case '\b':
          result.append("\\b");
          break;
        case '\f':
          result.append("\\f");
          break;
        case '\n':
          result.append("\\n");
          break;
        case '\r':
          result.append("\\r");
          break;
        case '\t':
          result.append("\\t");
          break;
        case '\"':
          result.append("\\" + QUOTE_CHAR);
          break;
        case '\'':
          result.append("\\'");
          break;
        case '\\':
          result.append("" + ESC_CHAR + ESC_CHAR);
          break;
        default: {
          // Other ISO control characters become a backslash and three octal digits padded with
          // zeros: character 1 gives \001 and character 127 gives \177.
          if (Character.isISOControl(c)) {

            if (c < 0 || c > 255) {
              System.out.println("Character value " + c + " is out of supported bounds!");
            }
            result.append(ESC_CHAR);

            // octal escape, padded to three digits
            String octal = Integer.toString(c, 8);
            for (int z = octal.length(); z < 3; z++) {
              result.append('0');
            }
            result.append(octal);
          } else {
            result.append(c);
          }
        }
      }
      c = iterator.next();
    }

    result.append(QUOTE_CHAR);
    return result.toString();
  }

  private static boolean isDecimalDigit(final char c) {
    return ((c >= '0') && (c <= '9'));
  }
}
