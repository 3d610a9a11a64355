package de.galrivio.sopas.scl;

import javax.xml.bind.annotation.XmlSeeAlso;

import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.VirtualSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;

/**
 * Lists the concrete subclasses so JAXB can bind them when an abstract Settings is marshalled or
 * unmarshalled.
 */
@XmlSeeAlso({Cola2Settings.class, ColaSettings.class, HiperfaceSettings.class, IOLinkSettings.class, ODSeriesSettings.class, VirtualSettings.class})
public abstract class Settings implements IBuilderProduct {

   protected Settings() {
      super();
   }

   /**
    * Checks whether this is a COLA2 variant of {@link Settings}.
    * 
    * @return Returns <code>true</code> if this an instance of {@link Cola2Settings}
    */
   public boolean isCola2Variant() {
      // Every isXxxVariant method returns false here. Each concrete subclass overrides only the
      // one that matches it.
      return false;
   }

   /**
    * Checks whether this is a COLA variant of {@link Settings}.
    * 
    * @return Returns <code>true</code> if this an instance of {@link ColaSettings}
    */
   public boolean isColaVariant() {
      return false;
   }

   /**
    * Checks whether this is a Hiperface variant of {@link Settings}.
    * 
    * @return Returns <code>true</code> if this an instance of {@link HiperfaceSettings}
    */
   public boolean isHiperfaceVariant() {
      return false;
   }

   /**
    * Checks whether this is a IO-Link variant of {@link Settings}.
    * 
    * @return Returns <code>true</code> if this an instance of {@link IOLinkSettings}
    */
   public boolean isIOLinkVariant() {
      return false;
   }

   /**
    * Checks whether this is a ODSeries variant of {@link Settings}.
    * 
    * @return Returns <code>true</code> if this an instance of {@link ODSeriesSettings}
    */
   public boolean isODSeriesVariant() {
      return false;
   }

   /**
    * Checks whether this is a SerialLink variant of {@link Settings}.
    * 
    * @return Returns <code>true</code> if this an instance of {@link SerialLinkSettings}
    */
   public boolean isSerialLinkVariant() {
	      return false;
   }
   /**
    * Returns this as an instance of {@link Cola2Settings}.
    * 
    * @return Returns a reference to the respective instance iff this is created using
    *         {@link Cola2Settings}, <code>null</code> otherwise.
    */
   public Cola2Settings toCola2Variant() {
      // Every toXxxVariant method returns null here. Callers check the matching isXxxVariant
      // first, as SettingsComparator does, to avoid dereferencing null.
      return null;
   }

   /**
    * Returns this as an instance of {@link ColaSettings}.
    * 
    * @return Returns a reference to the respective instance iff this is created using
    *         {@link ColaSettings}, <code>null</code> otherwise.
    */
   public ColaSettings toColaVariant() {
      return null;
   }

   /**
    * Returns this as an instance of {@link HiperfaceSettings}.
    * 
    * @return Returns a reference to the respective instance iff this is created using
    *         {@link HiperfaceSettings}, <code>null</code> otherwise.
    */
   public HiperfaceSettings toHiperfaceVariant() {
      return null;
   }

   /**
    * Returns this as an instance of {@link IOLinkSettings}.
    * 
    * @return Returns a reference to the respective instance iff this is created using
    *         {@link IOLinkSettings}, <code>null</code> otherwise.
    */
   public IOLinkSettings toIOLinkVariant() {
      return null;
   }

   /**
    * Returns this as an instance of {@link ODSeriesSettings}.
    * 
    * @return Returns a reference to the respective instance iff this is created using
    *         {@link ODSeriesSettings}, <code>null</code> otherwise.
    */
   public ODSeriesSettings toODSeriesVariant() {
      return null;
   }

   /**
    * Returns this as an instance of {@link SerialLinkSettings}.
    *
    * @return Returns a reference to the respective instance iff this is created using
    *         {@link SerialLinkSettings}, <code>null</code> otherwise.
    */
   public SerialLinkSettings toSerialLinkVariant() {
      return null;
   }

   // The base class holds no state, so there is nothing to verify. Subclasses override this to
   // check their own fields.
   @Override
   public void verify() {
   }

   @Override
   public boolean equals(final Object other) {
      if (other == this) {
         return true;
      }
      // Equality rests only on hashCode, so two Settings are equal exactly when their hash codes
      // match. Any subclass that overrides hashCode therefore also defines equality.
      return null != other && other instanceof Settings && this.hashCode() == other.hashCode();
   }

   /**
    * Returns a hash code of this {@link Settings}. The hash code identifies the underlying communication media, not the parameter
    * strings such as the port name for serial or IP address/port number for TCP/IP communication.
    */
   @Override
   public int hashCode() {
      // A fixed value shared by every instance that does not override hashCode. All such instances
      // compare equal to each other.
      return 1337;
   }

   /**
    * Base class for builders to instantiate this kind of setting.
    */
   public static abstract class Builder<B extends Builder<B, P>, P extends Settings> extends AbstractBuilder<Builder<B, P>, P> {

      protected Builder(P product) {
         super(product);
      }

      /**
       * Checks whether the internal state is valid and returns the product if successfully verified.
       */
      @Override
      public final P build() {
         return super.build();
      }

   }

}
