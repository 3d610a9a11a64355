package de.galrivio.sopas.utils;

/**
 * Base class for enumerations. Do NOT add specified enumeration values to this
 * class. These will be stored on the parent class level and be shared between
 * all classes extending this class. For specified enumeration value extend this
 * class directly and add values as constants.
 */
public abstract class EnumerationBase {

   /**
    * There is no equals override, so instances compare by identity and m_name is only for display.
    */
   public final String m_name;

   protected EnumerationBase(String name) {
      m_name = name;
   }
   
   public final String getName() {
      return m_name;
   }

   @Override
   public final String toString() {
      return getName();
   }

}
