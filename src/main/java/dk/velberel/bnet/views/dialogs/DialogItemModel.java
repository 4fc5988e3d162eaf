package dk.velberel.bnet.views.dialogs;

/**
 * One choice in a CustomMultipleChoiceDialog: the text shown, its colour (a colour value, not a
 * resource id) and an identifier to tell the choices apart.
 */
public class DialogItemModel {

    public String name;
    /**
     * Not shown in the row; the adapter shows only the name and colour.
     */
    public String identifier;
    /**
     * Goes straight to TextView.setTextColor. The default of 0 draws the text fully transparent.
     */
    public int colorResource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getColorResource() {
        return colorResource;
    }

    public void setColorResource(int colorResource) {
        this.colorResource = colorResource;
    }
}
