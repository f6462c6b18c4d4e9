package com.zenvozo.carrymap.base.core.manager.gpkg.model;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.sdk.display.Symbol;

import java.io.Serializable;

/**
 * Where a symbol of a layer's symbology is read from and written to. It travels between the
 * symbology screens, so it must stay serialisable.
 */
public abstract class SymbolSource implements Serializable {

    /**
     * Subclasses are serialised with their fields, so the layers and assigners they hold must be
     * serialisable too.
     */
    private static final long serialVersionUID = -2731618463624380133L;

    /**
     * Gets the symbol read; null when there is none.
     */
    public interface Callback {
        void onObtainSymbol(Symbol symbol);
    }

    /** Reads the symbol off the main thread and hands it over on the main thread. */
    public void getSymbol(DisposeHelper disposeHelper, final Callback callback) {
        new Task<Void, Void, Symbol>(disposeHelper) {
            @Override
            protected Symbol onBackground(Void... params) {
                // Runs in the background, so a subclass's loadSymbol must not touch views.
                return loadSymbol();
            }

            @Override
            protected void onFinished(Symbol symbol) {
                // The symbol may be null, and the callback must handle that.
                callback.onObtainSymbol(symbol);
            }
        }.execute();
    }

    /** The symbol now; null when there is none. */
    protected abstract Symbol loadSymbol();

    /** Puts the symbol in place of the one read. */
    public abstract void saveSymbol(Symbol symbol);
}
