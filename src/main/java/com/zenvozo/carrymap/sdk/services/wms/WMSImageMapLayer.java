/*
 * Defines a map layer that draws images from a WMS service, handing its parent a freshly connected
 * image service on request. Custom HTTP headers and an optional replacement address are stored on
 * the layer and applied to each new service before it connects. The headers are applied a second
 * time after a successful connect.
 */
package com.zenvozo.carrymap.sdk.services.wms;

import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ImageService;
import com.zenvozo.carrymap.sdk.map.service.OnlineUtils;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.services.ImageMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.AGS;

/**
 * WMS 图片图层
 */
public class WMSImageMapLayer extends ImageMapLayer implements AGS.ICustomHeadersSupport {
    public static final String TYPE = "wms";
    /**
     * Transient, so Java serialization of the layer leaves it out.
     */
    private transient WMSImageService wmsImageService;
    private String replacementUrl;
    private AGS.CustomHTTPHeaders customHeaders;

    /**
     * 构造函数
     *
     * @param url 服务地址
     */
    public WMSImageMapLayer(String url) {
        super(url);
    }

    /**
     * 构造函数
     *
     * @param url                     服务地址
     * @param toTileServiceParameters 服务参数
     * @param parameters              显示参数
     * @param cacheSize               缓存大小
     */
    public WMSImageMapLayer(String url, ToTileServiceParameters toTileServiceParameters, TileServiceRenderingParameters parameters, int cacheSize) {
        super(url, toTileServiceParameters, parameters, cacheSize);
    }

    /**
     * 获取wms服务替换地址
     */
    public String getReplacementUrl() {
        return this.replacementUrl;
    }

    /**
     * 设置wms服务替换地址
     */
    public void setReplacementUrl(String replacementUrl) {
        this.replacementUrl = replacementUrl;
    }

    @Override
    public void setCustomHeaders(AGS.CustomHTTPHeaders customHeaders) {
        this.customHeaders = customHeaders;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    @Override
    protected ImageService getImageService() {
        // A new service is built on every call, so headers or a replacement address set after an
        // earlier call take effect on the next one.
        WMSImageService imageService = new WMSImageService();
        OnlineUtils.Companion.setBeforeConnectHeaders(imageService, this.customHeaders);
        // The replacement address is only set when present, so a null here leaves the service as
        // constructed.
        if (this.replacementUrl != null) {
            imageService.setReplacementUrl(this.replacementUrl);
        }
        // A failed connect yields null, so the caller must handle a missing image service. In that
        // case the after-connect headers are never applied.
        if (!imageService.connect(this.source)) {
            return null;
        }
        OnlineUtils.Companion.setAfterConnectHeaders(imageService, this.customHeaders);
        return imageService;
    }

    @Override
    public MapRenderer getMapRenderer() {
        return mapViewRenderer;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getType() {
        return WMSImageMapLayer.TYPE;
    }
}
