/*
 * Holds a named group of attachment items tagged with a photo, file or video type, and writes its
 * items itself during Java serialization.
 */
package com.zenvozo.carrymap.base.core.manager.attachment.model;

import com.zenvozo.ade.core.group.Group;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * 附件组，存放附件（PhotoGallery,VideoGallery,File）
 */
public class AttachGroup extends Group<IAttachmentItem> implements Serializable{

    private static final long serialVersionUID = 6982376952874340963L;

    public enum Type {
        PHOTO, FILE, VIDEO
    }

    private Type type;

    public AttachGroup(String name, Type type) {
        super(name);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * The default fields, including the type, go first, then the full item collection as one
     * object; readObject reads them back in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        out.writeObject(getAll());
    }

    /**
     * After the type is restored, the collection is read back and re-added to the group.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();

        Collection<IAttachmentItem> items = (Collection<IAttachmentItem>) in.readObject();
        addAll(items);
    }
}
