/*
 * Sends a request that adds the session token to its headers, decodes the response body with one
 * shared Gson into the given class, and hands the result to the listener. A body that fails to
 * decode reaches the error listener as a ParseError instead.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.StickyTypeAdapter;
import dk.velberel.bnet.feed.model.FeedItemFactory;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;

/** A request whose JSON response Gson turns into a T. */
public class GsonRequest<T> extends Request<T> {
    /**
     * Built once by getGson and then shared by every GsonRequest and every other caller of
     * getGson.
     */
    private static Gson gson;

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * The Gson for the backend's JSON: dates are written like "2026-08-01T00:00:00"; feed items
     * become the subclass their "Type" names, stickies the one their "StickyType" names.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            // Any field typed IFeedItem or StickyFeedItem inside clazz is decoded through
            // FeedItemFactory or StickyTypeAdapter, so nested feed items get their concrete types
            // as well.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .registerTypeAdapter(IFeedItem.class, (JsonDeserializer<IFeedItem>) (json, type, context) -> FeedItemFactory.getFeedItem(json))
                    .registerTypeAdapter(StickyFeedItem.class, new StickyTypeAdapter())
                    .create();
        }
        return gson;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // headers may be null; withToken copies it into a new map and adds the token.
        return VolleySingleton.withToken(headers);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(getGson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Both failures end at the error listener; deliverResponse is not called for them.
            return Response.error(new ParseError(e));
        }
    }
}
