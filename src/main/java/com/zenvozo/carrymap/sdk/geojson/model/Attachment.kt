/*
 * Sealed family of serializable attachments that share a mutable file name. One public kind is
 * referenced by a file id; one internal kind carries its length, content type and content as
 * strings.
 */
package com.zenvozo.carrymap.sdk.geojson.model

import java.io.Serializable

sealed class Attachment private constructor(var fileName: String) : Serializable {

    /**
     * CG附件
     */
    class CGAttachment internal constructor(
            fileName: String,
            val fileId: String
    ) : Attachment(fileName)

    /**
     * 移动端附件
     */
    internal class ExportImportAttachment(
            fileName: String,
            var fileLength: String,//文件内容字节长度
            var contentType: String,//文件类型
            var fileContent: String//文件内容
    ) : Attachment(fileName)
}
