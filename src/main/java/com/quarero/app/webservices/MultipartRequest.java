/*
 * Volley POST request whose body is a multipart entity, built in the constructor from one file
 * part named "image" and one text part per parameter. getBody writes the whole entity into memory
 * through CountingOutputStream. That stream reports bytes written and a percentage of fileLength
 * to the progress listener. The reply is decoded to a String using the charset from the response
 * headers and handed to the success listener.
 */
package com.quarero.app.webservices;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quarero.enterprisemobile.EnterpriseMobile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends Request<String> {

    private MultipartEntity entity = new MultipartEntity();
    private static final String FILE_PART_NAME = "image";
    /**
     * Total used for the progress percentage: the contentLength argument plus the file's size once
     * the entity is built.
     */
    private long fileLength = 0;

    private EnterpriseMobile appState;

    private final HashMap<String, String> params;
    private final MultipartProgressListener multipartProgressListener;
    private final Response.Listener<String> mListener;

    public MultipartRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, EnterpriseMobile appState,
            HashMap<String, String> params,
            MultipartProgressListener mPartProgListener, long contentLength, String filePath) {

        super(Method.POST, url, errorListener);
        
        mListener = listener;
        this.appState = appState;
        this.params = params;
        this.multipartProgressListener = mPartProgListener;

        fileLength = contentLength;

        // The entity is built here, at construction time, so the file must already exist when the
        // request is created, not only when it is sent.
        buildMultipartEntity(filePath);
    }

    private void buildMultipartEntity(String filePath) {
        try {
            File file = new File(filePath);
            // If the file is missing, no parts are added at all, not even the text parameters, and
            // fileLength stays at contentLength.
            if (file.exists()) {
                // For example, a contentLength of 0 and a 2000-byte file give a fileLength of
                // 2000.
                fileLength += file.length();
                entity.addPart(FILE_PART_NAME, new FileBody(file));
                for (String key : params.keySet()) {
                    // StringBody's constructor declares UnsupportedEncodingException, which is why
                    // that is the exception caught below.
                    entity.addPart(key, new StringBody(params.get(key)));
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncoding", "Error...", e);
        }
    }

    @Override
    public String getBodyContentType() {
        // The entity's content type includes the generated boundary string the server needs to
        // split the parts.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Progress is counted as the entity is written into this in-memory buffer, and the
            // count covers every byte, including part headers and text parts, not just the file.
            entity.writeTo(new CountingOutputStream(stream, this.fileLength,
                    multipartProgressListener));
        } catch (IOException e) {
            // On an IOException the bytes written before the failure are still returned as the
            // body.
            Log.e("ByteArrayOutputStream", "Error...", e);
        }
        return stream.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header charset is unsupported, the platform default charset is used instead.
            parsed = new String(response.data);
        }
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this with the string from parseNetworkResponse, which goes to the listener
        // passed into the constructor.
        mListener.onResponse(response);
    }

    public interface MultipartProgressListener {
        void transferred(long num, int percent);
    }

    /**
     * Passes every write through to the wrapped stream, adding up the bytes written and reporting
     * each step to the listener when one is set.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private MultipartProgressListener progListener;
        private long transferred;
        private long fileLength;

        public CountingOutputStream(final OutputStream out,
                long fileLength, MultipartProgressListener listener) {
            super(out);
            this.fileLength = fileLength;
            this.progListener = listener;
            this.transferred = 0;
        }

        /**
         * Overriding the block write sends the whole block to the wrapped stream at once, instead
         * of through write(int) one byte at a time as FilterOutputStream would.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            if( progListener != null){
                this.transferred += length;
                // Multiplying before dividing keeps precision: 500 of 2000 bytes gives 50000 /
                // 2000 = 25, whereas 500 / 2000 would be 0 first.
                int percent = (int) (100L * transferred / fileLength);
                progListener.transferred(this.transferred, percent);
            }
        }

        /**
         * Single-byte writes are counted one at a time, with the same percentage formula as block
         * writes.
         */
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (progListener != null) {
                this.transferred++;
                int percent = (int) (100L * transferred / fileLength);
                progListener.transferred(this.transferred, percent);
            }
        }
    }
}
