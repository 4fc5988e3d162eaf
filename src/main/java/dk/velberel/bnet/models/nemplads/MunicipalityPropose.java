/*
 * Pairs a description text with a nested Action read from the ButtonAction key, which Gson fills
 * using that class's own key mappings.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

public class MunicipalityPropose {
    @SerializedName(value = "ButtonAction")
    public Action buttonAction;
    @SerializedName(value = "Description")
    public String description;

    /**
     * Leaves both fields null until deserialization or the setters fill them.
     */
    public MunicipalityPropose(){}

    public Action getButtonAction() {
        return buttonAction;
    }

    public String getDescription() {
        return description;
    }

    public void setButtonAction(Action buttonAction) {
        this.buttonAction = buttonAction;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
