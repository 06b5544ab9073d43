/*
 * Keeps text fields and files in insertion order, which both the query string and the multipart
 * body follow; put with a missing or non-regular file throws before storing anything.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the afinal HTTP client's request parameters: text fields and files. A request
 * with a file is sent as multipart/form-data, otherwise as a urlencoded form or query.
 */
public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        fileParams.put(key, file);
    }

    public boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    /** The text fields as "a=1&b=2", each encoded in the charset. */
    public String getParamString(String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
        }
        return sb.toString();
    }

    /** Writes every field and file as the parts of a multipart/form-data body. */
    public void writeMultipart(OutputStream out, String boundary, String charset) throws IOException {
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            writeHead(out, boundary, charset, "name=\"" + e.getKey() + "\"");
            out.write(String.valueOf(e.getValue()).getBytes(charset));
            out.write("\r\n".getBytes(charset));
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            writeHead(out, boundary, charset, "name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream");
            Files.copy(e.getValue().toPath(), out);
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }

    private static void writeHead(OutputStream out, String boundary, String charset, String disposition) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(charset));
    }
}
