/*
 * Holds the list summary of one diagnosis scan: its document id and name, both null until set.
 * setDocId returns this for chaining.
 */
package de.galrivio.migrationplugin.diagnosis;

public class TagContentDiagnosis {

    private String name;
    private String docId;

    public void setName(String name){
        this.name = name;
    }

    public TagContentDiagnosis setDocId(String docId){
        this.docId = docId;
        return this;
    }

    public String getName(){
        return name;
    }

    public String getDocId(){
        return docId;
    }

}
