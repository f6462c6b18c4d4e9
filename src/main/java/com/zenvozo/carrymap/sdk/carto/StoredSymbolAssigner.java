package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Takes each feature's symbol from a field of the feature, where it is stored with its type info.
 */
public class StoredSymbolAssigner extends SymbolAssigner {

    StoredSymbolAssigner(long handle) {
        // The kind is fixed here and not read back from the engine.
        super(handle, Type.STORED);
    }

    public StoredSymbolAssigner() {
        this(Native.StoredSymbolAssignerCreate());
    }

    /**
     * The name of the field in each feature that holds its symbol.
     */
    public String getSymbolField() {
        return Native.StoredSymbolAssignerGetSymbolField(handle);
    }

    public void setSymbolField(String fieldName) {
        Native.StoredSymbolAssignerSetSymbolField(handle, fieldName);
    }
}
