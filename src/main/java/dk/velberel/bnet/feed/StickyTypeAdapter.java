/*
 * Gson deserializer that picks the concrete sticky feed item class from the element's stickyType.
 * One Gson with a whole-second date format is used both to read the discriminator and for the
 * final parse, so every subtype shares that date pattern.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.velberel.bnet.feed.model.stickies.StickyCareRequirementRsvp;
import dk.velberel.bnet.feed.model.stickies.StickyContactBook;
import dk.velberel.bnet.feed.model.stickies.StickyContractSigning;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyIncompleteIndexCard;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.model.stickies.StickyVoucher;

import java.lang.reflect.Type;

public class StickyTypeAdapter implements JsonDeserializer<StickyFeedItem> {
    @Override
    public StickyFeedItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        // This first parse into StickyCareRequirementRsvp only serves to read stickyType. The
        // switch then parses the same element again into the matching class.
        StickyFeedItem stickyItem = gson.fromJson(json, StickyCareRequirementRsvp.class);
        // A missing stickyType returns null before any subtype parse.
        if (stickyItem.stickyType == null) return null;
        switch (stickyItem.stickyType) {
            case IncompleteIndexCard:
                return gson.fromJson(json, StickyIncompleteIndexCard.class);
            case CareRequirementRsvp:
                return gson.fromJson(json, StickyCareRequirementRsvp.class);
            case UnreadMail:
                return gson.fromJson(json, StickyUnreadMail.class);
            case Survey:
                return gson.fromJson(json, StickySurvey.class);
            case ContactBook:
                return gson.fromJson(json, StickyContactBook.class);
            case VoucherExpiration:
                return gson.fromJson(json, StickyVoucher.class);
            case ContractToSign:
                return gson.fromJson(json, StickyContractSigning.class);
        }
        // A stickyType not listed in the switch also ends here and returns null.
        return null;
    }
}
