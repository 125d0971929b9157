package network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of the app's JSON requests. Its handlers do not look at the VolleyError, so they
 * implement onError() alone.
 */
public interface ErrorListener extends Response.ErrorListener {

    void onError();

    /**
     * This bridges Volley's callback to onError(), and the VolleyError is dropped.
     */
    @Override
    default void onErrorResponse(VolleyError error) {
        onError();
    }
}
