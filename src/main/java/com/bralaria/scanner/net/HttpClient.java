/*
 * Posts form-encoded requests over HttpURLConnection through one shared instance. execute encodes
 * a Request's parameters into a body and writes it with a fixed length. When the status is 2xx it
 * reads the whole reply as UTF-8 text.
 */
package com.bralaria.scanner.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends requests with their parameters form-encoded.
 */
public class HttpClient {
    /**
     * Created on the first getInstance call and shared by every later one.
     */
    private static HttpClient instance;

    public enum RequestMethod {
        POST
    }

    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * Returns the response body on a 2xx status and null on any other. Throws IOException when the
     * connection fails.
     */
    public String execute(Request request) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> parameter : request.getParameters().entrySet()) {
            if (form.length() > 0) form.append('&');
            // A null value is sent empty.
            String value = parameter.getValue() == null ? "" : parameter.getValue();
            // URLEncoder writes a space as '+'. Parameters keep the order they were added in, so
            // a=1 followed by b with a null value gives a=1&b=.
            form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // Encoded before connecting because fixed-length streaming mode must know the exact byte
        // count before anything is written.
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod().name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and returns the body, here
            // empty, while 404 gives 4 and returns null.
            if (status / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            // Runs on every path, including the null return and any IOException thrown while
            // writing or reading.
            connection.disconnect();
        }
    }
}
