package dk.velberel.bnet.childreport;

import dk.velberel.bnet.feed.model.BaseAttachment;

import java.util.Date;

/**
 * A report on a child, downloaded as a file.
 */
public class ChildReport extends BaseAttachment implements Comparable<ChildReport> {
    public int ChildId;
    public String ReportType;
    public Date TimeStamp;

    /**
     * Newest first.
     */
    @Override
    public int compareTo(ChildReport other) {
        // Arguments are swapped for descending order; a null TimeStamp on either side throws.
        return other.TimeStamp.compareTo(TimeStamp);
    }
}
