package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A health note on a child in the day overview.
 */
public class HealthStatusModel extends OverviewSubType {

    public enum QualityType {
        Bad,
        Ok,
        Good
    }

    public int ChildId;
    public HealthStatusType StatusType;
    public QualityType Quality;
    public String TypeSpecificInformation;
    public String Comment;
    public Date TimeOfStatus;

    /**
     * The time of the note, as HH:mm.
     */
    public String getTimeOfStatus() {
        // A fresh formatter per call, because SimpleDateFormat is not thread-safe. It uses the
        // default time zone and throws when TimeOfStatus is null.
        return new SimpleDateFormat("HH:mm").format(TimeOfStatus);
    }
}
