package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * 唯一值分配器: a category (entry) per set of field values, each with a name and a symbol;
 * features matching no entry get the default entry's symbol.
 */
public class UniqueValueSymbolAssigner extends SymbolAssigner {

    /**
     * Wraps a handle the engine already made; the type is always UNIQUE_VALUE.
     */
    UniqueValueSymbolAssigner(long handle) {
        super(handle, Type.UNIQUE_VALUE);
    }

    public UniqueValueSymbolAssigner() {
        this(Native.UniqueValueSymbolAssignerCreate());
    }

    /**
     * Makes the field the only one the entries' values are read from.
     */
    public void setFieldName(String fieldName) {
        Native.UniqueValueSymbolAssignerSetFieldName(handle, fieldName);
    }

    /**
     * The first field the entries' values are read from.
     */
    public String getFieldName() {
        return getFieldName(0);
    }

    /**
     * The index counts from 0, as getFieldName() reads index 0.
     */
    public String getFieldName(int index) {
        return Native.UniqueValueSymbolAssignerGetFieldName(handle, index);
    }

    public int getFieldNamesCount() {
        return Native.UniqueValueSymbolAssignerGetFieldNamesCount(handle);
    }

    public String getDefaultEntryName() {
        return Native.UniqueValueSymbolAssignerGetDefaultLabel(handle);
    }

    public void setDefaultEntryName(String name) {
        Native.UniqueValueSymbolAssignerSetDefaultLabel(handle, name);
    }

    public Symbol getDefaultEntrySymbol() {
        return Symbol.fromHandle(Native.UniqueValueSymbolAssignerGetDefaultSymbol(handle));
    }

    public void setDefaultEntrySymbol(Symbol symbol) {
        // A null symbol is passed to the engine as handle 0.
        Native.UniqueValueSymbolAssignerSetDefaultSymbol(handle, symbol == null ? 0 : symbol.getHandle());
    }

    public int getEntryCount() {
        return Native.UniqueValueSymbolAssignerGetValueEntryCount(handle);
    }

    /**
     * Adds an entry with no values yet; values are added with {@link #addEntryValue}.
     */
    public void addEntry(String name, Symbol symbol) {
        // Unlike setDefaultEntrySymbol, a null symbol throws NullPointerException here.
        Native.UniqueValueSymbolAssignerAddEntry(handle, name, symbol.getHandle());
    }

    public void removeEntry(int entry) {
        Native.UniqueValueSymbolAssignerRemoveEntry(handle, entry);
    }

    public String getEntryName(int entry) {
        return Native.UniqueValueSymbolAssignerGetEntryName(handle, entry);
    }

    public void setEntryName(int entry, String name) {
        Native.UniqueValueSymbolAssignerSetItemLabel(handle, entry, name);
    }

    public Symbol getEntrySymbol(int entry) {
        return Symbol.fromHandle(Native.UniqueValueSymbolAssignerGetValueEntrySymbol(handle, entry));
    }

    public void setEntrySymbol(int entry, Symbol symbol) {
        // A null symbol throws NullPointerException, as in addEntry.
        Native.UniqueValueSymbolAssignerSetItemSymbol(handle, entry, symbol.getHandle());
    }

    /**
     * The first value of the entry.
     */
    public Object getEntryValue(int entry) {
        return Native.UniqueValueSymbolAssignerGetEntryValue(handle, entry);
    }

    /**
     * entry counts entries like getEntryName; field is an index as in getFieldName(int).
     */
    public void addEntryValue(int entry, int field, Object value) {
        Native.UniqueValueSymbolAssignerAddEntryValue(handle, entry, field, value);
    }

    public void clearEntryValues(int entry) {
        Native.UniqueValueSymbolAssignerClearEntryValues(handle, entry);
    }

    /**
     * The symbols of the entries, in entry order, without the default one.
     */
    public List<Symbol> getAllSymbols() {
        // The count is read once, so entries added or removed during the loop are not reflected.
        int count = getEntryCount();
        List<Symbol> symbols = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            symbols.add(getEntrySymbol(i));
        }
        return symbols;
    }
}
