/*
 * Sends a JSON object request with the session token in its headers, and turns an empty response
 * body into a successful null result instead of a parse error.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

import dk.velberel.bnet.api.VolleySingleton;

/** A JsonObjectRequest that delivers null for an empty response body (such as 204 No Content). */
public class JsonObjectRequestWithNull extends JsonObjectRequest {

    public JsonObjectRequestWithNull(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Request's default headers are empty, so the token is normally the only header sent.
        return VolleySingleton.withToken(super.getHeaders());
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Checked before calling super, since parsing an empty body as a JSONObject fails; cache
        // headers are still read for the null result.
        if (response.data == null || response.data.length == 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
