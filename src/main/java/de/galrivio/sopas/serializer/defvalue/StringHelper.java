package de.galrivio.sopas.serializer.defvalue;

import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.StringCharacterIterator;

/**
 * The class StringHelper provides code to produce "ANSI-C-Compatible" Strings from
 * an ordinary string.
 */
public final class StringHelper
{
  private static final char ESC_CHAR = '\\';

  private static final char QUOTE_CHAR = '\"';

  /**
   * Returns s as a fully C escaped (in particular: compilable)
   * string (surrounded by quotes).
   * This isn't trivial; e.g. if the string had a \t
   * character inside, this would be returned as "\\t".
   *
   * @param s The string to be C escaped
   * @return an escaped version of s
   */
  public static String wrapString(String s)
  {
    StringCharacterIterator sci = new StringCharacterIterator(s);
    StringBuffer sb = new StringBuffer();

    // Escape opening Quote
    sb.append(QUOTE_CHAR);

    for(char c = sci.current(); c != CharacterIterator.DONE; c = sci.next())
    {
      switch(c)
      {
        case 012: // \n
        {
          sb.append(ESC_CHAR);
          sb.append("n");
          break;
        }

        case 011: // \t
        {
          sb.append(ESC_CHAR);
          sb.append("t");
          break;
        }

        case 010: // \b
        {
          sb.append(ESC_CHAR);
          sb.append("b");
          break;
        }

        case 015: // \r
        {
          sb.append(ESC_CHAR);
          sb.append("r");
          break;
        }

        case 014: // \f
        {
          sb.append(ESC_CHAR);
          sb.append("f");
          break;
        }

        case '\'':
        {
          sb.append(ESC_CHAR);
          sb.append('\'');
          break;
        }

        case '\"':
        {
          sb.append(ESC_CHAR);
          sb.append(QUOTE_CHAR);
          break;
        }

        case '\\':
        {
          sb.append(ESC_CHAR);
          sb.append(ESC_CHAR);
          break;
        }

        default:
        {
          // The remaining ISO control characters (0x00–0x1F and 0x7F–0x9F) become a backslash
          // followed by three octal digits. All other characters, including non-ASCII letters,
          // pass through unchanged.
          if(Character.isISOControl(c))
          {
            if(c < 0 || c > 0377)
            {
              System.out.println("Character value " + c + " is out of supported bounds!");
            }

            // \\xxx (octal)
            sb.append(ESC_CHAR);
            String oct = Integer.toString(c, 8);
            // Padding to exactly three digits keeps a following literal digit out of the escape.
            // Char 1 followed by '7' is written as \0017; the unpadded form \17 would read back as
            // a single character.
            for(int i = oct.length(); i < 3; i++)
            {
              sb.append('0');
            }
            sb.append(oct);
          }
          else
          {
            sb.append(c);
          }
          break;
        }
      }
    }

    // Escape closing Quote
    sb.append(QUOTE_CHAR);

    return sb.toString();
  }


  /**
   * Un-Does the escapes done by
   * {@link #wrapString(String)}
   * in s. The result does no longer contain the quotes, too.
   * For details see code as well.
   *
   * @param s the escaped string.
   * @return the un-escaped version of s without the leading and ending quotes.
   * @throws ParseException if something went wrong.
   */
  public static String unwrapString(String s) throws ParseException
  {
    StringCharacterIterator sci = new StringCharacterIterator(s);
    StringBuffer sb = new StringBuffer();

    // Read first non-whitespace character and make sure it's a "
    char c = sci.current();
    // Whitespace before the opening quote is skipped. An input made only of whitespace reaches
    // DONE and is rejected.
    while(Character.isWhitespace(c))
    {
      c = sci.next();
    }

    if(c == CharacterIterator.DONE)
    {
      throw new ParseException("No quoted string in \'\'" + s + "\'\'",
                               sci.getIndex());
    }

    if(c != '\"')
    {
      throw new ParseException("\'\'" + s + "\'\' doesn\'t start with quotes!",
                               sci.getIndex());
    }

    c = sci.next();
    while(c != CharacterIterator.DONE)
    {
      // Done if read closing quote
      if(c == '\"')
      {
        // The method returns at the first unescaped quote, and any text after it is ignored.
        return sb.toString();
      }
      else if(c == ESC_CHAR)
      {
        // A backslash at the very end makes next() return DONE. That falls through to the default
        // branch and is reported as an illegal escape.
        c = sci.next();
        switch(c)
        {
          case '\"':
          {
            sb.append('\"');
            c = sci.next();
            break;
          }
          case '\'':
          {
            sb.append('\'');
            c = sci.next();
            break;
          }
          case 'b':
          {
            sb.append('\b');
            c = sci.next();
            break;
          }
          case 'f':
          {
            sb.append('\f');
            c = sci.next();
            break;
          }
          case 'n':
          {
            sb.append('\n');
            c = sci.next();
            break;
          }
          case 'r':
          {
            sb.append('\r');
            c = sci.next();
            break;
          }
          case 't':
          {
            sb.append('\t');
            c = sci.next();
            break;
          }
          case '\\':
          {
            sb.append('\\');
            c = sci.next();
            break;
          }
          default:
          {
            if("01234567".indexOf(c) < 0)
            {
              throw new ParseException("Illegal escape sequence ''\\" + c + "''",
                                       sci.getIndex());
            }
            // A leading digit 0–3 allows three octal digits and 4–7 allows only two, so the value
            // never exceeds 0377. "\377" is 255, while "\477" reads as "\47" (39) followed by a
            // literal '7'.
            int maxDigits = ("0123".indexOf(c) >= 0) ? 3 : 2;
            StringBuffer digits = new StringBuffer();
            while("01234567".indexOf(c) >= 0 &&
                  digits.length() < maxDigits)
            {
              digits.append(c);
              c = sci.next();
            }
            char ch = (char)Integer.parseInt(digits.toString(), 8);
            sb.append(ch);
            // No extra next() is needed here, because the digit loop already left c on the first
            // character after the escape.
            break;
          }
        }
      }
      else
      {
        sb.append(c);
        c = sci.next();
      }
    }

    throw new ParseException("unterminated string", sci.getIndex());
  }


