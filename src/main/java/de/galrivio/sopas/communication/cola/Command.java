package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.EnumerationBase;

import java.util.Arrays;
import java.util.Collection;

/**
 * Pre-defined CoLa communication commands are defined here.
 */
public final class Command extends EnumerationBase
{
   // ---- Public enumerator members.
   public static final Command RI = new Command("RI"); // Request by Index
   public static final Command RA = new Command("RA"); // Answer request or write
   public static final Command RN = new Command("RN"); // Request by symbolic Name
   public static final Command WI = new Command("WI"); // Write by Index
   public static final Command WA = new Command("WA"); // Answer request or write
   public static final Command WN = new Command("WN"); // Write by symbolic Name
   
   public static final Command TI = new Command("TI"); // Trigger by index
   public static final Command TA = new Command("TA"); // Answer trigger
   public static final Command TN = new Command("TN"); // Trigger by symbolic Name

   public static final Command MI = new Command("MI"); // Method by index
   public static final Command MA = new Command("MA"); // Answer
   public static final Command MN = new Command("MN"); // Method by name
   
   public static final Command AI = new Command("AI"); // User level (method) access request by index
   public static final Command AN = new Command("AN"); // User level (method) access request by symbolic Name

   public static final Command EI = new Command("EI"); // Event registration request (Event Info)
   public static final Command EA = new Command("EA"); // Event registration acknowledge
   public static final Command EN = new Command("EN"); // Event (Notify)

   public static final Command SI = new Command("SI"); // Status request: by index
   public static final Command SN = new Command("SN"); // Status request: by symbolic Name
   
   public static final Command PE = new Command("PE");
   public static final Command PX = new Command("PX");
   
   /**
    * The second letter is a lower-case x, as for Cx, Hx, Bx, Jx and Dx. Lookups must use "Ox", and
    * this command counts as neither an index request nor a name request.
    */
   public static final Command OX = new Command("Ox"); // Reboot device service
   public static final Command OA = new Command("OA"); // Reboot device service reply

   public static final Command CX = new Command("Cx");
   public static final Command CA = new Command("CA");
   
   public static final Command HX = new Command("Hx"); // Get flash sum service
   public static final Command HA = new Command("HA"); // Get flash sum service reply
   public static final Command HR = new Command("HR"); // Get flash sum reply of redundant system

   public static final Command BX = new Command("Bx"); // Digest table request service
   public static final Command BA = new Command("BA"); // Digest table request reply
   public static final Command BR = new Command("BR"); // Digest table request of redundant system

   public static final Command NE = new Command("NE"); // Stop service
   public static final Command NA = new Command("NA"); // Stop reply
   public static final Command NR = new Command("NR"); // Stop request of redundant system
   
   public static final Command JX = new Command("Jx"); // Start strobe of all devices at once
   public static final Command JA = new Command("JA"); // Start strobe reply
   
   public static final Command DX = new Command("Dx");
   public static final Command DP = new Command("DP");
   
   public static final Command DA = new Command("DA");
   public static final Command FA = new Command("FA");
 
    
   /**
    * This is the lookup table for fromString, fromBytes and getAllCommands. A constant left out
    * here is never found, so the lookups return null for it. Names are unique, so the order does
    * not change any result.
    */
   private static final Command[] ALL_COMMANDS = new Command[]
   {RI, RA, RN,
    WI, WA, WN,
    TI, TA, TN,
    MI, MA, MN,
    AI, AN,EI, EA, EN,
    SI, SN,
    PE, PX, FA,
    OX, OA,
    CX, CA,
    HX, HA, HR,
    NE, NA, NR,
    BX, BA, BR,
    JX, JA, DX,
    DA, DP}; 
  

   private final byte[] m_bytes;

   private Command(String name)
   {
      super(name);
      // Every name is exactly two characters long. The charAt(1) tests and the two-byte match in
      // fromBytes rely on this.
      Assert.evalAssertion(name.length() == 2);
      // The names are ASCII letters, so this yields two bytes under any ASCII-compatible default
      // charset.
      m_bytes = name.getBytes();
   }

   /**
    * Equality and hash code both use only the name, so they stay consistent with each other.
    */
   public boolean equals(Object obj)
   {
      return (obj instanceof Command 
              && getName().equals(((Command)obj).getName()));
   }

   public int hashCode()
   {
      return getName().hashCode();
   }

   /**
    * This returns the stored array itself, not a copy, so callers must not modify it.
    */
   byte[] getBytes()
   {
      return m_bytes;
   }


   /**
    * Returns `true' if and only if this is a request using an index,
    * such as `WI' or `RI'.
    */
   public boolean isRequestByIndex()
   {
      // Only the second character is tested. AI, EI, MI, SI and TI therefore count as index
      // requests too, and answers such as RA count as neither.
      return (getName().charAt(1) == 'I');
   }


   /**
    * Returns `true' if and only if this is a request using a symbolic
    * name, such as `WN' and `RN'.
    */
   public boolean isRequestByName()
   {
      // In the same way, AN, EN, MN, SN and TN count as name requests.
      return (getName().charAt(1) == 'N');
   }
   

   /**
    * Returns the <tt>Command</tt> that matches the name of a command. Use this method if you have
    * a <tt>String</tt> representation of a command and want to have its <tt>Command</tt> object equivalent.
    * 
    * @param name The command's name as a <tt>String</tt> (e.g. "RA").
    * @return The <tt>Command</tt>object linked to the command name. If no command matches
    *         the <tt>name</tt> parameter, <tt>null</tt> is returned.
    */
   public static Command fromString(final String name)
   {
       // The match is exact and case-sensitive: "OX" finds nothing, while "Ox" finds OX. A null
       // name matches nothing and yields null.
       for (int i = ALL_COMMANDS.length - 1; i >= 0; --i)
       {
           if (ALL_COMMANDS[i].getName().equals(name))
           {
               return ALL_COMMANDS[i];
           }
       }
       return null;
   }

   /**
    * Returns the <tt>Command</tt> matching the two command bytes of a <tt>ByteBuffer</tt>
    * starting at the given index offset. 
    * 
    * @param bytes <tt>ByteBuffer</tt> to search the command in. 
    * @param offset Start index offset, positioning to the command bytes.
    * @return The <tt>Command</tt> linked to the command byte sequence. If no command matches the
    *         command byte sequence, <tt>null</tt> is returned.
    */
   static Command fromBytes(final ByteBuffer bytes, final int offset)
   {
       for (int i = ALL_COMMANDS.length - 1; i >= 0; --i)
       {
           // This reads the bytes at offset and offset + 1, so the buffer must hold both. Each
           // byte is compared against one character of the name.
           if (ALL_COMMANDS[i].getName().charAt(0) == bytes.getByteAt(offset)
           && ALL_COMMANDS[i].getName().charAt(1) == bytes.getByteAt(offset + 1))
           {
               return ALL_COMMANDS[i];
           }
       }
       return null;
   }
   
   
   public static Collection<Command> getAllCommands() 
   {
	   // The list is fixed-size and backed by the lookup table. add and remove throw
	   // UnsupportedOperationException, and set would change what fromString and fromBytes find.
	   return Arrays.asList(ALL_COMMANDS); 
   }
}
