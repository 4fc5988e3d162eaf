/*
 * Builds a multipart/form-data body by hand and gives the raw NetworkResponse to the listener.
 * Subclasses supply text fields through getParams and files through getByteData. getBody writes
 * all text parts first, then all file parts, then the closing boundary. The boundary is fixed when
 * the request is created, so the Content-Type from getBodyContentType always matches the
 * separators in getBody.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import dk.velberel.bnet.api.VolleySingleton;

/**
 * A multipart/form-data request: getParams() gives the text fields and getByteData() the files,
 * each keyed by its form field name.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * "volley-" followed by the creation time in milliseconds; keeping it in a field means every
     * getBody call uses the same value.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send; none unless overridden. */
    public Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts, and getBody then skips them.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return VolleySingleton.withToken(super.getHeaders());
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Request's default getParams returns null, so without an override there are no text
        // parts.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A field a=b becomes "--" and the boundary, CRLF, a Content-Disposition line
                // naming a, a text/plain UTF-8 Content-Type line, a blank line, then b followed by
                // CRLF.
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> part : data.entrySet()) {
                DataPart file = part.getValue();
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: " + file.mimeType + "\r\n\r\n");
                // File bytes are written as they are, without encoding, and the CRLF after them
                // ends the part before the next boundary.
                body.write(file.data, 0, file.data.length);
                write(body, "\r\n");
            }
        }
        // The "--" after the boundary marks the end of the body, and it is written even when there
        // are no parts.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** A file part: its file name, content and mime type. */
    public static class DataPart {
        public final String fileName;
        public final byte[] data;
        public final String mimeType;

        public DataPart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            this.data = data;
            this.mimeType = mimeType;
        }
    }
}
