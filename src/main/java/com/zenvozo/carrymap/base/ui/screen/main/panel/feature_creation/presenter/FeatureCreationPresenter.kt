/*
 * Presenter for the feature creation panel. It turns view events (load, layer tap, cancel, save)
 * and geometry edits into router calls, view reloads and DENotification messages. It shares state
 * through accessory.uiData (the store row and a weak reference to the info panel), the drawing
 * type saved at load, and a weak reference to the coordinates input view. Opening the layer list
 * disables user interaction on the view, and only editableLayersListOutputDidDismiss turns it back
 * on. Choosing a layer replaces the row's editable layer, reloads the panel and announces
 * LAYER_DID_CHANGE.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.presenter

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.EditableLayersList
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.router.IFeatureCreationRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.FeatureCreationCoordinatesInput
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.IFeatureCreationView
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.FeatureInfoPresenter
import com.zenvozo.carrymap.base.ui.screen.search.ISearchView
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

import java.lang.ref.WeakReference

internal class FeatureCreationPresenter(private val accessory: FeatureCreation.Accessory) :

    FeatureInfoPresenter<IFeatureCreationRouter,
            FeatureCreation.Accessory,
            IFeatureCreationView>(),

    IFeatureCreationViewHandler,

    EditableLayersList.IOutput{


        // Coordinator Interface

        override fun getAccessory(): FeatureCreation.Accessory = accessory
        /**
         * This stays null until featureCreationViewDidLoad presents the coordinates input. Every
         * use goes through get(), so calls are skipped without error if the view is missing or has
         * been collected.
         */
        private var wInputCoordsView: WeakReference<ISearchView<MainActivity>>? = null
        /**
         * Defaults to STRAIGHT_LINE until featureCreationViewDidLoad replaces it. It is read again
         * when the layer list is opened from a layer tap.
         */
        private var drawingType: FeatureCreation.DrawingType = FeatureCreation.DrawingType.STRAIGHT_LINE



        /**
         * Does nothing when the coordinates input was never presented or is gone.
         */
        private fun refreshCoordsInput(value: GeoPoint) {

            wInputCoordsView?.get()?.searchViewApplyGeoPoint(value)

        }



        // Internal DEI Interface

        override fun featureInfoInputOnGeometryChanged(geometry: Geometry, lastAddedPoint: GeoPoint?) {

            // Focus is cleared and the keyboard is hidden before the view reloads with the changed
            // geometry.
            clearFocus()

            getAccessory().getFeatureInfoAccessoryActivity()?.keyboardUtils?.hide()

            // When no point was added, the coordinates field keeps its previous value.
            if (lastAddedPoint != null) {

                wInputCoordsView?.get()?.searchViewApplyGeoPoint(lastAddedPoint)

            }


            getView().let { weakRef ->

                weakRef?.get()?.featureInfoViewReload()

            }

        }

        /**
         * Unlike featureInfoInputOnGeometryChanged, this leaves focus and the keyboard as they
         * are.
         */
        override fun featureInfoInputOnNewPointAdded(geoPoint: GeoPoint, geometry: Geometry?) {

            refreshCoordsInput(
                value = geoPoint
            )

            getView().let { weakRef ->

                weakRef?.get()?.featureInfoViewReload()

            }

        }



        // EditableLayerList.IOutput

        override fun editableLayersListOutputLayerDidSelect(layer: GPKGMapLayer?) {

            // A null selection is ignored. The current layer stays, and interaction stays disabled
            // until the list is dismissed.
            if ( layer == null ) return

            // Set editable layer

            getAccessory().uiData.storeRow?.editableLayer = layer

            // Reload and notify about the layer change

            reload()

            // The notification is sent only after reload(), so listeners see the panel already
            // rebuilt for the new layer.
            DENotification.LAYER_DID_CHANGE().send(
                from = getAccessory()
                    .uiData
                    .infoPanel
                    ?.get()
                    ?.castActivity
            )

        }

        /**
         * Undoes the interaction lock set when the layer list is opened from load or from a layer
         * tap.
         */
        override fun editableLayersListOutputDidDismiss() {

            getView().let {

                it?.get()?.featureCreationViewSetUserInteractionEnabled(true)

            }

        }


        



        // IFeatureCreationViewHandler Interface

        override fun featureCreationViewDidLoad(state: FeatureCreation.UIState, drawingType: FeatureCreation.DrawingType) {

            // Saved first so that a later featureCreationViewLayerDidTap builds its InitData with
            // the same method.
            this.drawingType = drawingType

            val infoData = getAccessory().uiData

            val storeRow = infoData.storeRow

            when (state) {

                /**
                 * User should select layer from list
                 * to continue
                 */

                FeatureCreation.UIState.LAYER_SELECT -> {

                    // In LAYER_SELECT state, a missing row or activity returns from the whole
                    // method. That skips reload() and the coordinates input setup.
                    if ( storeRow == null ) {


                        return;

                    }

                    val activity = infoData.infoPanel?.get()?.castActivity

                    if (activity == null) {

                        return

                    }

                    val initData = FeatureCreation.InitData(
                        storeRow = storeRow,
                        state = FeatureCreation.UIState.LAYER_SELECT,
                        method = drawingType
                    )

                    // Router

                    getRouter()?.featureCreationRouterPresentLayersList(activity, storeRow, initData, this,false)

                    // Interaction stays off while the layer list is shown (presented with false as
                    // its last argument here).
                    getView().let {

                        it?.get()?.featureCreationViewSetUserInteractionEnabled(false)

                    }

                }

                else -> {}

            }




            // Runs for every state, except LAYER_SELECT when it returned early above.
            reload()

            // The coordinates input is presented only when the panel, its activity and the view's
            // frame layout all exist. The return@let leaves only the lambda, so wInputCoordsView
            // then keeps its earlier value.
            val panel = infoData.infoPanel?.get() ?: return


            (panel.castActivity ?: return).let{ activity ->

            getView().let {view ->

                val containerView = view?.get()?.featureCreationViewFrameLayout ?: return@let

                    // If there is no router, this stores a WeakReference to null, which later uses
                    // treat the same as no view.
                    wInputCoordsView = WeakReference(
                        getRouter()?.featureCreationRouterPresentCoordinatesInput(activity, containerView,
                        object:FeatureCreationCoordinatesInput.IOutput {

                            override fun coordinatesInputDidParsePoint(point: GeoPoint) {

                                // Typing coordinates is logged, and the parsed point is passed on
                                // as POINT_BY_XY_DID_SELECT.
                                panel.logEvent("identify_feature_create_by_coord")

                                DENotification.POINT_BY_XY_DID_SELECT( value = point ).send(from = activity)
                            }

                            override fun coordinatedInputDidSetPointByGps() {

                                // The GPS path logs its own event and leaves placing the point to
                                // the panel's onAddPushpin.
                                panel.logEvent("identify_feature_add_location_coord")

                                panel.onAddPushpin()

                            }

                            override fun coordinatedInputDidLoad() {
                               // Pre-fills the field with the last point of the row's initial
                               // geometry. For points [A, B, C] it applies C, at index size - 1 =
                               // 2. A missing or empty geometry leaves the field untouched.
                               getAccessory()
                                   .uiData
                                   .storeRow
                                   ?.initialGeometry
                                   ?.points
                                   .let {

                                       if ( ( it?.isNotEmpty() ) == true ) {

                                           wInputCoordsView?.get()?.searchViewApplyGeoPoint( point = it[it.size - 1] )

                                       }
                                   }
                            }


                        }
                            )
                    )

                }

            }

        }

        /**
         * Needs both a host activity and a store row. Without either, nothing changes.
         */
        override fun featureCreationViewLayerDidTap() {


            // Get host activity for presenting

            val activity = getAccessory()
                .uiData
                .infoPanel
                ?.get()
                ?.castActivity ?: return



            // Get access to storeRow

            val storeRow = getAccessory()
                .uiData
                .storeRow ?: return

            // Focus is cleared and the view reloaded before the keyboard hides. The layer list is
            // then opened with true as its last argument, unlike the call made at load.
            clearFocus()
            reload()

            activity.keyboardUtils.hide()

            // Build data

            val initData = FeatureCreation.InitData(
                storeRow = storeRow,
                state = FeatureCreation.UIState.LAYER_SELECT,
                method = drawingType
            )


            // Router

            getRouter()?.featureCreationRouterPresentLayersList(activity, storeRow, initData, this,true)

            getView()

                .let {

                    it?.get()?.featureCreationViewSetUserInteractionEnabled(false)

                }

        }

        /**
         * Returns without asking anything if the activity or row is missing.
         */
        override fun featureCreationViewCancelDidTap() {

            val activity = getAccessory()
                .uiData
                .infoPanel
                ?.get()
                ?.castActivity ?: return



            // Get access to storeRow

            val storeRow = getAccessory()
                .uiData
                .storeRow ?: return


            // The row is disposed before the cancel question appears, whatever the answer. The
            // question is told whether there was no row to dispose.
            val row = storeRow.row
            row?.dispose()

            getRouter()
                ?.featureInfoRouterPresentCancelQuestion(activity, row == null) { homePressed ->

                    if ( homePressed ) {


                        // Only when homePressed is true is the main activity's panel shrunk to the
                        // callout header height and the card hidden. Otherwise nothing more
                        // happens.
                        getAccessory().uiData.infoPanel

                            ?.get()?.let { panel ->

                                //  Adjust panel height

                                (panel.activity as? MainActivity)
                                    ?.setPanelHeight(
                                        ADE.getDimensionPixelSize(
                                            R.dimen.callout_header_height
                                        )
                                    )



                                // Hide panel

                                panel.hideCard()

                            }

                    }

            }

        }

        /**
         * Saving here only sends ACTION_STOP_DRAW with the row. Without a row or host activity,
         * nothing is sent.
         */
        override fun featureCreationViewSaveDidTap() {

            // Get access to storeRow

            val storeRow = getAccessory()
                .uiData
                .storeRow
                ?: return

            getAccessory()
                .uiData
                .infoPanel
                ?.get()
                ?.castActivity
                ?.let {

                    DENotification.ACTION_STOP_DRAW(
                        value = storeRow
                    ).send(from = it)

                }

        }

    }
