package com.zenvozo.carrymap.sdk.converters;

import com.zenvozo.carrymap.sdk.Native;

import java.io.IOException;

/**
 * Converts a map package of the older format into the current one.
 */
public final class UGDConverter {
    private UGDConverter() {
    }

    /**
     * @param templatesFolder folder of the templates the feature pages are written with
     * @param progressor      told of each step by the engine, which also asks it whether to stop
     * @param templateName    the template used when a layer names none
     * @param layerIds        the layers to convert
     * @param types           the kind each of those layers is converted to
     * @throws IOException when the package could not be converted
     */
    public static void convert(String sourcePath, String targetPath, String password, String templatesFolder,
                               Object progressor, String templateName, long[] layerIds, String[] types)
            throws IOException {
        // The engine gives only success or failure, so the message names just the source.
        if (!Native.UgdConvert(sourcePath, targetPath, password, templatesFolder, progressor, templateName,
                layerIds, types)) {
            throw new IOException("Cannot convert " + sourcePath);
        }
    }
}
