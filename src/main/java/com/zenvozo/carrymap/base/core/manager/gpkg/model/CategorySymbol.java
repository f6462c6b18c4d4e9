package com.zenvozo.carrymap.base.core.manager.gpkg.model;

import com.zenvozo.ade.core.dispose.DisposeHelper;

import java.io.Serializable;

/**
 * A category of a layer drawn by categories: its name, the field value it stands for and where
 * its symbol is. The default category has no value.
 */
public class CategorySymbol implements Serializable {

    private static final long serialVersionUID = 3355470761937322449L;

    private final SymbolSource symbolSource;
    private final Object value;
    private final boolean isDefault;
    private String name;
    /** A category just added, not yet among the listed ones. */
    private boolean isNew;

    /** The default category. */
    public CategorySymbol(SymbolSource symbolSource, String name) {
        // The default category matches no value, so its value is null; isDefault tells it apart
        // from a category made with a null value.
        this.symbolSource = symbolSource;
        this.name = name;
        this.value = null;
        this.isDefault = true;
    }

    public CategorySymbol(SymbolSource symbolSource, String name, Object value) {
        this.symbolSource = symbolSource;
        this.name = name;
        this.value = value;
        this.isDefault = false;
    }

    public SymbolSource getSymbolSource() {
        return symbolSource;
    }

    /**
     * Only passes the work to the symbol source, with the same dispose helper and callback.
     */
    public void getSymbol(DisposeHelper disposeHelper, SymbolSource.Callback callback) {
        symbolSource.getSymbol(disposeHelper, callback);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
