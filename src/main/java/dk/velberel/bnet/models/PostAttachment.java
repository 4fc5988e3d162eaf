package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.BaseAttachment;

/**
 * An attachment of a mail.
 */
public class PostAttachment extends BaseAttachment {
}
