package dk.velberel.bnet.api;

import java.util.List;

/** Whether a menu item or button is switched on in the configuration (Config). */
public class AppConfig {
    public static boolean hasItem(int id, List<Integer> itemIds) {
        // True only when the id is in the list. A null list throws a NullPointerException.
        return itemIds.contains(id);
    }

    public static boolean hasSpecificalItem(int id, List<Integer> additionItemIds) {
        return additionItemIds.contains(id);
    }
}
