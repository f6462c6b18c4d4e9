package com.zenvozo.carrymap.sdk.geodatabase.row.attach;

/**
 * 附件 row: the fields of a file attached to a feature, in the attachment table of its class.
 */
public final class AttachRow {
    private AttachRow() {
    }

    public static final class Fields {
        private Fields() {
        }

        public static final String ATTACHMENT_ID = "ATTACHMENTID";
        /**
         * Object id of the feature the file belongs to.
         */
        public static final String REL_OBJECT_ID = "REL_OBJECTID";
        public static final String CONTENT_TYPE = "CONTENT_TYPE";
        public static final String ATT_NAME = "ATT_NAME";
        public static final String DATA_SIZE = "DATA_SIZE";
        /**
         * The file's bytes, read as an input stream.
         */
        public static final String DATA = "DATA";
    }
}
