package dk.velberel.bnet.utils.NBToolbox;

public class StringUtil {

    /**
     * The first word of a full name; null for a null name.
     */
    public static String getFirstName(String fullName) {
        if (fullName == null) {
            return null;
        }
        return fullName.trim().split("\\s+")[0];
    }

    /**
     * The possessive form of a name in the language: English "Anna's" and "James'", Danish and
     * the other Nordic and German forms "Annas" and "Hans'".
     */
    public static String getPlurilizedName(String name, String language) {
        String lower = name.toLowerCase();
        if ("en".equals(language)) {
            return lower.endsWith("s") ? name + "'" : name + "'s";
        }
        return lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") ? name + "'" : name + "s";
    }
}
