/*
 * Handles navigation and side effects for the editable layers list panel through a weakly held
 * fragment of MainActivity. It closes the panel, opens layer properties or the GPKG explorer with
 * intents the caller can adjust, shows toasts, and adds a newly created layer to the project. Each
 * method returns silently if the fragment reference is unset or already collected. Adding a layer
 * registers it in the project first, then waits for its map layer to load. Only after that does it
 * redraw the map, save the project, turn off add-feature mode in full screen, and call completion.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.router

import android.content.Intent
import android.widget.Toast

import com.zenvozo.ade.R
import com.zenvozo.ade.core.dispose.DisposeHelper
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.explorer.GpkgActivity
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.LayerPropertiesActivity
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.listener.IProjectSaveListener
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment
import com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter.ITargetPresenter
import com.zenvozo.carrymap.controls.LayerLoader
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

import java.lang.ref.WeakReference

class EditableLayersListRouter: IEditableLayersListRouter {

    /**
     * Held weakly so the router does not keep the fragment alive. It must be set before any call,
     * or every method does nothing.
     */
    var fragment: WeakReference<Fragment<MainActivity>>? = null

    override fun editableLayersListRouterPresentBack() {
        (this.fragment?.get() ?: return).apply {
            // Removes this same fragment from the activity's fragment manager. The removal uses a
            // slide-out-right animation.
            castActivity.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.act_slide_in_right,
                    R.anim.act_slide_out_right)
                .remove(this)
                .commit()
        }
    }

    override fun editableLayersListRouterPresentSettings(
        layer: GPKGMapLayer,
        intentUpgrade: ((Intent) -> Unit)?
    ) {
        (this.fragment?.get() ?: return).apply {
            val intent = Intent(castActivity, LayerPropertiesActivity::class.java)
            // The caller's hook runs before the extras below are added. If it writes the same
            // keys, the caption and layer put afterwards replace its values.
            intentUpgrade?.invoke(intent)
            intent.apply {
                putExtra(
                    LayerPropertiesActivity.KEY_INTENT_CAPTION,
                    layer.name
                )
                putExtra(
                    LayerPropertiesActivity.KEY_INTENT_MAP_LAYER,
                    layer
                )
            }
            castActivity.startActivityForResult(
                intent,
                3,
                R.anim.act_slide_in_left,
                R.anim.act_slide_out_left
            )
        }
    }

    override fun editableLayersListRouterPresentAddFromData(
        geometryType: Geometry.Type,
        intentUpgrade: ((Intent) -> Unit)?
    ) {
        (this.fragment?.get() ?: return).apply {
            // The application-wide clipboard is set to null before the explorer intent is built.
            castActivity.castApplication.clipboard = null
            val intent = Intent(castActivity, GpkgActivity::class.java)
            intentUpgrade?.invoke(intent)
            intent.apply {
                // Sends the explorer into feature-drawing mode for the given geometry type.
                putExtra(
                    GpkgActivity.KEY_INTENT_IS_NEED_DRAW_FEATURE,
                    true
                )
                putExtra(
                    GpkgActivity.KEY_INTENT_GEOMETRY_TYPE,
                    geometryType
                )
            }
            startActivity(
                intent,
                R.anim.act_slide_in_left,
                R.anim.act_slide_out_left
            )
        }
    }

    override fun editableLayersListRouterPresentErrorMessage(message: String) {
        (this.fragment?.get() ?: return).apply {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun editableLayersListRouterPresentAddCreateNewResult(
        result: LegendLayerImpl,
        completion: () -> Unit
    ) {
        (this.fragment?.get()?.castActivity ?: return).apply {
            // The legend layer is added to the project before addLayer waits on its map layer.
            // This makes the project hold the layer before it is saved.
            addLegendLayerInProject(result)
            addLayer(result) {
                completion()
            }
        }
    }

    private fun addLayer(
        legendLayer: LegendLayerImpl,
        completion: () -> Unit
    ) {
        (this.fragment?.get()?.castActivity ?: return).apply {
            onAddLegendLayer(legendLayer)
            // Each call creates a new LayerLoader with its own DisposeHelper. If the legend layer
            // has no map layer, the method returns here, and neither the save nor completion runs.
            LayerLoader(DisposeHelper()).waitLoad(
                legendLayer.mapLayer ?: return
            ) { layer ->
                mapListener.mapView.invalidate(layer)
                // The save runs only inside the load callback, so the layer has finished loading
                // before the project is written.
                saveProject(
                    IProjectSaveListener.ProjectSavingState
                    .Creatable.AFTER_ADD_SOURSE()
                )
                (mapListener as? MapFragment)
                    ?.presenter
                    ?.targetPresenter
                    ?.let {
                        // Add-feature mode is cleared only in FULL_MODE. If mapListener is not a
                        // MapFragment, or it has no target presenter, this step is skipped.
                        if (it.getScreenMode() == ITargetPresenter.ScreenMode.FULL_MODE) {
                            (mapListener as? MapFragment)
                                ?.targetFeatureView
                                ?.setAddFeature(false)
                        }
                    }

                // Completion runs last, after the redraw, the save and the mode change.
                completion()
            }
        }
    }
}
