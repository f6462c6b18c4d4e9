package com.zenvozo.ade.core.util.file.data;

import java.io.InputStream;

/**
 * An already open stream with a name and a known length; it can be read once.
 */
public class StreamData extends FileData {

    private final String name;
    private final InputStream stream;
    private final long size;

    public StreamData(String name, InputStream stream, long size) {
        this.name = name;
        this.stream = stream;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    @Override
    public InputStream open() {
        // The same stream on every call; once read or closed it gives nothing more.
        return stream;
    }

    @Override
    public long getSize() {
        // The length as the caller gave it; nothing checks it against the stream.
        return size;
    }
}
