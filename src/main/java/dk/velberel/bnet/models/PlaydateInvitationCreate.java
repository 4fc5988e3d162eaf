/*
 * Flat form of a playdate invitation, with people reduced to their int ids, built from a full
 * PlaydateInvitation by getCreateFromInvitation. A new instance defaults to not canceled and Id 0.
 */
package dk.velberel.bnet.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaydateInvitationCreate{

    public PlaydateInvitationCreate(){
    }

    public int HostParentId;
    public int HostChildId;
    public List<Integer> Invitees;
    public String Description;
    public Date DateFrom;
    public Date DateTo;
    public boolean Canceled = false;
    public int Id = 0;

    public static PlaydateInvitationCreate getCreateFromInvitation(PlaydateInvitation inv){
        // HostParentId, HostChildId and Invitees must be non-null. The invitee ids keep the
        // invitation's order in a new list, while the Date fields point at the same Date objects
        // as inv.
        PlaydateInvitationCreate output = new PlaydateInvitationCreate();
        output.HostParentId = inv.HostParentId.Id;
        output.HostChildId = inv.HostChildId.Id;
        List<Integer> invitees = new ArrayList<>();
        for (PlaydatePerson person: inv.Invitees)
            invitees.add(person.Id);
        output.Invitees = invitees;
        output.Description = inv.Description;
        output.DateFrom = inv.DateFrom;
        output.DateTo = inv.DateTo;
        output.Canceled = inv.Canceled;
        output.Id = inv.Id;
        return output;
    }
}
