/*
 * Inspects only JSON object replies of passes that have no error yet, and leaves everything else
 * for subclasses to judge.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler of JSON replies. By default process() turns a reply {"success":0,"error_code":"…"}
 * into an error whose message is the error code, so the request fails and failed() hears it. Any
 * other reply (no "success", success 1, a JSON array, an empty body) is left alone.
 */
public class JsonResponseHandler extends BaseResponseHandler {

    public JsonResponseHandler() {
        super();
    }

    @Override
    public void process(Response response) {
        // A transport error already set, or no text at all, means there is nothing to inspect.
        if (response.error_result != null || response.received_string == null) {
            return;
        }
        String text = response.received_string.trim();
        // Arrays, plain text and empty bodies are skipped here without throwing.
        if (!text.startsWith("{")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Replies with no "success" key pass. For example, {"success":0,"error_code":"E"}
            // gives an error with the message "E", and a missing error_code gives an empty
            // message.
            if (json.has("success") && json.optInt("success", 1) != 1) {
                response.error_result = new Exception(json.optString("error_code", ""));
            }
        } catch (JSONException ignored) {
            // not a JSON object: subclasses that expect one report it themselves
        }
    }
}
