/*
 * Holds the list summary of one cloning configuration: document id, name and safety checksum, each
 * null until set.
 */
package de.galrivio.migrationplugin.cloning;

public class TagContentCloning {

    private String name;
    private String docId;
    private String safetyChecksum;

    public void setName(String name){
        this.name = name;
    }

    public void setSafetyChecksum(String safetyChecksum) {
        this.safetyChecksum = safetyChecksum;
    }

    /**
     * Returns this so the transformer can chain it directly onto the constructor.
     */
    public TagContentCloning setDocId(String docId){
        this.docId = docId;
        return this;
    }

    public String getName(){
        return name;
    }

    public String getSafetyChecksum() {
        return safetyChecksum;
    }

    public String getDocId(){
        return docId;
    }
}
