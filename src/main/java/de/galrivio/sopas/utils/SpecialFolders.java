package de.galrivio.sopas.utils;

import java.util.logging.Logger;

/**
 * Wraps the WINAPI to get special folders (e.g. persistence folders).
 */
public class SpecialFolders {

  /**
   * CSIDL_PERSONAL.
   */
  public static final int CSIDL_PERSONAL = 0x0005;

  /**
   * CSIDL_APPDATA.
   */
  public static final int CSIDL_APPDATA = 0x001a;

  /**
   * CSIDL_LOCAL_APPDATA.
   */
  public static final int CSIDL_LOCAL_APPDATA = 0x001c;

  /**
   * CSIDL_COMMON_APPDATA.
   */
  public static final int CSIDL_COMMON_APPDATA = 0x0023;

  static {
    try {
      /*
       * Carefull; If the process is be started within Eclipse IDE, you have to
       * add the parameter -Djava.library.path=${workspace_loc:Sopas ET
       * (Eclipse-Edition)}/dll to the run configuration. Otherwise copy the dll
       * file to the execution path.
       */
      System.loadLibrary("UtilsSupport"); //$NON-NLS-1$
    } catch (UnsatisfiedLinkError e) {
      Logger.getLogger(SpecialFolders.class.getName()).severe(
          e.getLocalizedMessage()
              + "\nIf your process is running inside SopasET DivDev Edition,\n" //$NON-NLS-1$
              + "add the following VM argument to your launch configuration:\n" //$NON-NLS-1$
              + "-Djava.library.path=${workspace_loc:Sopas ET (Eclipse-Edition)}/dll\n" //$NON-NLS-1$
              + "Otherwise copy the UtilsSupport.dll to your execution path."); //$NON-NLS-1$
      throw e;
    }
  }

  /**
   * Calls the native library to get the path of a special folder.
   * 
   * @param nFolder
   *          the CSIDL of the folder.
   * @return the foldername.
   */
  public static native String SHGetFolderPath(int nFolder);
}
