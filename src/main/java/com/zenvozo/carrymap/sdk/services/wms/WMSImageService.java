package com.zenvozo.carrymap.sdk.services.wms;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.map.service.ImageService;

/**
 * A WMS service that draws pictures on request.
 */
public class WMSImageService extends ImageService {

    public WMSImageService() {
        // The handle is 0 when the engine can't create the service; connect checks this.
        super(Native.WmsImageServiceCreate());
    }

    /**
     * Asks for pictures at this address instead of the one the service's capabilities give.
     */
    public void setReplacementUrl(String url) {
        Native.WmsImageServiceSetUrl(getHandle(), url);
    }

    /**
     * Reads the capabilities of the service.
     *
     * @return false when the address is no WMS service
     */
    public boolean connect(String url) {
        // A 0 handle gives false without any native call.
        return getHandle() != 0 && Native.WmsImageServiceConnect(getHandle(), url);
    }
}
