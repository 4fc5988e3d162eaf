package dk.velberel.bnet.utils.helper_interfaces;

/**
 * Called when the user asks to delete the item being shown.
 */
public interface DeleteListener {
    /**
     * Takes no argument, because the implementer knows which item is being shown.
     */
    void delete();
}
