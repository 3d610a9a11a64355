/*
 * Checks whether a string is a dotted IPv4 address of exactly four decimal parts, each from 0 to
 * 255, returning false rather than throwing on bad input.
 */
package de.galrivio.sopas.utils;

import java.util.StringTokenizer;

public final class InetAddressValidator
{

   private static final String DOT = ".";
   private static final int NUMBER_OF_TUPELS = 4;

   private InetAddressValidator()
   {
   }

   public static boolean validate(String testAddress)
   {

      if ((testAddress == null) || (testAddress.length() == 0))
      {
         return false;
      }
      // Requiring a final digit rejects a trailing dot; with the leading-dot and double-dot
      // checks, this stops the tokenizer from silently skipping empty parts, since "1..2.3.4"
      // would otherwise yield four tokens.
      Character lastSign = Character.valueOf(testAddress.charAt(testAddress.length() - 1));
      if (!Character.isDigit(lastSign.charValue()))
      {
         return false;
      }
      if (testAddress.startsWith(DOT) || (testAddress.indexOf(DOT + DOT) >= 0))
      {
         return false;
      }
      StringTokenizer tokenizer = new StringTokenizer(testAddress, DOT);
      if (tokenizer.countTokens() != NUMBER_OF_TUPELS)
      {
         return false;
      }

      for (int i = 0; i < NUMBER_OF_TUPELS; i++)
      {
         try
         {
            int iPart = Integer.parseInt(tokenizer.nextToken());

            // Check range for each part
            if ((iPart < 0) || (iPart > 255))
               return false;
         }
         catch (NumberFormatException nfe)
         {
            // Non-numeric parts such as "1a" end validation here.
            return false;
         }
      }
      return true;
   }
}
