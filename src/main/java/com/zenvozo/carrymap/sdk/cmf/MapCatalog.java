package com.zenvozo.carrymap.sdk.cmf;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.search.SearchWorkspace;
import com.zenvozo.carrymap.sdk.search.Searchable;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 地图目录 of a map package file: its protection, metadata, pictures, map and data. The engine
 * decides whether a password and device may open it; until it said so, the map, data and search
 * are refused, and metadata and pictures are given only when just a date refuses access.
 */
public class MapCatalog {
    /**
     * 0 once disposed.
     */
    private long handle;
    /**
     * The engine's answer to the last authorize call; none until authorize was called.
     */
    private Integer authorization;

    /**
     * @throws IllegalArgumentException when the file is not a map package the engine can open
     */
    public MapCatalog(String path) {
        // The engine answers 0 when it cannot open the file.
        handle = Native.MapCatalogOpen(path);
        if (handle == 0) {
            throw new IllegalArgumentException("Cannot open map catalog " + path);
        }
    }

    /**
     * Asks the engine whether the password and device may open the package.
     *
     * @return one of {@link CMFile.AuthorizationResult}'s values
     */
    public int authorize(String password, String deviceId) {
        // Remembered for the checks below; a later call replaces it, even with other credentials.
        authorization = Native.MapCatalogAuthorize(handle, deviceId, password);
        return authorization;
    }

    public int getProtectionFlags() {
        return Native.MapCatalogGetProtectionFlags(handle);
    }

    public Calendar getFromDate() {
        return toCalendar(Native.MapCatalogGetFromDate(handle));
    }

    public Calendar getToDate() {
        return toCalendar(Native.MapCatalogGetToDate(handle));
    }

    /**
     * The engine may give a Calendar, a Date or epoch milliseconds; anything else, null included,
     * gives null. For example 0 gives 1 January 1970 UTC.
     */
    private static Calendar toCalendar(Object value) {
        if (value instanceof Calendar) {
            return (Calendar) value;
        }
        // Created in the default time zone.
        GregorianCalendar calendar = new GregorianCalendar();
        if (value instanceof Date) {
            calendar.setTime((Date) value);
        } else if (value instanceof Number) {
            calendar.setTimeInMillis(((Number) value).longValue());
        } else {
            return null;
        }
        return calendar;
    }

    private static String language() {
        // Metadata, pictures, map and search are loaded in the device's language code, for example
        // "en".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Full access: the engine accepted the password and the device, and the dates allow it.
     */
    private void assertAuthorized() {
        // The null check comes first, as unboxing null would throw; != then compares values, not
        // Integer identity.
        if (authorization == null || authorization != CMFile.AuthorizationResult.Ok.value) {
            throw new IllegalStateException("Map catalog is not authorized.");
        }
    }

    /**
     * What the package may show about itself: all, unless the password or device is refused.
     */
    private void assertDescribable() {
        // A start or expiry date refusing still allows this; a password or device refusal does
        // not.
        if (authorization == null || (authorization != CMFile.AuthorizationResult.Ok.value
                && authorization != CMFile.AuthorizationResult.NotAllowedByExpireDate.value
                && authorization != CMFile.AuthorizationResult.NotAllowedByStartDate.value)) {
            throw new IllegalStateException("Map catalog is not authorized.");
        }
    }

    public PropertySet getMetaInfo() {
        assertDescribable();
        long info = Native.MapCatalogLoadMetaInfo(handle, 0, language());
        // 0 means the package has no metadata.
        return info == 0 ? null : new PropertySet(info);
    }

    public InputStream getPreview(CMFile.ImageType type) {
        assertDescribable();
        // A 0 handle gives an empty stream rather than null.
        return NativeInputStream.of(Native.MapCatalogLoadPreview(handle, 0, type.value, language()));
    }

    public InputStream getLogo() {
        assertDescribable();
        return NativeInputStream.of(Native.MapCatalogLoadLogo(handle, 0, language()));
    }

    public Workspace getWorkspace() {
        assertAuthorized();
        long workspace = Native.MapCatalogGetWorkspace(handle);
        return workspace == 0 ? null : new Workspace(workspace);
    }

    public Map getMap() {
        assertAuthorized();
        long map = Native.MapCatalogLoadMap(handle, 0, language());
        // Unlike the workspace and search, a missing map throws instead of giving null.
        if (map == 0) {
            throw new IllegalStateException("Map catalog holds no map.");
        }
        return new Map(map);
    }

    public SearchWorkspace getSearchWorkspace(Searchable searchable) {
        return getSearchWorkspace(searchable, null);
    }

    /**
     * @param spatialReference the reference the found features' points are given in
     */
    public SearchWorkspace getSearchWorkspace(Searchable searchable, SpatialReference spatialReference) {
        assertAuthorized();
        long search = Native.MapCatalogGetSearchWorkspace(handle, 0, language());
        // getMap loads the map once more on each call.
        return search == 0 ? null : new SearchWorkspace(search, searchable, getMap(), spatialReference);
    }

    public void dispose() {
        // A second call does nothing.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }

    /**
     * Reads a stream of the engine; an empty stream when there is none.
     */
    static final class NativeInputStream extends InputStream {
        /**
         * 0 after close, or when the engine gave no stream.
         */
        private long handle;

        private NativeInputStream(long handle) {
            this.handle = handle;
        }

        static InputStream of(long handle) {
            return new NativeInputStream(handle);
        }

        @Override
        public int read() {
            byte[] one = new byte[1];
            // Masked so a byte 0xFF reads as 255, not as -1, which means end of stream.
            return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            // A closed or missing stream is at its end (-1); a zero length reads 0 bytes, as
            // InputStream requires.
            if (handle == 0 || length == 0) {
                return handle == 0 ? -1 : 0;
            }
            byte[] data = Native.StreamReadBytes(handle, length);
            // Null or no bytes from the engine means end of stream.
            if (data == null || data.length == 0) {
                return -1;
            }
            // The copy relies on the engine returning no more than length bytes.
            System.arraycopy(data, 0, buffer, offset, data.length);
            return data.length;
        }

        @Override
        public void close() {
            if (handle != 0) {
                Native.ObjectRelease(handle);
                handle = 0;
            }
        }
    }
}
