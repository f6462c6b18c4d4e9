/*
 * Contract for saving the current project and stopping autosave, with a sealed set of states that
 * say why a save happens. `Creatable` states decide from the legend whether saving can go ahead.
 * `checkLayers` gathers the legend layers' source types and passes them to each subclass's
 * `check`.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener

import com.zenvozo.carrymap.base.core.manager.legend.model.LayersStorage

interface IProjectSaveListener {

    fun saveProject(state: ProjectSavingState)

    fun stopAutoSaving()

    sealed class ProjectSavingState {
        class BEFORE_SLEEP_SCREEN : ProjectSavingState()
        class BEFORE_OPEN_LIBRARY : ProjectSavingState()
        sealed class Creatable : ProjectSavingState() {
            class AFTER_ADD_SOURSE : Creatable() {
                /**
                 * Needs at least two typed layers, for example one layer gives false.
                 */
                override fun check(types: List<String>): Boolean = types.size >= 2
            }
            class GRAPHIC_NOTE_CREATION(val callback: (ProjectCreateResult) -> Unit) : Creatable() {
                /**
                 * Needs at least one typed layer.
                 */
                override fun check(types: List<String>): Boolean = types.isNotEmpty()
            }

            protected abstract fun check(types: List<String>): Boolean

            fun checkLayers(storage: LayersStorage): Boolean {
                val layerSources: MutableList<String> = mutableListOf()
                storage.legendLayers.forEach { layerImpl ->
                    layerImpl.source.type?.let {
                        layerSources.add(it)
                    }
                }

                return check(layerSources)
            }

        }
    }
}
