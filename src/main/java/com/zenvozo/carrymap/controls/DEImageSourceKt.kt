@file:JvmName("DEImageSourceKt")

package com.zenvozo.carrymap.controls

import android.content.Context
import com.zenvozo.carrymap.sdk.SDK
import java.io.InputStream
import java.io.InputStreamReader

// Reads the raw resource through the SDK context; the receiver itself is not used.
fun Context.getRawStringByID(rawId: Int): String {
    var stream: InputStream? = null
    var reader: InputStreamReader? = null
    try {
        stream = SDK.getContext()?.resources?.openRawResource(rawId)
        reader = InputStreamReader(stream, "UTF-8")
        val sb = StringBuilder()
        val c = CharArray(1024)
        // read() returning -1 is used as the end test, so reading stops at the end of the stream.
        var count = reader.read(c)
        while (count != -1) {
            sb.append(c, 0, count)
            count = reader.read(c)
        }
        return sb.toString()
    } finally {
        // Both are closed in finally so the resource stream is released even when reading throws.
        reader?.close()
        stream?.close()
    }
}
