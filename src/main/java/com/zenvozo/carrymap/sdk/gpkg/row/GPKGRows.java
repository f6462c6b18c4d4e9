/*
 * Turns a geodatabase cursor into a sequence of GPKGRow results for one GeoPackage map layer that
 * can be read only once. The constructor takes the cursor's iterator a single time. Both nextRow
 * and the Iterable view draw from that same iterator, so a row taken by one is gone from the
 * other. Disposing stops both, and onDispose disposes the cursor.
 */
package com.zenvozo.carrymap.sdk.gpkg.row;

import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.Detectable;
import com.zenvozo.carrymap.sdk.geodatabase.Cursor;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The features of a GeoPackage layer that a cursor gives, read once.
 */
public class GPKGRows extends DetectResult implements Iterable<GPKGRow> {
    private final Cursor cursor;
    private final GPKGMapLayer layer;
    private final Iterator<Row> rows;

    public GPKGRows(Cursor cursor, GPKGMapLayer layer) {
        this.cursor = cursor;
        this.layer = layer;
        // The iterator is taken once here, and iterator() gives views over this same one rather
        // than restarting the cursor.
        this.rows = cursor.iterator();
    }

    @Override
    public Detectable getDetectable() {
        return layer;
    }

    public boolean isEmpty() {
        return cursor.isEmpty();
    }

    @Override
    public synchronized GPKGRow nextRow() {
        // Synchronized so the hasNext/next pair on the shared iterator stays together across
        // threads. Returns null after disposal or after the last row.
        return !isDispose() && rows.hasNext() ? new GPKGRow(rows.next(), layer) : null;
    }

    @Override
    public Iterator<GPKGRow> iterator() {
        return new Iterator<GPKGRow>() {
            @Override
            public boolean hasNext() {
                return !isDispose() && rows.hasNext();
            }

            @Override
            public GPKGRow next() {
                // Going through nextRow keeps its lock and its disposal check. If another caller
                // took the last row or disposed between hasNext and next, the null becomes the
                // exception Iterator requires.
                GPKGRow row = nextRow();
                if (row == null) {
                    throw new NoSuchElementException();
                }
                return row;
            }
        };
    }

    @Override
    protected void onDispose() {
        cursor.dispose();
    }
}
