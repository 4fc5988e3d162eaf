/*
 * Turns a meal plan into a text block listing each weekday's lunch and afternoon meal, then hands
 * it to the header through the item's additionalContent field.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class MealPlanFeedView extends FeedView {

    public final HeaderContentView hcv;
    public final CollageView cv;
    public final LinearLayout meals;
    public final Context mContext;

    public MealPlanFeedView(View view, Context c) {
        super(view);
        hcv = view.findViewById(R.id.feed_row_mealplan_contentheader);
        cv = view.findViewById(R.id.feed_row_mealplan_collage);
        meals = view.findViewById(R.id.feed_row_mealplan_meals);
        mContext = c;
    }


    @Override
    public void init(FeedItem fi) {
        MealPlanFeedItem mpi = (MealPlanFeedItem) fi;
        cv.initCollage(fi.mediaItems);
        meals.removeAllViews();

        String concatStr = "";

        // Fixed at seven days. Index i also picks the weekday name from R.array.days, so that
        // array needs at least seven entries.
        for (int i = 0; i < 7; i++) {
            String lunch = mpi.getLunchString(i);
            String after = mpi.getAfternoonString(i);

            String lLunch = mContext.getString(R.string.MealPlanLunch);
            String lAfter = mContext.getString(R.string.MealPlanAfternoon);

            // Days with neither meal are skipped entirely, name included. For example, day 0 with
            // only lunch "Soup" adds "\n<day 0>\n<lunch label> Soup\n". A trailing newline is
            // added whether or not there is an afternoon meal.
            if (!TextUtils.isEmpty(lunch) || !TextUtils.isEmpty(after)) {
                concatStr += "\n" + mContext.getResources().getStringArray(R.array.days)[i];

                if (!TextUtils.isEmpty(lunch)) {
                    concatStr += "\n" + lLunch + " " + lunch;
                }

                if (!TextUtils.isEmpty(after)) {

                    concatStr += ("\n" + lAfter + " " + after + "\n");
                } else {
                    concatStr += "\n";
                }

            }
        }

        // If no day has a meal, the result is a single newline.
        String additional = "\n" + concatStr;

        // Written before hcv.init, which appends it to the teaser.
        fi.additionalContent = additional;
        hcv.init(fi, true);

    }
}
