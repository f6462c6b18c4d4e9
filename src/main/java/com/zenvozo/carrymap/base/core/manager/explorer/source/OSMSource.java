package com.zenvozo.carrymap.base.core.manager.explorer.source;

import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;

/**
 * An OpenStreetMap tile service; the pointer is its tile address and the name is kept from the
 * source it was made of.
 */
public class OSMSource extends SourceImpl {

    private static final long serialVersionUID = 4707958331201938154L;

    private final String name;

    public OSMSource(Source source) {
        super(source.getPointer(), source.getType());
        // The name is taken once, from the source given, and kept as it was. It is not derived
        // from the pointer.
        this.name = source.getName();
    }

    @Override
    public String getName() {
        return name;
    }
}
