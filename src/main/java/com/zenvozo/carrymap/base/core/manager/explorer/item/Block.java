package com.zenvozo.carrymap.base.core.manager.explorer.item;

import com.zenvozo.ade.core.group.Group;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.controls.core.state.State;

/**
 * A titled group of the catalog list: the items found in one folder of the library. A block is an
 * item itself, so the menu of the group acts on it; its source is the folder's source.
 */
public class Block extends Group<Item> implements Item {

    private static final long serialVersionUID = -4437530606950637245L;

    /** The folder the items were found in; null when the block lists a folder not in the library. */
    private final Folder folder;
    private final Folder.Type type;

    public Block(String name, Folder folder, Folder.Type type) {
        super(name);
        this.folder = folder;
        this.type = type;
    }

    public Folder getFolder() {
        return folder;
    }

    public Folder.Type getType() {
        return type;
    }

    @Override
    public Source getSource() {
        // With no folder, a new source named after the block is built on each call, so two calls
        // never return the same object.
        if (folder != null) {
            return folder.getSource();
        }
        CharSequence name = getName();
        return new SourceImpl(name == null ? "" : name.toString(), "");
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public State getState() {
        return null;
    }

    @Override
    public boolean isDirectory() {
        // Always a directory. This is what lets ItemActions offer sharing for a block with an
        // ArcGIS source.
        return true;
    }

    @Override
    public Preview loadPreview(int width, int height) {
        // A block has no picture of its own.
        return new Preview(null, true);
    }
}