  /**
   * Returns the index of the first quote at or after pos that is not backslash-escaped. Only \\
   * and \" are accepted as escapes; any other character after a backslash throws, and finding no
   * quote throws "missing quote".
   */
  private static int findQuote(String s, int pos) throws ParseException
  {
    StringCharacterIterator sci = new StringCharacterIterator(s);
    sci.setIndex(pos);

    boolean esc = false;
    char c = sci.current();
    while(c != CharacterIterator.DONE)
    {
      if(esc)
      {
        if((c == ESC_CHAR) || (c == QUOTE_CHAR))
        {
          esc = false;
        }
        else
        {
          throw new ParseException("illegal escape character", sci.getIndex() + 1);
        }
      }
      else if(c == ESC_CHAR)
      {
        esc = true;
      }
      else if(c == QUOTE_CHAR)
      {
        break;
      }

      c = sci.next();
    }

    if(c != QUOTE_CHAR)
    {
      throw new ParseException("missing quote", sci.getIndex());
    }
    return sci.getIndex();
  }


  /**
   * Returns the first quoted string in s, including its quotes.
   *
   * @param s the string to search
   * @return the first quoted string in s
   * @throws ParseException if s contains no complete quoted string
   */
  public static String extractQuotedString(String s) throws ParseException
  {
    // For  ab "x\"y" cd  this returns "x\"y" with both of its quotes.
    int start = findQuote(s, 0);
    int stop = findQuote(s, start + 1);
    return s.substring(start, stop + 1);
  }

  /**
   * Everything up to and including the closing quote of the first quoted string is dropped. For
   * ab "x" cd  the result is " cd", keeping its leading space.
   */
  public static String removeQuotedString(String s) throws ParseException
  {
    int start = findQuote(s, 0);
    int stop = findQuote(s, start + 1);
    return s.substring(stop + 1);
  }


  /**
   * Escapes unallowed charaters for usage
   * in XML-Strings.
   *
   * @param s the string to be escaped
   * @return the escaped string.
   * @see #unescapeXML(String)
   */
  public static String escapeXML(String s)
  {
    // Atention, Reihenfolge wg. &! (sonst escapte man &nbsp; etc.)
    String result = s.replaceAll("&", "&amp;");
    // These replacements run only after the & pass, so "<" ends up as "&lt;" rather than
    // "&amp;lt;".
    result = result.replaceAll("<", "&lt;");
    result = result.replaceAll(">", "&gt;");
    result = result.replaceAll("\'", "&apos;");
    result = result.replaceAll("\"", "&quot;");
    return result;
  }

  /**
   * unescapes strings for usage in XML.
   * Converts escapes back
   * to their normal values.
   *
   * @param s the string to be unescaped
   * @return the unescaped string.
   * @see #escapeXML(String)
   */
  public static String unescapeXML(String s)
  {
    // Atention, Reihenfolge wg. &! (sonst escapte man &nbsp; etc.)
    String result = s.replaceAll("&lt;", "<");
    result = result.replaceAll("&gt;", ">");
    result = result.replaceAll("&apos;", "\'");
    result = result.replaceAll("&quot;", "\"");
    // &amp; is decoded last, so an escaped literal "&amp;lt;" comes back as "&lt;" instead of
    // collapsing to "<".
    result = result.replaceAll("&amp;", "&");
    return result;
  }

}
