/*
 * Performs one blocking POST for a pass and records the result in the Response it is given, never
 * throwing for I/O failures. receive() picks the host, path and body from the fields
 * RequestExecutor and post() set. It writes the body with a fixed length, then reads the status
 * and the whole reply into memory. The connection is always released when the pass ends.
 */
package dssl.client.network.request;

import dssl.client.network.Response;
import dssl.client.restful.Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An HTTP(S) POST to scheme + address + ":" + SDK port + path of the request's server (or to
 * serverHostAddress when set). The body is the form data with the session id, or the binary data.
 * Servers use self-signed certificates, so any certificate and host name are accepted. Failures
 * surface as HttpURLConnection reports them: HTTP 404 as FileNotFoundException (status_code 404),
 * timeouts as "Read timed out", other I/O errors as IOException.
 */
public class HttpsRequest extends Request {

    /**
     * Timeouts are in milliseconds: 10 s to connect, and 20 s of silence allowed between reads
     * rather than for the whole reply.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * When set, replaces the server's address as the host, while the scheme and SDK port still
     * come from the server.
     */
    public String serverHostAddress = null;

    public HttpsRequest(Server server) {
        super(server);
    }

    /**
     * post() then only prepares the request; it runs when its RequestGroup executes.
     */
    public void setManualExecuting() {
        manual_executing = true;
    }

    @Override
    public void receive(Response response) {
        Server server = response.server;
        String host = serverHostAddress != null ? serverHostAddress : server.address;
        // The path with the session id, when one was built, wins over the bare path.
        String path = url_with_session != null ? url_with_session : url_without_params;
        HttpURLConnection connection = null;
        try {
            // Nothing is inserted between scheme and host, so server.scheme must already end with
            // the scheme separator.
            URL url = new URL(server.scheme + host + ":" + server.getSdkPort() + path);
            connection = (HttpURLConnection) url.openConnection();
            acceptServerCertificate(connection);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Required for the request body to be written.
            connection.setDoOutput(true);

            byte[] body;
            // Binary data wins over any form data, and no session id is added to it.
            if (bindata_without_session != null) {
                body = bindata_without_session;
                connection.setRequestProperty("Content-Type", "application/octet-stream");
            } else {
                String data = data_with_session != null ? data_with_session : data_without_session;
                // The form data carrying the session id wins; null form data sends an empty body.
                body = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // The declared length matches the array written below, so the body is streamed without
            // being buffered whole.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            // Reading the status first keeps it even when the error status makes getInputStream
            // throw, for example 404 with FileNotFoundException.
            response.status_code = connection.getResponseCode();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // For error statuses getInputStream throws, so the body of an error reply is never
            // read and received_string stays null.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            }
            // Bytes and text are both filled, so sendResponseToHandlers has nothing left to
            // decode.
            response.received_bytes = bytes;
            // The text is decoded as UTF-8 whatever charset the server declares.
            response.received_string = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException error) {
            response.error_result = error;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so no connection outlives the pass.
                connection.disconnect();
            }
        }
    }

    /**
     * Makes an HTTPS connection accept any certificate and host name; other connections are left
     * as they are.
     */
    public static void acceptServerCertificate(HttpURLConnection connection) {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(acceptingSocketFactory());
            https.setHostnameVerifier((hostname, session) -> true);
        }
    }

    private static SSLSocketFactory acceptingSocketFactory;

    private static synchronized SSLSocketFactory acceptingSocketFactory() {
        if (acceptingSocketFactory == null) {
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, null);
                acceptingSocketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException error) {
                throw new IllegalStateException(error);
            }
        }
        return acceptingSocketFactory;
    }
}
