package com.zenvozo.carrymap.base.ui.screen.explorer.unlock.model

import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenProjectTask
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import java.io.Serializable

/**
 * Where the unlocking of a project's layers stands: the project, the locked layer whose password
 * is asked now, the opened project and the layers still to check. It is kept in the saved state,
 * so the prompt comes back after the screen is recreated.
 */
class State(
    val projectItem: ProjectItem,
    val layerItem: LayerItem,
    val openResult: OpenProjectTask.OpenResult,
    val layers: List<LayerItem>
) : Serializable {

    private companion object {
        /**
         * Fixed so a saved state still reads back; every field must be serializable for the save
         * to work.
         */
        private const val serialVersionUID = 1L
    }
}
