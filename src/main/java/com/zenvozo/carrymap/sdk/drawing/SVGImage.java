package com.zenvozo.carrymap.sdk.drawing;

import com.zenvozo.carrymap.sdk.Native;

import java.io.Serializable;

/**
 * An SVG picture read by the engine. It is serialised as its XML and read again on first use.
 */
public class SVGImage implements Serializable {
    private static final long serialVersionUID = 3152218843609140711L;

    /**
     * Only the XML is serialised; the handle is transient and getHandle builds it again from the
     * XML.
     */
    private final String xml;
    private transient long handle;

    private SVGImage(long handle, String xml) {
        this.handle = handle;
        this.xml = xml;
    }

    /**
     * The picture of the SVG document, null when the text holds no SVG.
     */
    public static SVGImage create(String xml) {
        // This is only a null check and a search for "<svg"; the XML is not parsed here.
        if (xml == null || !xml.contains("<svg")) {
            return null;
        }
        SVGImage image = new SVGImage(0, xml);
        // Builds the engine image at once instead of on first use.
        image.getHandle();
        return image;
    }

    public static SVGImage fromHandle(long handle) {
        return handle == 0 ? null : new SVGImage(handle, Native.SvgImageGetXml(handle));
    }

    /**
     * Synchronized, so two threads can't both create an engine image for the same object.
     */
    public synchronized long getHandle() {
        if (handle == 0 && xml != null) {
            handle = Native.SvgImageCreate();
            Native.SvgImageSetXml(handle, xml);
        }
        return handle;
    }

    public String getXml() {
        return xml;
    }
}
