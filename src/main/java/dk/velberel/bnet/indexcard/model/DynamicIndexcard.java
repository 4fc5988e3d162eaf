package dk.velberel.bnet.indexcard.model;

import java.util.List;

/**
 * A child's index card: questions in categories, with the parent's answers.
 */
public class DynamicIndexcard {
    /**
     * Each category holds its own rows of questions.
     */
    public List<DynamicIndexCategoryModel> Categories;
}
