/*
 * A multipart section that holds raw file bytes under a property key and a file name; the parent
 * section is given an empty string as its value.
 */
package dk.velberel.bnet.area.genericform.models;

import org.jetbrains.annotations.NotNull;

public class MultiPartFile extends MultipartSection {
    public byte[] fileData;


    public MultiPartFile(@NotNull String propertyKey, byte[] fileData, @NotNull String fileName) {
        super(propertyKey, "", fileName);
        this.fileData = fileData;
    }


    public byte[] getFileData() {
        return fileData;
    }
}
