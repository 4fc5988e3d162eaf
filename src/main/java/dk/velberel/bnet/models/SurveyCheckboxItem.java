package dk.velberel.bnet.models;

/**
 * An answer option shown with a check box.
 */
public class SurveyCheckboxItem {
    public String name;
    /**
     * True when the option's box is ticked.
     */
    public boolean checked;

    public SurveyCheckboxItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
}
