package de.galrivio.migrationplugin;

/**
 * Wrapper class for the property keys of TagContent Couchbase objects. To ensure the consequential
 * use of the property keys, they should only be used in this class.
 */
public class CouchbaseTagContentPropertyKeys {

  /**
   * These strings are field names inside stored documents. Renaming one stops existing documents
   * from being read by that key.
   */
  public static final String PROPERTY_DOCUMENT_ID = "id";

  /**
   * CouchbaseLiteDatabase.update writes this in the same save as the changed property, but only
   * when a version is given.
   */
  public static final String PROPERTY_COUCHBASE_VERSION = "couchbaseVersion";

  public static final String PROPERTY_NAME = "name";

  public static final String PROPERTY_CREATED_AT = "createdAt";

  public static final String PROPERTY_REQUEST_TODO_STATE = "requestTodoState";

	public static final String PROPERTY_SOPAS_DATA = "sopasData";

	public static final String PROPERTY_SERIAL_NUMBER = "serialNumber";

  /** Property for diagnosis only (currently) */
  public static final String PROPERTY_IMAGE_LIST = "imageList";

  /** Property and values for cloning only */
  public static final String PROPERTY_UI_CONTENT = "uiContent";

  /** Property for cloning only */
  public static final String PROPERTY_SAFETY_CHECKSUM = "safetyChecksum";

}
