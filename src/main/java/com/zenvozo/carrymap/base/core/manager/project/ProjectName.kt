/*
 * Works out a project name that is not yet taken. The name comes from the project file's parent
 * folder. Projects whose path lies inside the autosave folder get a date suffix. The result is
 * then passed through FileUtils.alternative against the matching projects folder, and that file's
 * name is returned.
 */
package com.zenvozo.carrymap.base.core.manager.project

import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 此类关注项目的命名，尤其是如何为项目选择一个尚未被占用的名称。自动保存的项目名称会附加当前日期。
 */
internal data class ProjectName(val name: String, val isAutosaved: Boolean) {

    constructor(file: File) : this(
        file.parentFile?.name ?: "",
        file.absolutePath.contains(LocalManager.autosavedProjectPath ?: "")
    )

    /**
     *  为项目获取空闲名称。这个名称可以是与命名项目不同的名称。
     *
     * @return 对于项目的空闲名称。
     */
    fun getFree(): String {
        // Trims characters at or below a space from both ends, e.g. "  Trip \n" gives "Trip"; an
        // empty or all-blank name leaves s past e, so the trimmed result is empty.
        var s = 0
        var e: Int = name.length - 1
        var startFound = false
        while (s <= e) {
            val c = if (startFound) name[e] else name[s]
            val unwantedCharacter = c <= ' '
            if (startFound == false) {
                if (unwantedCharacter == false) {
                    startFound = true
                } else {
                    s++
                }
            } else {
                if (unwantedCharacter == false) {
                    break
                } else {
                    e--
                }
            }
        }
        var name = name.subSequence(s, e + 1).toString()
        val path = if (isAutosaved)
            LocalManager.autosavedProjectPath
        else
            LocalManager.myProjectPath
        if (isAutosaved) {
            val date = Date()
            val df = SimpleDateFormat("ddMMMyyyy", Locale.US)
            val dateText = df.format(date)
            // Strips anything that is not a letter or digit from the day, month-abbreviation and
            // year text, so the suffix stays alphanumeric.
            val dateTextClear = dateText.replace("[^a-zA-Z0-9]".toRegex(), "")
            name = "${name}_$dateTextClear"
        }
        val file = FileUtils.alternative(
            File(
                path, name
            )
        )
        return file.name
    }
}
