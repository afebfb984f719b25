/*
 * A multipart entity that reports upload progress. writeTo wraps the target stream in a
 * ProgressOutputStream before the parent serializes its parts, so the listener gets a cumulative
 * byte count during writing.
 */
package com.lanravex.android.arc.locker.transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;
    
    public ProgressMultipartEntity(final HttpMultipartMode mode, final String boundary
            , final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call builds a new wrapper, so the count starts again from zero on every writeTo.
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }
}
