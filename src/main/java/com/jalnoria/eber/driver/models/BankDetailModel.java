/*
 * The provider's bank details. The parser's setters and the bank screen's getters share one field
 * per value (setAccountNumber and getBankAccountNumber, setBankDetailId and getId, ...).
 */
package com.jalnoria.eber.driver.models;

/**
 * Strings only, with no checks or conversion; every getter returns exactly what its setter last
 * stored, and a value never set reads back as null.
 */
public class BankDetailModel {
    private String bankDetailId;
    private String accountHolderName;
    private String accountNumber;
    private String bankName;
    private String bankBranch;
    /**
     * Kept apart from swiftCode; neither is trimmed, formatted or validated here, so the screen
     * shows whatever the parser stored.
     */
    private String bankUniqueCode;
    private String swiftCode;
    private String beneficiaryAddress;

    public String getId() {
        return bankDetailId;
    }

    /**
     * The only setter for the value getId returns; this class has no setId.
     */
    public void setBankDetailId(String bankDetailId) {
        this.bankDetailId = bankDetailId;
    }

    public String getBankAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public String getBankAccountNumber() {
        return accountNumber;
    }

    /**
     * Stored as a String, so any leading zeros in the number survive.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getBankUniqueCode() {
        return bankUniqueCode;
    }

    public void setBankUniqueCode(String bankUniqueCode) {
        this.bankUniqueCode = bankUniqueCode;
    }

    public String getBankSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getBankBeneficiaryAddress() {
        return beneficiaryAddress;
    }

    /**
     * The eight fields are independent, so setting one never clears or changes another.
     */
    public void setBeneficiaryAddress(String beneficiaryAddress) {
        this.beneficiaryAddress = beneficiaryAddress;
    }
}
