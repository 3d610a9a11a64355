package de.galrivio.iolink.communication;

/**
 * This class contains constants for events, modes etc.
 * 
 *
 */
public class TmgBoxEvents {
  
  //------------------------------------------------------------------------------------------------------------------
  //----------  Event Mode ----------
  //------------------------------------------------------------------------------------------------------------------
  
  public static final byte EVNT_MODE_GOING                = (byte)0x80;	          // Event is disappeared (event has gone)
  /**
   * Declared as byte, so 0xC0 and 0x80 hold -64 and -128; a mode compared with them must be a
   * signed byte value, not one in 0 to 255.
   */
  public static final byte EVNT_MODE_COMING               = (byte)0xC0;	          // Event is pending (event has come)
  public static final byte EVNT_MODE_SINGLE               = (byte)0x40;	          // Event is single shot
  
  //------------------------------------------------------------------------------------------------------------------
  //----------  Event Type ----------
  //------------------------------------------------------------------------------------------------------------------
  
  public static final int EVNT_TYPE_MESSAGE              = 0x0010;	      
  /**
   * Types are multiples of 0x10 and instances stay below 0x10, so adding one of each keeps them
   * apart: ERROR plus APPL gives 0x34.
   */
  public static final int EVNT_TYPE_WARNING              = 0x0020;	      
  public static final int EVNT_TYPE_ERROR                = 0x0030;	      
  
  //------------------------------------------------------------------------------------------------------------------
  //----------  Event Instance ----------
  //------------------------------------------------------------------------------------------------------------------
  
  public static final int EVNT_INST_UNKNOWN              = 0x0000;	      
  public static final int EVNT_INST_PHL                  = 0x0001;	          // Physical Layer
  public static final int EVNT_INST_DL                   = 0x0002;	          // Data Link
  public static final int EVNT_INST_AL                   = 0x0003;	          // Application Layer
  public static final int EVNT_INST_APPL                 = 0x0004;	          // Application (Application Specific)
    
  //------------------------------------------------------------------------------------------------------------------
  //----------  Event Code ----------
  //------------------------------------------------------------------------------------------------------------------
  
  // master port related event codes 001 - 256 / 0x0001 - 0x0100
  public static final int EVNT_CODE_M_PDU_CHECK          = 2;	              // Master PDU Short or Long                 
  /**
   * PREOPERATE, P_RESET and S_DEVICELOST drive the connection state in the event thread; every
   * other code goes to the listener as an event.
   */
  public static final int EVNT_CODE_M_PREOPERATE         = 0x0024;	          // Master Preoperate
  
  // slave port related event codes
  public static final int EVNT_CODE_P_SHORT              = 0x001e;	        
  public static final int EVNT_CODE_P_SENSOR             = 0x001f;	        
  public static final int EVNT_CODE_P_ACTOR              = 0x0020;	          // Actuator voltage problem                 
  public static final int EVNT_CODE_P_POWER              = 0x0021;	          // Actuator power failure
  public static final int EVNT_CODE_P_RESET              = 0x0022;	          // Slave reset with fallback
  public static final int EVNT_CODE_S_RETRY              = 0x001b;	        
  public static final int EVNT_CODE_S_WRONGSENSOR        = 0x001a;	        
  public static final int EVNT_CODE_S_FALLBACK           = 0x0023;	          // Fallback
  
  // slave device related event codes
  public static final int EVNT_CODE_DSREADY_NOACTION     = 0x0028;	        
  /**
   * Shares the value 0x10 with EVNT_TYPE_MESSAGE; only event codes are compared with it.
   */
  public static final int EVNT_CODE_S_DEVICELOST         = 0x0010;	        
  public static final int EVNT_CODE_S_WRONG_PDINLENGTH   = 0x0040;	        
  public static final int EVNT_CODE_S_WRONG_PDOUTLENGTH  = 0x0041;	        
  public static final int EVNT_CODE_S_WRONG_REVISION     = 0x0042;	        
  public static final int EVNT_CODE_S_WRONG_COMP_VENDORID= 0x0043;	        
  public static final int EVNT_CODE_S_WRONG_COMP_DEVICEID= 0x0044;	        
  public static final int EVNT_CODE_S_WRONG_COMP10_VENDORID=0x0045;	        
  public static final int EVNT_CODE_S_WRONG_COMP10_DEVICEID=0x0046;	        
  public static final int EVNT_CODE_S_WRONG_SERNUM       = 0x0047;	        
  public static final int EVNT_CODE_S_WRONG_CYCLE        = 0x0048;	        
  
  // slave parameter related event codes
  public static final int EVNT_CODE_DSREADY_DOWNLOAD     = 0x0032;	        
  public static final int EVNT_CODE_DSREADY_UPLOAD       = 0x0033;	        

  //------------------------------------------------------------------------------------------------------------------
  //----------  Data Storage upload download errors ----------
  //------------------------------------------------------------------------------------------------------------------
  
  public static final int DS_FAULT_IDENT             = 41;                      // IdentCombination of master port and device is different
  /**
   * These fault codes are decimal, unlike the hex event codes; 45 and 46 have no constant here.
   */
  public static final int DS_FAULT_SIZE              = 42;                      // Device has too less internal memory
  public static final int DS_FAULT_UPLOAD            = 43;                      // An error occurred during the upload
  public static final int DS_FAULT_DOWNLOAD          = 44;                      // An error occurred during the download
  public static final int DS_FAULT_DEVICE_LOCKED     = 47;
}
