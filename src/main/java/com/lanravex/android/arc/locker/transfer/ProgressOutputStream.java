/*
 * A pass-through stream that counts every byte forwarded to the wrapped stream and reports the
 * cumulative total to the listener after each write.
 */
package com.lanravex.android.arc.locker.transfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {

    private final ProgressListener listener;
    private long bytesWritten;
    
    public ProgressOutputStream(OutputStream out, ProgressListener listener) {
        super(out);
        this.listener = listener;
        bytesWritten = 0;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten++;
        listener.onProgress(bytesWritten);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) 
            throws IOException {
        // Overriding the array write forwards whole blocks, so there is one callback per block.
        // For example, three 4096-byte writes report 4096, 8192 and 12288.
        out.write(buffer, offset, count);
        // The count is updated only after the underlying write returns; a write that throws is
        // neither counted nor reported.
        bytesWritten += count;
        listener.onProgress(bytesWritten);
    }
}
