package dk.velberel.bnet.api.image;

/** The kind of form a media file belongs to, as the backend's media URLs name it. */
public enum NemBornMediaType {
    /**
     * The constant names are the names the backend's media URLs use, so renaming one breaks those
     * URLs.
     */
    None, Contract, Voucher, Vaccination
}
