package com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment;

import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachments that wait to be written into the geopackage (their oid is -1). They are kept for
 * the whole process, so every provider sees the same items.
 */
public class AttachmentsStorageProvider {

    /**
     * The waiting attachments sorted by their content type.
     */
    public static class AttachmentGroups {
        public final List<AttachItem> photos = new ArrayList<>();
        public final List<AttachItem> video = new ArrayList<>();
        public final List<AttachItem> audio = new ArrayList<>();
        public final List<AttachItem> files = new ArrayList<>();
    }

    /**
     * Static, so every instance shares one list. Each access locks on the list itself, so threads
     * never see it half changed.
     */
    private static final List<AttachItem> ITEMS = new ArrayList<>();

    public AttachmentGroups getAttachItems() {
        // The groups are new lists on every call, so callers can change them without touching the
        // shared items.
        AttachmentGroups groups = new AttachmentGroups();
        synchronized (ITEMS) {
            for (AttachItem item : ITEMS) {
                String contentType = item.getContentType();
                // Groups are chosen by content type prefix; a type that matches none of the three
                // prefixes lands in files.
                if (contentType.startsWith(AttachItem.IMAGE)) {
                    groups.photos.add(item);
                } else if (contentType.startsWith(AttachItem.VIDEO)) {
                    groups.video.add(item);
                } else if (contentType.startsWith(AttachItem.AUDIO)) {
                    groups.audio.add(item);
                } else {
                    groups.files.add(item);
                }
            }
        }
        return groups;
    }

    public void addAttachItem(AttachItem item) {
        synchronized (ITEMS) {
            ITEMS.add(item);
        }
    }

    /** Drops the items of a creation that ended without storing its feature. */
    public void clear() {
        synchronized (ITEMS) {
            ITEMS.clear();
        }
    }

    public void removeAttachItem(AttachItem item) {
        synchronized (ITEMS) {
            ITEMS.remove(item);
        }
    }
}
