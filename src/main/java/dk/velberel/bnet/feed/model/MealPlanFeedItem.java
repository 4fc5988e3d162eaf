/*
 * Holds a weekly menu as fourteen strings, one lunch and one afternoon meal for each weekday, and
 * lets callers read them by a day index instead of by field name. Both getters map index 0 to
 * Monday up to 6 to Sunday.
 */
package dk.velberel.bnet.feed.model;

/**
 * Menu object
 */

public class MealPlanFeedItem extends FeedItem {

    public String MondayLunch;
    public String TuesdayLunch;
    public String WednesdayLunch;
    public String ThursdayLunch;
    public String FridayLunch;
    public String SaturdayLunch;
    public String SundayLunch;
    public String MondayAfternoon;
    public String TuesdayAfternoon;
    public String WednesdayAfternoon;
    public String ThursdayAfternoon;
    public String FridayAfternoon;
    public String SaturdayAfternoon;
    public String SundayAfternoon;

    public MealPlanFeedItem() {
    }

    /**
     * Returns the afternoon entry for a day index, e.g. 2 gives WednesdayAfternoon; an index
     * outside 0 to 6 returns the empty string, while a day with no value returns null.
     */
    public String getAfternoonString(int position) {
        String str = "";

        switch (position) {
            case 0:
                str = MondayAfternoon;
                break;

            case 1:
                str = TuesdayAfternoon;
                break;

            case 2:
                str = WednesdayAfternoon;
                break;

            case 3:
                str = ThursdayAfternoon;
                break;

            case 4:
                str = FridayAfternoon;
                break;

            case 5:
                str = SaturdayAfternoon;
                break;

            case 6:
                str = SundayAfternoon;
                break;
        }

        return str;
    }

    /**
     * Same mapping as getAfternoonString but for the lunch fields, e.g. 6 gives SundayLunch and 7
     * or -1 gives the empty string.
     */
    public String getLunchString(int position) {
        String str = "";

        switch (position) {
            case 0:
                str = MondayLunch;
                break;

            case 1:
                str = TuesdayLunch;
                break;

            case 2:
                str = WednesdayLunch;
                break;

            case 3:
                str = ThursdayLunch;
                break;

            case 4:
                str = FridayLunch;
                break;

            case 5:
                str = SaturdayLunch;
                break;

            case 6:
                str = SundayLunch;
                break;
        }

        return str;
    }

}
