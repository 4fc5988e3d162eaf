package dk.velberel.bnet.indexcard.model;

import java.util.List;

/**
 * A category of the index card with its rows.
 */
public class DynamicIndexCategoryModel {
    /**
     * The category's heading text, already translated.
     */
    public String TranslatedCategoryString;
    public List<IndexCardRow> IndexCardRows;
}
