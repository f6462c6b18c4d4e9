package com.zenvozo.ade.core.util.file.data;

import android.content.res.AssetFileDescriptor;

import com.zenvozo.ade.core.ADE;

import java.io.IOException;
import java.io.InputStream;

/**
 * A raw resource of the application.
 */
public class RawData extends FileData {

    private final int rawRes;

    public RawData(int rawRes) {
        this.rawRes = rawRes;
    }

    @Override
    public InputStream open() throws IOException {
        // A new stream on every call, so this data can be written more than once.
        return ADE.getResources().openRawResource(rawRes);
    }

    /**
     * The length of an uncompressed resource; -1 when the resource is stored compressed.
     */
    @Override
    public long getSize() {
        // Opening a descriptor fails for a compressed resource, which the catch turns into -1; the
        // descriptor is closed at once, only its length is needed.
        try (AssetFileDescriptor descriptor = ADE.getResources().openRawResourceFd(rawRes)) {
            return descriptor == null ? -1 : descriptor.getLength();
        } catch (Exception e) {
            return -1;
        }
    }
}
