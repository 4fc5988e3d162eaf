package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A day care a child can be signed up for.
 */
public class Institution implements Serializable {
    /**
     * Gson fills these lower-case fields from the capitalised keys named here.
     */
    @SerializedName(value = "Name")
    public String name;
    @SerializedName(value = "ObjectId")
    public int objectId;

    public String getName() {
        return name;
    }

    public int getObjectId() {
        return objectId;
    }

    /**
     * The name, as shown in lists.
     */
    @Override
    public String toString() {
        // List adapters such as ArrayAdapter display this text.
        return name;
    }
}
