package de.galrivio.sopas.serializer.defvalue;

/**
 * Thrown when a default value or a value text does not fit its type.
 */
public class ParseException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ParseException(String message)
  {
    super(message);
  }

  public ParseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
