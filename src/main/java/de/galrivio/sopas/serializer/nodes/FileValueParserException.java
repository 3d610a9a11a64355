/*
 * Reports why turning text into a node value, or a value into text, failed. The reason is one of
 * seven fixed Reason objects, compared by identity. The text being parsed is kept, and for length
 * and member-count failures so are the actual and expected counts. Because it extends
 * IllegalArgumentException, it is unchecked, so build can throw it without declaring it.
 */
package de.galrivio.sopas.serializer.nodes;

public class FileValueParserException extends IllegalArgumentException {

  public static class Reason {

    /**
     * The private constructor makes the constants below the only reasons that exist.
     */
    private Reason() {
    }
  }
  public static final Reason ERROR_CONV_STR_TO_VALUE = new Reason();
  public static final Reason ARRAY_TOO_LONG = new Reason();
  public static final Reason ARRAY_TOO_SHORT = new Reason();
  public static final Reason STRING_TOO_LONG = new Reason();
  public static final Reason ERROR_CONV_VALUE_TO_STR = new Reason();
  public static final Reason ENUM_ILLEGAL_CHOICE = new Reason();
  public static final Reason STRUCT_TOO_FEW_MEMBERS = new Reason();
  private final Reason m_reason;
  private final String m_strToParse;
  /**
   * Both counts are null when the two-argument constructor was used.
   */
  private final Integer m_actual;
  private final Integer m_expected;

  public FileValueParserException(final Reason reason, final String toParse) {
    m_reason = reason;
    m_strToParse = toParse;
    m_actual = null;
    m_expected = null;
  }

  public FileValueParserException(final Reason reason, final String toParse, final Integer actual, final Integer expected) {
    m_reason = reason;
    m_strToParse = toParse;
    m_actual = actual;
    m_expected = expected;
  }

  public Reason getReason() {
    return m_reason;
  }

  public String getStrToParse() {
    return m_strToParse;
  }

  public Integer getActual() {
    return m_actual;
  }

  public Integer getExpected() {
    return m_expected;
  }
}
