package com.zenvozo.carrymap.sdk.geodatabase.row.preview;

/**
 * 预览图 of a map package, kept in several sizes.
 */
public final class PreviewRow {
    private PreviewRow() {
    }

    /**
     * Sizes of the preview; value is the engine's size code.
     */
    public enum ImageType {
        Tiny(0),
        Small(1),
        Large(2),
        ExtraLarge(3);

        public final int value;

        ImageType(int value) {
            this.value = value;
        }
    }
}
