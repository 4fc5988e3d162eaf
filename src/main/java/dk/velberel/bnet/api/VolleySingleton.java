/*
 * Owns the process-wide Volley request queue and image loader, created on the first getInstance
 * call, and the session token that withToken adds to request headers. The request classes call
 * withToken from getHeaders, and so do the image loader's requests, so a token set once goes on
 * every later request. The constructor reads ApplicationContext.getAppContext, so getInstance must
 * not be called before the Application's onCreate.
 */
package dk.velberel.bnet.api;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one request queue and image loader, and the session token every request sends.
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    private String token;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(ApplicationContext.getAppContext());
        // LruCache counts entries by default, so this holds at most 20 bitmaps and evicts the
        // least recently used one first.
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        }) {
            // Images come from the same backend, so they send the session token too.
            @Override
            protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
                // The RGB_565 config below stores two bytes per pixel instead of four and drops
                // transparency.
                return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Reporting through onGetImageSuccess and onGetImageError with the cache
                        // key lets ImageLoader cache the bitmap and notify every view waiting on
                        // that key.
                        onGetImageSuccess(cacheKey, response);
                    }
                }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetImageError(cacheKey, error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return withToken(super.getHeaders());
                    }
                };
            }
        };
    }

    public static synchronized VolleySingleton getInstance() {
        // Synchronized, so concurrent first calls still build only one queue.
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    /** A copy of the given headers with the session token as X-SessionToken, when one is set. */
    public static Map<String, String> withToken(Map<String, String> headers) {
        // The result is a new map, so the caller's map is left unchanged. A null map gives just
        // the token header, and with no token set the copy is returned without it.
        Map<String, String> all = new HashMap<>();
        if (headers != null) {
            all.putAll(headers);
        }
        // Goes through getInstance, so it also creates the singleton if it does not exist yet.
        String token = getInstance().getToken();
        if (token != null) {
            all.put("X-SessionToken", token);
        }
        return all;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Cancels every queued request except those tagged "uncancelable" (PUT and DELETE). */
    public void cancelPendingRequests() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Requests with no tag are cancelled too, because only the exact "uncancelable"
                // tag is spared.
                return !"uncancelable".equals(request.getTag());
            }
        });
    }
}
