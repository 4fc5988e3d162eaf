/*
 * Holds one calendar item as Gson reads it, and orders items by a sort date that subclasses may
 * override. The nested factory, attached through @JsonAdapter, reads each item into a JSON tree,
 * looks at ItemType and hands the tree back to Gson as the matching subclass. Other types go to
 * Gson's reflective adapter for the base class, and writing goes through that same adapter.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.CalendarRecipient;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * An item of the calendar; Gson reads absences, daily messages and health statuses into their
 * own classes, chosen by the item type.
 */
@JsonAdapter(BaseCalendarItem.TypeFactory.class)
public class BaseCalendarItem implements Comparable<BaseCalendarItem> {
    public String Id;
    @SerializedName("ItemType")
    public CalendarItemType itemType;
    @SerializedName("Title")
    public String title;
    @SerializedName("StartDate")
    public Date startDate;
    @SerializedName("EndDate")
    public Date endDate;
    @SerializedName("Recipients")
    public List<CalendarRecipient> recipients;

    /**
     * The ids of the children the item is for.
     */
    public int[] getRecipientIds() {
        // A null recipients list yields an empty array instead of an exception.
        int[] ids = new int[recipients == null ? 0 : recipients.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = recipients.get(i).Id;
        }
        return ids;
    }

    /**
     * The moment the item is sorted by.
     */
    protected Date getSortDate() {
        return startDate;
    }

    /**
     * Orders by time.
     */
    @Override
    public int compareTo(BaseCalendarItem other) {
        // Throws NullPointerException when either sort date is null; for the base class that means
        // a missing StartDate.
        return getSortDate().compareTo(other.getSortDate());
    }

    public static class TypeFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Passed to getDelegateAdapter so that lookup skips this factory and returns the next
            // adapter, instead of recursing back into this one.
            final TypeAdapterFactory skip = this;
            return (TypeAdapter<T>) new TypeAdapter<BaseCalendarItem>() {
                @Override
                public void write(JsonWriter out, BaseCalendarItem value) throws IOException {
                    gson.getDelegateAdapter(skip, TypeToken.get(BaseCalendarItem.class)).write(out, value);
                }

                @Override
                public BaseCalendarItem read(JsonReader in) throws IOException {
                    // The whole object is read first so ItemType can be inspected before a class
                    // is chosen, whatever order the fields arrive in.
                    JsonElement json = gson.getAdapter(JsonElement.class).read(in);
                    if (json.isJsonNull()) {
                        return null;
                    }
                    JsonElement type = json.getAsJsonObject().get("ItemType");
                    // A missing or null ItemType matches no enum name and falls through to the
                    // base class.
                    String name = type == null || type.isJsonNull() ? "" : type.getAsString();
                    if (name.equals(CalendarItemType.Absence.name())) {
                        return gson.fromJson(json, AbsenceCalendarItem.class);
                    } else if (name.equals(CalendarItemType.DailyMessage.name())) {
                        return gson.fromJson(json, DailyMessageCalendarItem.class);
                    } else if (name.equals(CalendarItemType.HealthStatus.name())) {
                        return gson.fromJson(json, HealthStatusCalendarItem.class);
                    }
                    // Any other ItemType is read into a plain BaseCalendarItem by the reflective
                    // delegate.
                    return gson.getDelegateAdapter(skip, TypeToken.get(BaseCalendarItem.class)).fromJsonTree(json);
                }
            };
        }
    }
}
