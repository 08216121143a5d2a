/*
 * A document the provider uploads. The parser and the document screen name some values
 * differently (setDocumentPicture and getImageUrl, setIsExpiredDate and hasExpiryDate, ...); such
 * names share one field.
 */
package com.jalnoria.eber.driver.models;

/**
 * No logic beyond storage: every getter returns the field's last value, whichever alias wrote it.
 */
public class DocumentItem {
    private String id;
    private String documentPicture;
    private String name;
    /**
     * An int, not a boolean, written by both setIsUploaded and setUploaded.
     */
    private int isUploaded;
    private boolean isExpiredDate;
    private boolean isUniqueCode;
    /**
     * Stored as given; nothing here interprets it.
     */
    private int option;
    private String uniqueCode;
    private String expiredDate;

    public String getDocumentId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return documentPicture;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    /**
     * Writes the same field as setDocumentPicture, so whichever of the two runs last decides what
     * getImageUrl returns.
     */
    public void setImageUrl(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    /**
     * Same field as setIsUploaded; the later call wins.
     */
    public void setUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public boolean hasExpiryDate() {
        return isExpiredDate;
    }

    public boolean isExpiryDateRequired() {
        return isExpiredDate;
    }

    /**
     * Independent of expiredDate, which may still be null while this flag is true.
     */
    public void setIsExpiredDate(boolean isExpiredDate) {
        this.isExpiredDate = isExpiredDate;
    }

    public boolean hasIdNumber() {
        return isUniqueCode;
    }

    public boolean isUniqueCodeRequired() {
        return isUniqueCode;
    }

    /**
     * Independent of uniqueCode: the flag can be true while the code is still null.
     */
    public void setIsUniqueCode(boolean isUniqueCode) {
        this.isUniqueCode = isUniqueCode;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getIdNumber() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getExpiryDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * Same field as setExpiredDate; the date String is stored unparsed, so no format is checked
     * here.
     */
    public void setExpiryDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
