package com.zenvozo.ade.core.bind;

/**
 * Joins a long-lived bindable (kept across view recreation) to the views of the current screen.
 */
public class Binder<Views> {

    /**
     * State that outlives views; onBind gets the new views, or null when they are gone.
     */
    public interface Bindable<Views> {

        void onBind(Views views);
    }

    private final Bindable<Views> bindable;

    public Binder(Bindable<Views> bindable) {
        this.bindable = bindable;
    }

    /**
     * The bindable gets the views of the current screen and keeps them until the next bind or
     * unbind.
     */
    public void bind(Views views) {
        bindable.onBind(views);
    }

    public void unbind() {
        // Null tells the bindable to drop the views, so it stops touching a screen that is gone.
        bindable.onBind(null);
    }

    public Bindable<Views> getBindable() {
        return bindable;
    }
}
