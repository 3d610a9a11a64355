package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Position of error number's parts such as level indicator, subsystem code and origin code
 * within the error number. Every part has a position in the error number and width in digits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorsType", propOrder = {"levelList", "origin"})
public class TErrorsType {

    //This element holds information not used for evaluation of internal error
    //numbers. It lists co-classification possibilities to access a given error number.
    //Wherever an error number occurs, the related classifiers describe the use of the error
    //number.
    @XmlElement(name = "LevelList")
    protected TErrorLevelList levelList;

//    This element lists in its child elements the name and codes Origin definitions. These
//    definitions describe from which origin or geographic location and in what relation to
//    the actual operation an error occurs.
    @XmlElement(name = "Origin")
    protected List<TErrorOrigin> origin;

    // Pos and width attributes are kept as raw strings, and nothing here parses or range-checks
    // them, so a caller computing offsets must parse them and handle non-numeric text. "required"
    // is enforced only when the unmarshaller validates against the schema; otherwise these fields
    // can still be null.
    @XmlAttribute(name = "LevelPos", required = true)
    protected String levelPos;
    @XmlAttribute(name = "LevelWidth", required = true)
    protected String levelWidth;
    @XmlAttribute(name = "SubSysPos", required = true)
    protected String subSysPos;
    @XmlAttribute(name = "SubSysWidth", required = true)
    protected String subSysWidth;
    @XmlAttribute(name = "OriginPos", required = true)
    protected String originPos;
    @XmlAttribute(name = "OriginWidth", required = true)
    protected String originWidth;

//    Position (character number) within the error number code, where the sequence
//    number begins. The numbering begins with 0.

    @XmlAttribute(name = "SeqNoPos", required = true)
    protected String seqNoPos;
    // Pairs with SeqNoPos: a part covers the characters from pos to pos + width - 1. For example,
    // pos 4 with width 3 covers characters 4, 5 and 6.
    @XmlAttribute(name = "SeqNoWidth", required = true)
    protected String seqNoWidth;

    // Null when the LevelList element is absent. Unlike getOrigin, this getter creates no empty
    // default.
    public TErrorLevelList getLevelList() {
        return levelList;
    }

    public void setLevelList(TErrorLevelList levelList) {
        this.levelList = levelList;
    }

    // Creates the list on first call, so it never returns null. The list returned is the live
    // field, and there is no setter, so adding to it is how Origin entries are filled and what
    // gets marshalled.
    public List<TErrorOrigin> getOrigin() {
        if (origin == null) {
            origin = new ArrayList<>();
        }
        return origin;
    }

    public String getLevelPos() {
        return levelPos;
    }

    public void setLevelPos(String levelPos) {
        this.levelPos = levelPos;
    }

    public String getLevelWidth() {
        return levelWidth;
    }

    public void setLevelWidth(String levelWidth) {
        this.levelWidth = levelWidth;
    }

    public String getSubSysPos() {
        return subSysPos;
    }

    public void setSubSysPos(String subSysPos) {
        this.subSysPos = subSysPos;
    }

    public String getSubSysWidth() {
        return subSysWidth;
    }

    public void setSubSysWidth(String subSysWidth) {
        this.subSysWidth = subSysWidth;
    }

    public String getOriginPos() {
        return originPos;
    }

    public void setOriginPos(String originPos) {
        this.originPos = originPos;
    }

    public String getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(String originWidth) {
        this.originWidth = originWidth;
    }

    public String getSeqNoPos() {
        return seqNoPos;
    }

    public void setSeqNoPos(String seqNoPos) {
        this.seqNoPos = seqNoPos;
    }

    public String getSeqNoWidth() {
        return seqNoWidth;
    }

    public void setSeqNoWidth(String seqNoWidth) {
        this.seqNoWidth = seqNoWidth;
    }
}
