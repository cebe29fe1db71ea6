/*
 * post writes the form body and returns the connection, and readJson then reads the whole reply
 * from it.
 */
package com.wellaren.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * POSTs form fields to the servers the app talks to and reads their JSON answers.
 */
public final class HttpForm {

    /**
     * Sends fields given as name, value, name, value...; a null value is sent empty.
     */
    public static HttpURLConnection post(String url, String cookie, String... fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        StringBuilder body = new StringBuilder();
        // Only the values are URL-encoded; names go as given. For example, user "a b" and a null
        // password give "user=a+b&password=". An odd number of fields throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return connection;
    }

    public static JSONObject readJson(HttpURLConnection connection) throws IOException, JSONException {
        // getInputStream throws IOException for an HTTP error status, so error bodies are never
        // parsed.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole stream one token; an empty body throws
            // NoSuchElementException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
