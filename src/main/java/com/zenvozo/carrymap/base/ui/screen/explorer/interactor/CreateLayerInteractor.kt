package com.zenvozo.carrymap.base.ui.screen.explorer.interactor

import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.controls.core.explorer2.item.Item
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import java.io.File

/**
 * Makes the catalogue item of a file on the device, as the library would show it.
 */
class CreateLayerInteractor {

    /** The item of the file at the path; null when the file is missing or of no known kind. */
    fun getItem(path: String): Item? {
        val file = File(path)
        // A missing file gives null before the factory is asked.
        if (!file.exists()) {
            return null
        }
        // An existing file of no kind the factory knows can still give null here.
        return Factories.global().build(FileSource(file))
    }
}
