/*
 * Gson deserializer that turns an overview JSON element into the concrete model named by its Type
 * field. It parses the element twice: first into the base OverviewSubType to read the
 * discriminator, then into the matching subclass with a Gson built for that type's date format. An
 * unknown Type, a missing Type or a null base parse gives null.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;

import java.lang.reflect.Type;

public class OverviewSubTypeAdapter implements JsonDeserializer<OverviewSubType> {
    @Override
    public OverviewSubType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The base parse uses a Gson with no date format, and only the Type field is read from its
        // result.
        OverviewSubType model = gson.fromJson(json, OverviewSubType.class);

        if (model != null && model.Type != null) {
            switch (model.Type) {
                case SleepRegistration:
                    try {
                        // Dates with seven fractional-second digits are tried first. A
                        // JsonSyntaxException moves on to the whole-second format below, and a
                        // failure there goes on to the caller.
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS");
                        gson = builder.create();
                        return gson.fromJson(json, SleepRegistration.class);
                    } catch (JsonSyntaxException ex) {
                        // Fall back to dates without fractional seconds
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        gson = builder.create();
                        return gson.fromJson(json, SleepRegistration.class);
                    }
                case NemTjekIndEntry:
                    // This reuses the plain Gson from the base parse, so this model gets Gson's
                    // default date handling.
                    return gson.fromJson(json, NemTjekIndEntry.class);
                case HealthStatus:
                    try {
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        gson = builder.create();
                        HealthStatusModel healthStatusModel = gson.fromJson(json, HealthStatusModel.class);
                        // UserId is copied from ChildId, so the model holds the child's id in both
                        // fields.
                        healthStatusModel.UserId = healthStatusModel.ChildId;
                        return healthStatusModel;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                default:
                    return null;
            }
        }
        return null;
    }
}
