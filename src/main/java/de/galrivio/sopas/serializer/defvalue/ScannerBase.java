package de.galrivio.sopas.serializer.defvalue;

import java.math.BigInteger;

/**
 * Shared helpers for a generated scanner. Subclasses supply yytext and yycharat, and every index
 * argument here is a position within the current matched text.
 */
public abstract class ScannerBase implements ISymbols
{
  /** The internal output buffer. */
  protected StringBuffer m_string = new StringBuffer();

  /**
   * Constructs a new symbol of the given type and with value null.
   *
   *
   * @param type one symbol type of {@link ISymbols}.
   * @return a new symbol of type <code>type</code> and value <code>null</code>.
   */
  protected Symbol symbol(int type)
  {
    return new Symbol(type);
  }


  /**
   * Constructs a new symbol of the given type and with the given value.
   *
   * @param type one symbol type of {@link ISymbols}.
   * @param value The object.
   * @return a new symbol of type <code>type</code> and value <code>value</code>.
   */
  protected Symbol symbol(int type, Object value)
  {
    return new Symbol(type, value);
  }


  /**
   * Returns the first few chracters of the input buffer from index <code>start</code> on as an integer
   * number using the specified radix and returns it.
   *
   * @param start The index in the input buffer to start parsing from.
   * @param end   The index in the input buffer to end parsing at (not including this character).
   * @param radix The radix to be used when parsing.
   * @return the first few chracters of the input buffer from index <code>start</code> on as an integer.
   */
  protected long parseLong(int start, int end, int radix)
  {
    long result = 0;

    // Parsing stops at the first character that is not a digit of radix. An empty range or a
    // leading non-digit therefore yields 0, and "7Fh" in radix 16 gives 127 with the trailing h
    // ignored.
    for(; start < end; ++start)
    {
      long digit = Character.digit(yycharat(start), radix);
      if(digit == -1)
        break;
      // Horner step: for "7F" this gives 0*16+7 = 7, then 7*16+15 = 127.
      result = result * radix + digit;
    }
    return result;
  } // parseLong

  /**
   * Returns the first few chracters of the input buffer from index <code>start</code> on as an integer
   * number using the specified radix and returns it.
   *
   * @param start The index in the input buffer to start parsing from.
   * @param end   The index in the input buffer to end parsing at (not including this character).
   * @param radix The radix to be used when parsing.
   * @return the first few chracters of the input buffer from index <code>start</code> on as an integer.
   */
  protected BigInteger parseBigInteger(int start, int end, int radix)
  {
    String s = yytext().substring(start, end);
    // Unlike parseLong, every character in the range must be a digit of radix, or BigInteger
    // throws NumberFormatException. Values beyond the long range are kept exactly.
    return new BigInteger(s, radix);
  } // parseBigInteger

  /**
   * Returns the characters of the input buffer from index <code>start</code> up to <code>end</code>
   * as a double value. A last character that is not a digit is left out.
   *
   * @param start The index in the input buffer to start parsing from.
   * @param end   The index in the input buffer to end parsing at (not including this character).
   * @return the characters of the input buffer from index <code>start</code> on as a double value.
   */
  protected double parseDouble(int start, int end)
  {
    int last = end - 1; // the last character
    // Only the final character is checked, so a single trailing suffix is dropped: "12.5x" is
    // parsed as "12.5". Any other non-numeric text makes Double.valueOf throw
    // NumberFormatException.
    last = (Character.digit(yycharat(last), 10) == -1) // it's not a digit,
        ? (last)        // so cut it from the string
        : (end);                         // it's a digit, so just go to the end.

    return Double.valueOf(yytext().substring(start, last));
  }


  /**
   * Returns the character at position <code>pos</code> from
   * the matched text.
   *
   * @param pos the position of the character to fetch.
   *            A value from 0 to yylength()-1.
   *
   * @return the character at position pos.
   */
  public abstract char yycharat(int pos);


  /**
   *
   * Returns the text matched by the current regular expression.
   */
  public abstract String yytext();



}
