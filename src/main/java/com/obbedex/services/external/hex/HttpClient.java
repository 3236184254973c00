/*
 * Two paths share one blocking core. execute does a single request on the calling thread and
 * returns the code and body, while send wraps execute for tagged clients and reports through a
 * StringPairMatcher. Tagged clients live in a static registry, and each owns a lazily made
 * single-thread executor for async requests and a default matcher set by init. close shuts that
 * executor down and unregisters the client.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP over HttpURLConnection. MumuApiClient uses execute for the SDK server; the matrix order
 * calls use a named client: forTag(tag).send(request). Every URL first goes through
 * ServerConfig.rewrite, so the SDK server can be pointed elsewhere.
 */
public class HttpClient {

    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    /**
     * Not used by send, which always sends JSON; callers of execute may pass it.
     */
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Milliseconds, used for both the connect and read timeouts when no positive timeout is given.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Guarded by its own monitor; each client's fields are guarded by the client's monitor.
     */
    private static final HashMap<String, HttpClient> sClients = new HashMap<String, HttpClient>();

    private final String mTag;
    private ExecutorService mExecutor;
    private StringPairMatcher mDefaultMatcher;

    private HttpClient(String tag) {
        mTag = tag;
    }

    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    /**
     * The client registered under tag, made on first use.
     */
    public static HttpClient forTag(String tag) {
        synchronized (sClients) {
            HttpClient client = sClients.get(tag);
            if (client == null) {
                client = new HttpClient(tag);
                sClients.put(tag, client);
            }
            return client;
        }
    }

    /**
     * Readies the client. defaultMatcher receives the answers of requests that bring no matcher.
     */
    public void init(Context context, StringPairMatcher defaultMatcher) {
        // Only the matcher is stored; no executor is made here, as that waits for the first async
        // send.
        synchronized (this) {
            mDefaultMatcher = defaultMatcher;
        }
    }

    /**
     * Stops the client's thread and drops it from the registry; a later forTag makes a new one.
     */
    public void close() {
        synchronized (this) {
            if (mExecutor != null) {
                // shutdown lets queued requests finish; since mDefaultMatcher is cleared, queued
                // requests without their own matcher then report to nobody.
                mExecutor.shutdown();
                mExecutor = null;
            }
            mDefaultMatcher = null;
        }
        synchronized (sClients) {
            // Compares by identity, so closing a stale client never evicts a newer one made under
            // the same tag.
            if (sClients.get(mTag) == this) {
                sClients.remove(mTag);
            }
        }
    }

    /**
     * Sends the request, on the client's thread when async is set, and hands the matcher the
     * answer body ("" when there is none) and an error text (null on success).
     */
    public void send(final RequestBuilder request) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String body = "";
                String error = null;
                try {
                    // The content type is always JSON here; a request.timeout of 0 falls back to
                    // the default.
                    Response response = execute(request.method, request.url, request.body,
                            CONTENT_TYPE_JSON, request.headers, request.timeout);
                    if (response.isSuccessful()) {
                        body = response.body;
                    } else {
                        // A non-2xx answer leaves body as "": a 404 gives matches("", "HTTP 404").
                        error = "HTTP " + response.code;
                    }
                } catch (IOException e) {
                    ErrorLogger.logException(e);
                    // String.valueOf turns a missing message into "null", so a failed connection
                    // always reports a non-null error.
                    error = String.valueOf(e.getMessage());
                }
                StringPairMatcher matcher = request.matcher;
                if (matcher == null) {
                    synchronized (HttpClient.this) {
                        matcher = mDefaultMatcher;
                    }
                }
                if (matcher != null) {
                    matcher.matches(body != null ? body : "", error);
                }
            }
        };
        if (request.async) {
            // One thread per client: the async requests of a tag run one at a time, in the order
            // sent.
            executor().execute(task);
        } else {
            task.run();
        }
    }

    private synchronized ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "http-" + mTag);
                    // Daemon, so a pending request does not block JVM shutdown.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return mExecutor;
    }

    /**
     * One blocking request. body is sent for any method but GET when it is not null; contentType
     * applies to it. Answers of every status come back; only a failed connection throws.
     */
    public static Response execute(String method, String url, String body, String contentType,
                                   Map<String, String> headers, int timeout) throws IOException {
        String target = ServerConfig.rewrite(url);
        ErrorLogger.debug("http", method, target);
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // A timeout of 0 or below means 15000 ms.
            int millis = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
            connection.setConnectTimeout(millis);
            connection.setReadTimeout(millis);
            connection.setRequestMethod(method != null ? method : "GET");
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with a null name or value are skipped, since setRequestProperty
                    // cannot take a null name.
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null && !"GET".equals(method)) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // The length comes from the encoded bytes, not the characters: "héllo" is 5 chars
                // but 6 UTF-8 bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // For 400 and above the body is in the error stream, which can be null when there is
            // none, and then the body is "". 3xx answers are read from the normal stream.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, in != null ? readText(in) : "");
        } finally {
            // Runs on every path, including a thrown IOException, so the connection is always
            // released.
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Always decodes as UTF-8, whatever charset the answer declares.
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    public static class Response {
        public final int code;
        public final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccessful() {
            // Only 200 to 299: 204 counts as success, 304 does not.
            return code >= 200 && code < 300;
        }
    }

    /**
     * A request for send. timeout 0 means the default.
     */
    public static class RequestBuilder {
        /**
         * send reads these fields as set; method defaults to GET and async to false, so send runs
         * on the caller's thread unless async is set.
         */
        public String method = "GET";
        public String url;
        public String tag;
        public boolean async;
        public int timeout;
        /**
         * Null makes send use the client's default matcher.
         */
        public StringPairMatcher matcher;
        private String body;
        private Map<String, String> headers;

        /**
         * A JSON body.
         */
        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }
}
