package de.galrivio.sopas.communication.cola;

/**
 * The commands of an IO-Link telegram.
 */
public enum IOLinkCommand
{
  READ, WRITE
}
