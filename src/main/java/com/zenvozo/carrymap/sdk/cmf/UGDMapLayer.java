package com.zenvozo.carrymap.sdk.cmf;

/**
 * The map of a map package of the older format; like a {@link UGDFile} it gives no device.
 */
public class UGDMapLayer extends CMMapLayer {
    private static final long serialVersionUID = 5580321797430716239L;

    public static final String TYPE = "cmf";

    public UGDMapLayer(String path, String password, boolean initMapService) {
        // No device is passed, as for UGDFile.
        super(path, null, password, initMapService);
    }

    @Override
    public String getType() {
        // "cmf" against CMMapLayer's "cmf2" tells the two formats apart.
        return TYPE;
    }
}
