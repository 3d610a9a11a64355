/*
 * Holds a name and a document id; setDocId returns this so calls can be chained, while setName
 * does not.
 */
package de.galrivio.migrationplugin;

public class TagContentMetaData {
  private String name;
  private String docId;

  public void setName(String name) {
    this.name = name;
  }

  public TagContentMetaData setDocId(String docId) {
    this.docId = docId;
    return this;
  }

  public String getName() {
    return name;
  }
  public String getDocId() {
    return docId;
  }
}
