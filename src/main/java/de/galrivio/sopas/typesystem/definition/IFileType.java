package de.galrivio.sopas.typesystem.definition;

/**
 * Definition for a file type
 */
public interface IFileType{

  /**
   * Name of the file
   */
  public String getName();

  /**
   * Number of the file
   * @see #getWriteAccessRef()
   */
  public String getNumber();

  /**
   * Two more names beside getName() and getFileName(); nothing here defines how they relate.
   */
  public String getHashName();

  public String getFullName();

  /**
   * The file name on the SOPAS device
   */
  public String getFileName();

  /**
   * Access rights for writing the file
   * @see #getNumber()
   */
  public int getWriteAccessRef();

}
