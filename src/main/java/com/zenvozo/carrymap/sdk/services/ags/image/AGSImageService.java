package com.zenvozo.carrymap.sdk.services.ags.image;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.service.ImageService;

/**
 * An ArcGIS map service that draws pictures on request.
 */
public class AGSImageService extends ImageService {
    private final String url;

    public AGSImageService(String url) {
        // The handle is 0 when the engine can't create the service; connect checks this first.
        super(Native.AGSImageServiceCreate());
        this.url = url;
    }

    /**
     * @return false when the address is no map service
     */
    public boolean connect() {
        return getHandle() != 0 && Native.AGSImageServiceConnect(getHandle(), url);
    }
}
