package com.zenvozo.carrymap.sdk.map.layer;

import java.io.Serializable;

/**
 * Limits on when a layer is shown: the range of map scales it is drawn at.
 */
public class LayerConstraints implements Serializable {

    /**
     * A fixed serial version keeps saved instances readable.
     */
    private static final long serialVersionUID = 2466271815830547062L;

    /**
     * Both scale bounds are stored as given, with no order enforced between them.
     */
    private final double minScale;
    private final double maxScale;

    public LayerConstraints(double minScale, double maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public double getMinScale() {
        return minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }
}
