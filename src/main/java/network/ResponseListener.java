package network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success listener of the app's JSON requests: Volley's Response.Listener for a JSONObject reply.
 */
public interface ResponseListener extends Response.Listener<JSONObject> {
}
