/*
 * Describes a file entry with a required name and file name, optional full name, hash name and
 * number, and an integer write access reference. The builder takes the two required strings,
 * starts the optional strings as null and the write access reference at 0. Each setter overwrites
 * one key before build() wraps the map in a new FileType.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IFileType;

import java.util.Map;

public final class FileType extends TypeBase implements IFileType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    // Null entries mean the matching getters return null until the builder sets them.
    properties.put("FullName", null);
    properties.put("HashName", null);
    properties.put("Number", null);
    // default
    properties.put("WriteAccessRef", 0);
    return properties;
  }

  private FileType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public String getName() {
    return (String)getProperties().get("Name");
  }

  @Override
  public String getFullName() {
    return (String)getProperties().get("FullName");
  }

  @Override
  public String getFileName() {
    return (String)getProperties().get("FileName");
  }

  @Override
  public String getHashName() {
    return (String)getProperties().get("HashName");
  }

  @Override
  public String getNumber() {
    return (String)getProperties().get("Number");
  }

  @Override
  public int getWriteAccessRef() {
    // Unboxes either the 0 default or the int given to writeAccessRef(); the setter's primitive
    // parameter keeps the entry non-null.
    return (Integer)getProperties().get("WriteAccessRef");
  }

  public static final class Builder extends TypeBase.Builder<FileType, Builder> {

    public Builder(final String name, final String fileName) {
      super(FileType.createDefaultProperties());
      getProperties().put("Name", name);
      getProperties().put("FileName", fileName);
    }

    public final Builder fullName(final String fullName) {
      getProperties().put("FullName", fullName);
      return this;
    }

    public final Builder hashName(final String hashName) {
      getProperties().put("HashName", hashName);
      return this;
    }

    /**
     * Kept as a String, not parsed into a number.
     */
    public final Builder number(final String number) {
      getProperties().put("Number", number);
      return this;
    }

    public final Builder writeAccessRef(final int writeAccessRef) {
      getProperties().put("WriteAccessRef", writeAccessRef);
      return this;
    }

    @Override
    public FileType build() {
      return new FileType(getProperties());
    }
  }
}
