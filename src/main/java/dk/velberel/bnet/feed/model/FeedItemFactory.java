/*
 * Turns one JSON feed element into a typed feed item. The string in its Type property is first
 * mapped to a FeedItemType, and that type then picks the class Gson deserializes into. Only seven
 * type strings are recognised; any other string yields null instead of an item.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dk.velberel.bnet.feed.OverviewSubTypeAdapter;

/**
 * Factory for feeditems
 */

public class FeedItemFactory {

    /**
     * Returns an instance of the correct IFeedItem type based on "Type" property
     *
     * @param element JSON data
     * @return object
     */
    public static IFeedItem getFeedItem(JsonElement element) {
        JsonObject object = element.getAsJsonObject();

        // A new Gson is configured on every call, so each element is parsed with the same date
        // format and adapter.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates must match this pattern exactly, with no zone offset or milliseconds, or Gson
        // fails to parse them.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // OverviewSubType values go through the custom adapter, which matters for the Items array
        // of OverviewFeedItem.
        gsonBuilder.registerTypeAdapter(OverviewSubType.class, new OverviewSubTypeAdapter());
        Gson gson = gsonBuilder.create();

        // A missing Type property makes get return null, so getAsString throws here rather than
        // the method returning null.
        FeedItemType type = getFeedItemType(object.get("Type").getAsString());
        if (type == null) {
            return null;
        }
        // Only types that getFeedItemType can return have a branch; anything else ends at the
        // final return null.
        switch (type) {
            case Activity:
                return gson.fromJson(element, ActivityFeedItem.class);
            case News:
                return gson.fromJson(element, NewsFeedItem.class);
            case MealPlan:
                return gson.fromJson(element, MealPlanFeedItem.class);
            case Diary:
                return gson.fromJson(element, DiaryFeedItem.class);
            case MediaAlbum:
                return gson.fromJson(element, MediaAlbumFeedItem.class);
            case Conference:
                return gson.fromJson(element, ConferenceFeedItem.class);
            case Overview:
                return gson.fromJson(element, OverviewFeedItem.class);
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive; although the default label comes before the Overview
     * case, a switch matches by label, so "Overview" still maps correctly.
     */
    public static FeedItemType getFeedItemType(String s) {
        switch (s) {
            case "Activity":
                return FeedItemType.Activity;
            case "Diary":
                return FeedItemType.Diary;
            case "News":
                return FeedItemType.News;
            case "MediaAlbum":
                return FeedItemType.MediaAlbum;
            case "MealPlan":
                return FeedItemType.MealPlan;
            case "Conference":
                return FeedItemType.Conference;
            default:
                return null;
            case "Overview":
                return FeedItemType.Overview;
        }
    }
}
