/*
 * Sends HTTP requests to the backend replacement's provider endpoints and parses the JSON object
 * it answers with. Form pairs become a URL-encoded body, placed in the query for GET and in the
 * request body for other methods, and a token adds a bearer authorization header. call throws on
 * any status but 200, with the backend's answer in the message; answer returns whatever came back.
 */
package com.melsalia.sp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Calls to the backend replacement's provider API (/service_provider/...) as the app makes them,
 * for tests that set up accounts and orders or read what the backend holds.
 */
public final class ProviderApi {
    private static final Random RANDOM = new Random();

    private ProviderApi() {
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        // nextInt(90000000) gives 0 to 89999999, so the number is always nine digits starting with
        // 9: 0 gives "910000000" and 89999999 gives "999999999".
        return "9" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** The call with its form given as name, value pairs; fails on any answer but 200. */
    public static JsonObject call(String method, String path, String token, String... form) {
        try {
            HttpURLConnection connection = send(method, path, token, form);
            JsonObject answer = read(connection);
            // The body is read before the status is checked, so the exception message carries the
            // backend's answer.
            if (connection.getResponseCode() != 200) throw new IllegalStateException(path + ": " + answer);
            return answer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The call's answer, also for a refused call. */
    public static JsonObject answer(String method, String path, String token, String... form) {
        try {
            return read(send(method, path, token, form));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpURLConnection send(String method, String path, String token, String[] form) throws IOException {
        StringBuilder body = new StringBuilder();
        // form is read as name, value pairs and needs an even length. ("orderId", "7",
        // "estimateHours", "2") gives "orderId=7&estimateHours=2"; only the values are
        // URL-encoded.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        boolean get = method.equals("GET");
        String query = get && body.length() > 0 ? "?" + body : "";
        HttpURLConnection connection = (HttpURLConnection) new URL(AndroidSystem.BACKEND.baseUrl() + "/service_provider/" + path + query).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("authorization", "bearer " + token);
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static JsonObject read(HttpURLConnection connection) throws IOException {
        // Statuses below 400 are read from the input stream, and errors from the error stream. The
        // answer has to be a JSON object, or getAsJsonObject throws.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
