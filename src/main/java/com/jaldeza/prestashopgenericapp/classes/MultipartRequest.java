/*
 * Builds a multipart/form-data HTTP body for Volley. getBody writes every text field from
 * getParams and then every FilePart from getFileParts, each opened by a boundary line, and closes
 * with the final boundary. getBodyContentType announces that same boundary. parseNetworkResponse
 * keeps the raw NetworkResponse along with its cache headers, and deliverResponse passes it to the
 * listener.
 */
package com.jaldeza.prestashopgenericapp.classes;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Volley request that sends a multipart/form-data body: the text fields of getParams() followed by
 * the files of getFileParts(), both overridden by the caller. The raw NetworkResponse is handed to
 * the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Response.Listener<NetworkResponse> listener;
    /**
     * Made once per request from the current time, so the header and the body of one request share
     * it.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, keyed by form field name. None by default.
     */
    protected Map<String, FilePart> getFileParts() throws AuthFailureError {
        // Subclasses override this; null means the body has text fields only.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example part for field "id" with value "5": "--" plus the boundary, then the
                    // Content-Disposition and Content-Type lines, a blank line, and "5", each
                    // ending in CRLF.
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(bos, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
                    writeText(bos, LINE_END);
                    // A null value is sent as an empty field.
                    writeText(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            Map<String, FilePart> fileParts = getFileParts();
            if (fileParts != null) {
                for (Map.Entry<String, FilePart> entry : fileParts.entrySet()) {
                    FilePart filePart = entry.getValue();
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + filePart.getFileName() + "\"" + LINE_END);
                    writeText(bos, "Content-Type: " + filePart.getType() + LINE_END);
                    writeText(bos, LINE_END);
                    // File bytes are written as they are, unencoded, between the blank line and
                    // the closing CRLF.
                    bos.write(filePart.getContent());
                    writeText(bos, LINE_END);
                }
            }
            // The closing boundary ends with two extra hyphens, and it is written even when there
            // are no parts.
            writeText(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // On an encoding or write error, the bytes written so far are still returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writeText(ByteArrayOutputStream bos, String text) throws IOException {
        // Text is encoded with the parameter encoding, which is UTF-8 unless it is overridden in
        // Volley.
        bos.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are parsed from the response, and the response itself is passed on
        // unchanged.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the request: its file name and bytes. The content type is guessed from the file
     * name, application/octet-stream when unknown.
     */
    public static class FilePart {

        private final String fileName;
        private final byte[] content;
        private final String type;

        public FilePart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
            // Example: "photo.png" is typed image/png, and a name the platform does not recognize
            // falls back to application/octet-stream.
            String guessed = URLConnection.guessContentTypeFromName(fileName);
            this.type = guessed != null ? guessed : "application/octet-stream";
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
