/*
 * Sends form requests over HttpURLConnection and returns the answer as JSON, XML or null. Both
 * public request methods go through send. send reads the connection settings from the control keys
 * of the map, builds the whole body in memory and writes it. It then reads the response or error
 * stream into a UTF-8 string. The files argument picks the encoding: null gives a URL-encoded
 * form, and any list, even an empty one, gives multipart. isVpnActive stands apart and only looks
 * at the device's network interfaces.
 */
package api;

import app.mobile.UploadItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The app's HTTP client. A request is a map: "url", "method" and an optional "timeout" (ms) steer
 * it, every other entry is a form field. With files the form goes as multipart/form-data, each
 * file as a part "file0", "file1", ...; without, as application/x-www-form-urlencoded. The calls
 * block, so they run in the tasks' background threads.
 */
public final class ApiClient {
    /**
     * Milliseconds, used for both the connect and the read timeout when the map has no "timeout"
     * entry.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    private ApiClient() {
    }

    /** Sends the request and parses the answer as JSON; null when nothing came back. */
    public static JSONObject request(Map<String, String> params, List<? extends UploadItem> files) throws IOException, JSONException {
        String body = send(params, files);
        // A whitespace-only answer also gives null rather than a JSONException. The body of an
        // error status is parsed the same way, so the caller gets the server's error JSON instead
        // of an exception.
        return body == null || body.trim().isEmpty() ? null : new JSONObject(body);
    }

    /** Sends the request and parses the answer as XML; null when nothing came back. */
    public static Document requestXml(Map<String, String> params, List<? extends UploadItem> files) throws IOException {
        String body = send(params, files);
        if (body == null || body.trim().isEmpty()) return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (ParserConfigurationException | SAXException e) {
            // Both a parser setup failure and malformed XML surface as IOException, so callers
            // handle a single checked type.
            throw new IOException(e);
        }
    }

    /** True when a VPN interface (tun or ppp) is up. */
    public static boolean isVpnActive() {
        try {
            // Interfaces whose names start with tun, ppp or pptp count only while up. Any
            // exception while listing or querying them ends in false.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (nif.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static String send(Map<String, String> params, List<? extends UploadItem> files) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
        // A non-numeric timeout throws NumberFormatException before anything is sent. For
        // HttpURLConnection a value of 0 means no timeout at all.
        int timeout = params.containsKey("timeout") ? Integer.parseInt(params.get("timeout")) : DEFAULT_TIMEOUT;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(params.containsKey("method") ? params.get("method") : "POST");
        connection.setDoOutput(true);
        byte[] body;
        // Only null selects the URL-encoded form. An empty list still builds a multipart body that
        // holds just the fields and the closing boundary.
        if (files == null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : params.entrySet()) {
                if (isControlKey(field.getKey()) || field.getValue() == null) continue;
                if (form.length() > 0) form.append('&');
                // Example: fields a="x y" and b="1" give a=x+y&b=1, in the map's own iteration
                // order. Null values and control keys are skipped, so a map with no fields sends
                // an empty body.
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            body = form.toString().getBytes(StandardCharsets.UTF_8);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        } else {
            // A new boundary per request. Each part opens with "--" plus the boundary, and the
            // body closes with the boundary between "--" and "--".
            String boundary = "----" + UUID.randomUUID();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : params.entrySet()) {
                if (isControlKey(field.getKey()) || field.getValue() == null) continue;
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 0; i < files.size(); i++) {
                UploadItem file = files.get(i);
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i
                        + "\"; filename=\"" + file.name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // A null stream yields an empty part. Otherwise the stream is read to its end but
                // not closed here.
                if (file.stream != null) file.stream.transferTo(out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body = out.toByteArray();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Statuses below 400 read the normal stream and the rest read the error stream. The error
        // stream can be null, and then send returns null.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in == null) return null;
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            in.transferTo(answer);
            return answer.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Runs on every path, including the early null return, after the stream is closed.
            connection.disconnect();
        }
    }

    /**
     * These keys steer the connection and are never sent as form fields.
     */
    private static boolean isControlKey(String key) {
        return key.equals("url") || key.equals("method") || key.equals("timeout");
    }
}
