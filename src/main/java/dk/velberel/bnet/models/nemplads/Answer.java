/*
 * Holds a reply with a numeric answer code, a description and an error message, bound to JSON keys
 * through Gson annotations.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

public class Answer {
    @SerializedName(value = "AnswerType")
    public int answerInt;

    /**
     * getAnswerType never reads this field; it works from answerInt alone, so setAnswerType
     * changes only this field and not the getter's result.
     */
    public AnswerTypes answerType;

    @SerializedName(value = "Description")
    public String description;

    @SerializedName(value = "ErrorMessage")
    public String errorMessage;

    /**
     * Indexes AnswerTypes by answerInt, giving Yes for 0, No for 1 and Error for 2; any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    public AnswerTypes getAnswerType() {
        return AnswerTypes.values()[answerInt];
    }

    public String getDescription() {
        return description;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setAnswerInt(int answerInt) {
        this.answerInt = answerInt;
    }

    public void setAnswerType(AnswerTypes answerType) {
        this.answerType = answerType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
