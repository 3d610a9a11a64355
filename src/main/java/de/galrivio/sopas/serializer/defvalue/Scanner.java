package de.galrivio.sopas.serializer.defvalue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lexer for the default value syntax of the device descriptions, e.g. <code>{2 {5 7}}</code>,
 * <code>"text"</code>, <code>'c'</code>, <code>0x1F</code>, <code>-1.5e3</code>, <code>true</code> or a
 * choice name. Whitespace and commas separate the symbols. At the end of the input it returns
 * {@link ISymbols#EOF} with an empty matched text. The processed array form with its child default in
 * brackets, e.g. <code>{[0],5,7}</code>, is what DefaultValueReader writes, not what it reads, so a
 * bracket starts no symbol.
 */
public class Scanner extends ScannerBase
{
  private static final Pattern FLOAT_PATTERN = Pattern.compile(
      "[+-]?(\\d+\\.\\d*([eE][+-]?\\d+)?|\\.\\d+([eE][+-]?\\d+)?|\\d+[eE][+-]?\\d+|\\d+(?=[fFdD]))[fFdD]?");
  private static final Pattern INTEGER_PATTERN = Pattern.compile("[+-]?(0[xX][0-9a-fA-F]+|\\d+)");
  private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  private final Reader m_reader;
  /** The whole input, read on the first call of nextSymbol. */
  private String m_input;
  /** Start and end of the current matched text. */
  private int m_start;
  private int m_end;

  public Scanner(Reader in)
  {
    m_reader = in;
  }

  public Scanner(InputStream in)
  {
    this(new InputStreamReader(in, StandardCharsets.UTF_8));
  }

  /**
   * Reads the next symbol.
   *
   * @return the next symbol, EOF at the end of the input.
   * @throws IOException if the input can't be read or holds a character that starts no symbol.
   */
  public Symbol nextSymbol() throws IOException
  {
    if(m_input == null)
    {
      StringWriter all = new StringWriter();
      char[] buf = new char[256];
      for(int n; (n = m_reader.read(buf)) > 0;)
      {
        all.write(buf, 0, n);
      }
      m_input = all.toString();
    }
    int pos = m_end;
    while(pos < m_input.length() && (Character.isWhitespace(m_input.charAt(pos)) || m_input.charAt(pos) == ','))
    {
      pos++;
    }
    m_start = pos;
    m_end = pos;
    if(pos == m_input.length())
    {
      return symbol(EOF);
    }
    char c = m_input.charAt(pos);
    switch(c)
    {
      case '{':
        m_end = pos + 1;
        return symbol(LBRACE);
      case '}':
        m_end = pos + 1;
        return symbol(RBRACE);
      case '"':
        m_end = endOfQuoted('"');
        return symbol(STRING, unwrap(yytext()));
      case '\'':
        m_end = endOfQuoted('\'');
        String inner = yytext().substring(1, yylength() - 1);
        String value = inner.equals("\"") ? inner : unwrap('"' + inner + '"');
        if(value.length() != 1)
        {
          throw new IOException("Not a single character: " + yytext());
        }
        return symbol(CHAR, value.charAt(0));
      default:
        break;
    }
    if(match(FLOAT_PATTERN))
    {
      return symbol(FLOAT, parseDouble(0, yylength()));
    }
    if(match(INTEGER_PATTERN))
    {
      int digits = (c == '+' || c == '-') ? 1 : 0;
      boolean hex = yylength() > digits + 1 && Character.toLowerCase(yycharat(digits + 1)) == 'x';
      java.math.BigInteger value = hex ? parseBigInteger(digits + 2, yylength(), 16) : parseBigInteger(0, yylength(), 10);
      return symbol(INTEGER, hex && c == '-' ? value.negate() : value);
    }
    if(match(IDENTIFIER_PATTERN))
    {
      String text = yytext();
      if(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
      {
        return symbol(BOOLEAN, Boolean.valueOf(text));
      }
      return symbol(IDENTIFIER, text);
    }
    m_end = pos + 1;
    throw new IOException("Illegal character '" + c + "' at position " + pos);
  }

  private boolean match(Pattern pattern)
  {
    Matcher m = pattern.matcher(m_input).region(m_start, m_input.length());
    if(!m.lookingAt())
    {
      return false;
    }
    m_end = m.end();
    return true;
  }

  /** Returns the end of a quoted text starting at m_start, behind its closing quote. */
  private int endOfQuoted(char quote) throws IOException
  {
    for(int i = m_start + 1; i < m_input.length(); i++)
    {
      char c = m_input.charAt(i);
      if(c == '\\')
      {
        i++;
      }
      else if(c == quote)
      {
        return i + 1;
      }
    }
    throw new IOException("Unterminated literal at position " + m_start);
  }

  private static String unwrap(String quoted) throws IOException
  {
    try
    {
      return StringHelper.unwrapString(quoted);
    }
    catch(java.text.ParseException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** @return the length of the current matched text, 0 at the end of the input. */
  public int yylength()
  {
    return m_end - m_start;
  }

  @Override
  public String yytext()
  {
    return m_input.substring(m_start, m_end);
  }

  @Override
  public char yycharat(int pos)
  {
    return m_input.charAt(m_start + pos);
  }
}
