package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Writes a label at each feature: the text of an expression over its fields, in the text symbol
 * its assigner chooses.
 */
public class LabelRenderer extends FeatureRenderer {

    /**
     * Wraps an existing engine handle. FeatureRenderer.fromHandle uses it for TYPE_LABEL.
     */
    LabelRenderer(long handle) {
        super(handle);
    }

    /**
     * A new engine label renderer. Add it to a layer with addRenderer.
     */
    public LabelRenderer() {
        this(Native.LabelRendererCreate());
    }

    public String getName() {
        return Native.LabelRendererGetName(handle);
    }

    public void setName(String name) {
        Native.LabelRendererSetName(handle, name);
    }

    public String getExpression() {
        return Native.LabelRendererGetExpression(handle);
    }

    /**
     * @param simple true when the expression is just the name of a field
     */
    public void setExpression(String expression, boolean simple) {
        Native.LabelRendererSetExpression(handle, expression, simple);
    }

    public SymbolAssigner getSymbolAssigner() {
        // Label and shape renderers use the same symbology calls of the engine for their assigner.
        return SymbolAssigner.fromHandle(Native.SymbologyRendererGetSymbolAssigner(handle));
    }

    public void setSymbolAssigner(SymbolAssigner symbolAssigner) {
        // null removes the assigner by passing handle 0.
        Native.SymbologyRendererSetSymbolAssigner(handle, symbolAssigner == null ? 0 : symbolAssigner.getHandle());
    }
}
