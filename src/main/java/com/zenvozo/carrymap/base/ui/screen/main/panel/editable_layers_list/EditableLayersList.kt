/*
 * Assembles the editable layers list screen from a fragment view, a presenter, an interactor and a
 * router. A caller sets the Builder fields and calls createView to get a fragment whose Accessory
 * holds those settings. It then passes that view and an Accessory to createViewHandler, which
 * links the parts through weak references and returns the presenter as the view's handler.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list

import android.content.Intent
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.entity.EditableLayersListEntity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.interactor.EditableLayersListInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.interactor.IEditableLayersListInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.presenter.EditableLayersListPresenter
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.presenter.IEditableLayersListViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.router.EditableLayersListRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.router.IEditableLayersListRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.view.EditableLayersListFragment
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.view.IEditableLayersListView
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.lang.ref.WeakReference

/**
 * Selects the list mode; DEFAULT applies unless TRACK is set on the Builder.
 */
enum class EditableLayersList {
    DEFAULT,
    TRACK;

    /**
     * Per-screen settings held by the fragment; whichever Accessory is given to createViewHandler
     * is the one the presenter works from.
     */
    class Accessory {
        /**
         * Held weakly so this screen does not keep its listener reachable, and left null when
         * createView gets no output.
         */
        var output: WeakReference<IOutput>? = null
        var currentLayer: GPKGMapLayer? = null
        var intentUpgrade: ((Intent) -> Unit)? = null
        var type: EditableLayersList = DEFAULT
        var geometryType: Geometry.Type = Geometry.Type.POINT
        val uiData = EditableLayersListEntity.UIData()
    }

    interface IOutput {
        fun editableLayersListOutputDidDismiss()
        fun editableLayersListOutputLayerDidSelect(layer: GPKGMapLayer?)
    }

    class Builder {
        var currentLayer: GPKGMapLayer? = null
        var intentUpgrade: ((Intent) -> Unit)? = null
        var type: EditableLayersList = DEFAULT
        var geometryType: Geometry.Type = Geometry.Type.POINT

        /**
         * Each call builds a new fragment and copies the Builder's current fields into it, so
         * later changes to the Builder do not reach views already created.
         */
        fun createView(output: IOutput?): IEditableLayersListView {
            val view = EditableLayersListFragment()
            if (output != null) view.accessory.output = WeakReference(output)
            view.accessory.intentUpgrade = intentUpgrade
            view.accessory.geometryType = geometryType
            view.accessory.currentLayer = currentLayer
            view.accessory.type = type
            return view
        }

        fun createViewHandler(
            app: Application,
            view: IEditableLayersListView,
            accessory: Accessory
        ): IEditableLayersListViewHandler {
            val presenter = EditableLayersListPresenter(accessory)
            val interactor = EditableLayersListInteractor(app)
            val router = EditableLayersListRouter()
            // The interactor reads legend layers from the fragment's activity, held weakly like
            // the router's fragment and the presenter's view, so these links read as null once
            // their targets are collected.
            interactor.legendLayersRepository =
                WeakReference(view.editableLayersListFragment.castActivity)
            router.fragment = WeakReference(view.editableLayersListFragment)
            presenter.interactor = interactor
            presenter.router = router
            presenter.view = WeakReference(view)
            return presenter
        }
    }
}
