/*
 * Serializable data holder for a debtor's payment details: the account holder's name, bank account
 * and identification numbers, bank name, whether automatic withdrawal is allowed, and when it was
 * accepted. Each field carries a Gson SerializedName, so PascalCase JSON keys map onto the
 * camelCase fields in both directions. Implementing Serializable also lets an instance be written
 * with Java serialization, since String, Date and boolean are all serializable.
 */
package dk.velberel.bnet.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class DebitorCreditInfoDto implements Serializable {
    @SerializedName("DateAutoWithdrawalWasAccepted")
    public Date dateAutoWithdrawalWasAccepted;
    @SerializedName("UserFullName")
    public String userFullName;
    @SerializedName("BankAccountNumber")
    public String bankAccountNumber;
    @SerializedName("BankIdentificationNumber")
    public String bankIdentificationNumber;
    @SerializedName("BankName")
    public String bankName;
    /**
     * A primitive, so it reads false whenever the key is absent from the JSON or the field is
     * never set.
     */
    @SerializedName("AllowAutoWithdrawal")
    public boolean allowAutoWithdrawal;

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankIdentificationNumber() {
        return bankIdentificationNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public Date getDateAutoWithdrawalWasAccepted() {
        return dateAutoWithdrawalWasAccepted;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public boolean isAllowAutoWithdrawal() {
        return allowAutoWithdrawal;
    }

    public void setAllowAutoWithdrawal(boolean allowAutoWithdrawal) {
        this.allowAutoWithdrawal = allowAutoWithdrawal;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankIdentificationNumber(String bankIdentificationNumber) {
        this.bankIdentificationNumber = bankIdentificationNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDateAutoWithdrawalWasAccepted(Date dateAutoWithdrawalWasAccepted) {
        this.dateAutoWithdrawalWasAccepted = dateAutoWithdrawalWasAccepted;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
}
