/*
 * Models a drop-down. The options are a LinkedHashMap, an optional header text and a placeholder
 * are kept alongside it, and the chosen option is stored as a Pair. Separate key and value lists
 * are stored too, but they are set on their own and never built from the map here. The model is
 * fulfilled once an entry has been chosen. The converter renders it with a divider but without the
 * listener.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import android.util.Pair;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

import java.util.LinkedHashMap;
import java.util.List;

public class CustomGenericFormSpinnerModel<T> extends BaseViewContainerModel {

    /**
     * A LinkedHashMap iterates in insertion order, so options added in the order A, B, C come back
     * as A, B, C.
     */
    public LinkedHashMap<String, String> keyValueMap;
    public List<String> valueList;
    public List<String> keyList;
    public String headerText;
    /**
     * The chosen option; null means nothing has been chosen yet.
     */
    public Pair<String, String> selectedEntry;
    public String placeholderValue;
    public T associatedDataModel;


    /**
     * The key and value lists, the header, the placeholder and the selection all start as null.
     */
    public CustomGenericFormSpinnerModel(LinkedHashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;

    }

    public CustomGenericFormSpinnerModel(LinkedHashMap<String, String> keyValueMap, String headerText) {
        this.keyValueMap = keyValueMap;

        this.headerText = headerText;
    }


    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }


    /**
     * Only checks for null: calling setSelectedEntry(null) after a choice makes the model
     * unfulfilled again.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return getSelectedEntry() != null;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public List<String> getValueList() {
        return valueList;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    public LinkedHashMap<String, String> getKeyValueMap() {
        return keyValueMap;
    }

    /**
     * Replacing the map leaves keyList, valueList and selectedEntry unchanged.
     */
    public void setKeyValueMap(LinkedHashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }

    public Pair<String, String> getSelectedEntry() {
        return selectedEntry;
    }

    public void setSelectedEntry(Pair<String, String> selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getPlaceholderValue() {
        return placeholderValue;
    }

    public void setPlaceholderValue(String placeholderValue) {
        this.placeholderValue = placeholderValue;
    }
}
