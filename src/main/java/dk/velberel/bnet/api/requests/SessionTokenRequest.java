/*
 * Performs a GET with the session token in its headers and reports only the response's status code
 * and headers, never its body. SessionTokenObject carries those two values, and deliverResponse
 * passes it to the listener unchanged.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import dk.velberel.bnet.api.VolleySingleton;

/** A GET whose result is the response's status code and headers (the body is not read). */
public class SessionTokenRequest extends Request<SessionTokenRequest.SessionTokenObject> {
    private final Response.Listener<SessionTokenObject> listener;

    public SessionTokenRequest(String url, Response.ErrorListener errorListener, Response.Listener<SessionTokenObject> listener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return VolleySingleton.withToken(super.getHeaders());
    }

    @Override
    protected Response<SessionTokenObject> parseNetworkResponse(NetworkResponse response) {
        // response.data is never read, so a response with an empty body still succeeds here.
        return Response.success(new SessionTokenObject(response.statusCode, response.headers), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(SessionTokenObject response) {
        listener.onResponse(response);
    }

    /**
     * Public mutable fields; headers holds the same map the NetworkResponse carried, not a copy.
     */
    public static class SessionTokenObject {
        public int statusCode;
        public Map<String, String> headers;

        public SessionTokenObject(int statusCode, Map<String, String> headers) {
            this.statusCode = statusCode;
            this.headers = headers;
        }
    }
}
