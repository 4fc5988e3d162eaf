package dk.velberel.bnet.termsofagreement;

/**
 * The conditions of use the user has accepted.
 */
public class TermsOfAgreementModel {
    /**
     * Id of the accepted conditions; null until it has been set.
     */
    public String ConditionsOfUseId;
}
