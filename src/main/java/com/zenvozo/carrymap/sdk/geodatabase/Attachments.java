package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.common.TrackCancel;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件: files attached to the features of a table, kept in its attachment table. Rows of the
 * attachment table have the fields of {@link com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow}.
 */
public class Attachments {
    private final Table table;
    private long handle;

    /**
     * @param attachmentTable the table the files are kept in; null for the table's own one
     */
    public Attachments(Table table, Table attachmentTable) {
        this.table = table;
        // A null attachment table is passed to the engine as handle 0.
        this.handle = Native.AttachmentsCreate(table.getHandle(), attachmentTable == null ? 0 : attachmentTable.getHandle());
    }

    private List<Field> attachmentFields() {
        long attachmentTable = Native.AttachmentsGetAttachmentTable(handle);
        // Without an attachment table the list is empty, so cursor rows then carry no values.
        return attachmentTable == 0 ? Collections.<Field>emptyList()
                : Arrays.asList(new Table(attachmentTable).getAllFields());
    }

    private Cursor cursor(long cursor) {
        // Handle 0 gives null. Rows are read with the attachment table's fields and no spatial
        // reference.
        return cursor == 0 ? null : new Cursor(cursor, attachmentFields(), null);
    }

    /**
     * Attaches the stream's bytes to the feature.
     *
     * @return the id of the new attachment, 0 or less when it was not stored
     */
    public long add(long oid, String name, String contentType, long size, InputStream stream) {
        return Native.AttachmentsAdd(handle, oid, name, contentType, size, stream, null);
    }

    /**
     * The attachment with the id, null when there is none.
     *
     * @param loadData false to leave the file's bytes unread
     */
    public Cursor getAttachment(long attachmentId, boolean loadData) {
        return cursor(Native.AttachmentsGetAttachment(handle, attachmentId, loadData));
    }

    /**
     * The attachments of the feature, null when the table has no attachments.
     */
    public Cursor getAttachments(long oid, boolean loadData) {
        return cursor(Native.AttachmentsGetAttachments(handle, oid, loadData));
    }

    public void remove(long oid, long attachmentId) {
        Native.AttachmentsRemove(handle, oid, attachmentId);
    }

    /**
     * Copies the features the filter selects, with their attachments, into a new feature class
     * of the workspace.
     *
     * @param filter      null for all features
     * @param trackCancel null when the copy can't be cancelled
     * @return false when the table is no feature class, the new one could not be made, or the
     * copy was cancelled
     */
    public boolean copy(Workspace target, String name, QueryFilter filter, TrackCancel trackCancel) {
        // Only a feature class can be copied, since the new class takes its geometry type,
        // reference, extent and Z/M flags.
        if (!(table instanceof FeatureClass)) {
            return false;
        }
        FeatureClass source = (FeatureClass) table;
        FeatureClass copy = target.createFeatureClass(name, source.getAllFields(), source.getGeometryType(),
                source.getSpatialReference(), source.getExtent(), source.getHasZs(), source.getHasMs(), true);
        if (copy == null) {
            return false;
        }
        Attachments targetAttachments = null;
        // Attachments are copied only when the source has an attachment table and one could be
        // made on the copy; otherwise only the features are copied.
        if (Native.AttachmentsGetAttachmentTable(handle) != 0
                && Native.AttachmentsCreateAttachmentTable(copy.getHandle(), new Object[0])) {
            targetAttachments = new Attachments(copy, null);
        }
        Cursor rows = source.search(filter);
        try {
            for (Row row : rows) {
                // Cancel is checked before each row. Rows already inserted stay in the new class,
                // which is kept.
                if (trackCancel != null && !trackCancel.isContinue()) {
                    return false;
                }
                // The OID field is left out so the target gives new ids; LinkedHashMap keeps the
                // fields in order.
                Map<Field, Object> values = new LinkedHashMap<>();
                for (Field field : row.getFields()) {
                    if (field.getType() != Field.Type.OID) {
                        values.put(field, row.getValue(field));
                    }
                }
                // The new id ties the copied attachments to the copied row.
                long oid = copy.insert(values);
                if (targetAttachments != null) {
                    Native.AttachmentsCopy(handle, row.getOid(), null, targetAttachments.handle, oid, true, true, true);
                }
            }
        } finally {
            // Released in finally, so this also happens on cancel or an exception.
            rows.dispose();
            if (targetAttachments != null) {
                targetAttachments.dispose();
            }
        }
        // A cancel after the last row still reports false.
        return trackCancel == null || trackCancel.isContinue();
    }

    public void dispose() {
        // A second call does nothing; handle 0 marks a released object.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }
}
