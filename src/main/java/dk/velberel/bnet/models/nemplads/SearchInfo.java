/*
 * Bundles a temporary-placement flag, a list of institutions, title, question and answer texts,
 * and an end date. Gson annotations bind the fields to JSON keys, and the class is Serializable so
 * an instance can be passed between components.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SearchInfo implements Serializable {

    /**
     * Filled from the JSON key HulPlads; the annotation fixes the key, so renaming the field does
     * not change deserialization.
     */
    @SerializedName(value = "HulPlads")
    public boolean temporaryPlacement;
    /**
     * After deserialization this stays null, not an empty list, when the key is absent, so check
     * for null before iterating.
     */
    @SerializedName(value = "Institutions")
    public List<Institution> institutions;
    @SerializedName(value = "Title")
    public String title;
    @SerializedName(value = "QuestionText")
    public String questionText;
    @SerializedName(value = "AnswerText")
    public String answerText;
    @SerializedName(value = "EndDate")
    public Date endDate;

    public SearchInfo(boolean temporaryPlacement, List<Institution> institutions, String title, String questionText, String answerText, Date endDate){
        this.temporaryPlacement = temporaryPlacement;
        // Stores the caller's list reference without copying it, so later changes to that list
        // show through this object.
        this.institutions = institutions;
        this.title = title;
        this.questionText = questionText;
        this.answerText = answerText;
        this.endDate = endDate;
    }

    public String getAnswerText() {
        return answerText;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also changes this object's
     * contents.
     */
    public List<Institution> getInstitutions() {
        return institutions;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTemporaryPlacement() {
        return temporaryPlacement;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setInstitutions(List<Institution> institutions) {
        this.institutions = institutions;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setTemporaryPlacement(boolean temporaryPlacement) {
        this.temporaryPlacement = temporaryPlacement;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
