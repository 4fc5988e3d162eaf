/*
 * Callbacks a list adapter implements to react to item drags and swipe dismissals.
 */
package dk.velberel.bnet.pickup.models;

public interface PickupRollingHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
