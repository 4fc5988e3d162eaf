/*
 * Declaration order gives the codes Answer.getAnswerType indexes: Yes 0, No 1, Error 2.
 */
package dk.velberel.bnet.models.nemplads;

public enum AnswerTypes {
    Yes,
    No,
    Error,
}
