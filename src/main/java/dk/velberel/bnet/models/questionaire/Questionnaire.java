package dk.velberel.bnet.models.questionaire;

import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds a single questionnaire list item.
 */
public class Questionnaire implements ListItem, Serializable {
	public String Title;
	public int Id;
	public QuestionnaireAnswer Answer;
	public String Question;
	public boolean UserComment;
	/**
	 * Not part of the received data; callers set it via setUserId.
	 */
	public int userId; //should be set from elsewhere

	public String ContentHtml;
	public BaseAttachment[] Attachments;

	/**
	 * @param obj The other object
	 * @return [Smaller than 0] If the object is smaller than the other object. [Equal to 0] If the
	 *         objects are equal. [Larger than 0] If the object is larger than the other object.
	 */
	public int compareTo(Object obj) {
		// Throws ClassCastException for non-Questionnaire arguments and NullPointerException when
		// Title is null.
		Questionnaire ho = (Questionnaire) obj;
		return Title.compareTo(ho.Title);
	}

	public BaseAttachment[] getAttachments() {
		return Attachments;
	}

	public int getId() {
		return Id;
	}

	public type getType() {
		return type.QUESTIONAIRE;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Questionnaires have no date range, so both bounds are null.
	 */
	@Override
	public Date getFrom() {
		return null;
	}

	@Override
	public Date getUntil() {
		return null;
	}
}
