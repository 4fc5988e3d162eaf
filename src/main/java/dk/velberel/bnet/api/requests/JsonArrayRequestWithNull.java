/*
 * Sends a JSON array request with the session token in its headers, and treats an empty response
 * body as a successful null result rather than a parse failure.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import java.util.Map;

import dk.velberel.bnet.api.VolleySingleton;

/** A JsonArrayRequest that delivers null for an empty response body (such as 204 No Content). */
public class JsonArrayRequestWithNull extends JsonArrayRequest {

    public JsonArrayRequestWithNull(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Request's default headers are empty, so the token is normally the only header.
        return VolleySingleton.withToken(super.getHeaders());
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Checked before calling super, since parsing an empty body as a JSONArray fails; cache
        // headers are still read for the null result.
        if (response.data == null || response.data.length == 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
