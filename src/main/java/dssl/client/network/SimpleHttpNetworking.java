/*
 * Keeps one lazily built Volley queue and posts binary bodies through it, expecting a JSON object
 * back. sendVoice builds an anonymous JsonRequest whose overrides supply the raw body and content
 * type, pick the priority from the control flag, and parse the reply as UTF-8 JSON. Listeners run
 * where Volley delivers them. A body that is not a JSON object reaches the error listener as a
 * ParseError. The two static helpers give listeners that discard the result, for callers that only
 * need the request sent.
 */
package dssl.client.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import dssl.client.TrassirApp;
import dssl.client.network.request.HttpsRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Volley queue for the small requests that bypass RequestExecutor: the voice data posted to a
 * server's /microphone. Like HttpsRequest it accepts the server's self-signed certificate. Replies
 * are delivered on the main thread.
 */
public class SimpleHttpNetworking {

    private static SimpleHttpNetworking instance = null;

    private final RequestQueue queue;

    private SimpleHttpNetworking() {
        // Every connection this queue opens goes through the overridden createConnection, so it
        // gets the same TLS setup as HttpsRequest.
        queue = Volley.newRequestQueue(TrassirApp.getInstance().getAppComponent().getContext(), new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                HttpsRequest.acceptServerCertificate(connection);
                return connection;
            }
        });
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one queue; the queue
     * uses the context taken from the app component at that first call.
     */
    public static synchronized SimpleHttpNetworking getInstance() {
        if (instance == null) {
            instance = new SimpleHttpNetworking();
        }
        return instance;
    }

    /**
     * POSTs the raw audio bytes to the url and hands the JSON reply to the listener, or any error
     * (a timeout included) to the error listener. Control commands (start, stop) go ahead of the
     * queued audio data.
     */
    public void sendVoice(final byte[] data, String url, com.android.volley.Response.Listener<JSONObject> listener,
                          com.android.volley.Response.ErrorListener errorListener, final boolean isControlCommand) {
        // The string body handed to JsonRequest is null because getBody is overridden and returns
        // the raw bytes instead.
        queue.add(new JsonRequest<JSONObject>(com.android.volley.Request.Method.POST, url, null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                // Null data still sends a POST, with an empty body.
                return data == null ? new byte[0] : data;
            }

            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }

            @Override
            public Priority getPriority() {
                // Volley takes waiting requests higher priority first and in the order they were
                // added within one priority, so a start or stop command overtakes audio chunks
                // that are still waiting, but not one already sent.
                return isControlCommand ? Priority.HIGH : Priority.NORMAL;
            }

            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The reply is decoded as UTF-8 whatever charset its headers name.
                    String text = new String(response.data, StandardCharsets.UTF_8);
                    return com.android.volley.Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException error) {
                    // An empty body, or one that is a JSON array or plain text, fails here, so the
                    // error listener hears it even though the HTTP call succeeded.
                    return com.android.volley.Response.error(new ParseError(error));
                }
            }
        });
    }

    /**
     * The returned listener ignores the reply.
     */
    public static com.android.volley.Response.Listener<JSONObject> getDummySuccessJSONRequestListener() {
        return response -> { };
    }

    /**
     * The returned listener swallows the error, timeouts included.
     */
    public static com.android.volley.Response.ErrorListener getDummyErrorListener() {
        return (VolleyError error) -> { };
    }
}
