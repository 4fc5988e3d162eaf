/*
 * Names two outcomes, Success and Error, with no extra state.
 */
package dk.velberel.bnet.abstracts;

public enum Type {
    Success, Error;

    Type() {
    }
}
