/*
 * Playdate invitation that acts as both a feed item and a list item. The constructor tags its feed
 * type, and the ListItem methods expose DateFrom, DateTo and Id under the shared interface, with
 * type PLAYDATE. Invitations sort by their start date.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PlaydateInvitation extends FeedItem implements ListItem, Serializable{
    public int Id;
    public PlaydatePerson HostParentId;
    public PlaydatePerson HostChildId;
    public List<PlaydatePerson> Invitees;
    public String Description;
    public Date DateFrom;
    public Date DateTo;
    public boolean Canceled;
    public List<PlaydateAnswer> Answers;

    public int relavantFor;

    public PlaydateInvitation(){
        feedType = FeedItemType.PlaydateInvitation;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any other ListItem, and DateFrom must be non-null
        // on both sides. An earlier start sorts first, and equal starts compare as 0.
        PlaydateInvitation invitation = (PlaydateInvitation) another;
        if (getFrom().before(invitation.getFrom()))
            return -1;
        if (getFrom().after(invitation.getFrom()))
            return 1;
        return 0;
    }

    @Override
    public Date getFrom(){
        return this.DateFrom;
    }

    @Override
    public int getId(){
        return Id;
    }

    @Override
    public ListItem.type getType(){
        return ListItem.type.PLAYDATE;
    }

    @Override
    public Date getUntil() {
        return this.DateTo;
    }
}
