/*
 * Wraps a single Date in a public Data field, set by the constructor and read directly or through
 * the getter.
 */
package dk.velberel.bnet.models.common;

import java.util.Date;

public class SimpleDateResponse {

    public SimpleDateResponse(Date data) {
        Data = data;
    }

    public Date Data;

    public Date getData() {
        return Data;
    }

    public void setData(Date data) {
        Data = data;
    }
}
