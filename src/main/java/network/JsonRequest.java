package network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The app's JSON request: a Volley JsonObjectRequest (method, url, body, listener, errorListener).
 */
public class JsonRequest extends JsonObjectRequest {

    /**
     * method takes Volley's Request.Method values, such as 0 GET and 1 POST. A null body sends no
     * content.
     */
    public JsonRequest(int method, String url, JSONObject body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
