package dk.velberel.bnet.indexcard.model;

import dk.velberel.bnet.indexcard.enums.IndexCardPhraseType;

import java.util.List;

/**
 * One question of the index card and its answer.
 */
public class IndexCardRow {
    public String IndexCardPhrase;
    public String IndexCardSubPhrase;
    public String TypeIdentifier;
    public IndexCardPhraseType PhraseType;
    public List<String> AnswerOptions;
    /**
     * The answer given; AnswerOptions lists the choices offered.
     */
    public String SelectedAnswer;
}
