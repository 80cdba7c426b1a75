/*
 * Posts form-style bodies over HttpURLConnection, on one new thread per request. postAsync first
 * takes the response object from the handler, then post does the work. It encodes HttpConfig's
 * base params together with the request params, applies the configured headers and writes the
 * body. It then stores the status and any 200 body on the response.
 */
package com.dorbebex.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends form POST requests on background threads.
 */
public class DefaultHttpClient {

    /**
     * Used for both connect and read; a timeout throws before setResponse, so the status stays 0
     * and success() is false.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    private final HttpConfig config;

    public DefaultHttpClient(HttpConfig config) {
        this.config = config;
    }

    /**
     * Creates the response object on the calling thread, then posts the base params and params
     * on a new thread and calls handler.onFinish there exactly once, also when the request fails.
     */
    public <T extends DefaultResponse> void postAsync(final String url, final ParameterMap<?> params,
                                                      final ResponseHandler<T> handler) {
        final T response = handler.getResponseObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(url, params, response);
                } catch (Exception e) {
                    // The error is only printed; the handler is still called below.
                    e.printStackTrace();
                }
                handler.onFinish(response);
            }
        }).start();
    }

    private void post(String url, ParameterMap<?> params, DefaultResponse response) throws IOException {
        IParamsEncode encoder = config.getParamsEncode();
        // The encoder sees the base and request params separately and chooses the body format;
        // setParamsEncode must have been called first.
        byte[] body = encoder.encode(config.getBaseParams(), params).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (encoder.getContentType() != null) {
                connection.setRequestProperty("Content-Type", encoder.getContentType());
            }
            // The body length is known up front, so it is streamed with that Content-Length rather
            // than buffered.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            String text = null;
            // Any other status stores a null body, which skips parseBody.
            if (status == HttpURLConnection.HTTP_OK) {
                text = read(connection.getInputStream());
            }
            response.setResponse(status, text);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Collects the whole stream before decoding, so a UTF-8 character split across two 4 KB reads
     * still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
