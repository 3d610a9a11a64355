package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

/**
 * Exception that signals that the card is blocked. 
 */
public class CardBlockedException extends SmartcardException {

  /** Constructs an instance with the given message. */
  public CardBlockedException(String message) {
      // The message is passed unchanged to SmartcardException.
      super(message);
  }

}
