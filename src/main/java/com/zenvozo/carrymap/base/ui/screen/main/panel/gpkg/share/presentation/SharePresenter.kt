/*
 * Drives the share flow for map packages. On view load it asks the interactor for share sources,
 * then either presents a single source at once or asks the view to choose among several. It then
 * runs the chosen source's load and reports the resulting file or an error to the view. The view
 * is held weakly and dropped by detachView, so a callback arriving after detachment updates
 * nothing. The source list is kept in State only until one source is presented.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.core.MapPackageException
import com.zenvozo.carrymap.base.core.model.Type
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareSource

import java.lang.ref.WeakReference

import kotlin.io.NoSuchFileException

class SharePresenter(val interactor: IShareInteractor) : ISharePresenter {
    private var view: WeakReference<IShareView>? = null
    private var state = State()

    class State {
        var sources: List<IShareSource>? = null
    }

    /**
     * Wraps one source in an interactor that completes synchronously with a one-item list, so
     * viewDidLoad takes the single-source branch and starts loading at once.
     */
    constructor(shareSource: IShareSource) : this(
        interactor = object : IShareInteractor {
            override fun loadSources(completion: (List<IShareSource>) -> Unit) {
                completion(listOf(shareSource))
            }
        }
    ) {
    }

    override fun viewDidLoad(view: IShareView) {
        this.view = WeakReference(view)

        interactor.loadSources { sources ->
            when {
                // An empty list leaves the view untouched: no progress, no choice and no message.
                sources.isEmpty() -> return@loadSources
                sources.size == 1 -> {
                    state.sources = sources
                    presentSource(sources[0])
                }
                else -> {
                    // The kept list lets onShareTypeSelected map the user's pick back to a source.
                    state.sources = sources
                    this.view?.get()?.showActions(sources.map { Type { it.shareSourceCaption } })
                }
            }
        }
    }

    override fun detachView() {
        view = null
    }

    override fun onShareTypeSelected(type: Type) {
        // Does nothing when no list is held, as after a source was already presented. The first
        // source whose caption equals type.name wins, and no match returns silently.
        state.sources?.let { sources ->
            val selectedSource =
                sources.firstOrNull { it.shareSourceCaption == type.name }
                    ?: return
            presentSource(selectedSource)
        }
    }

    private fun presentSource(source: IShareSource) {
        // Clearing the list first means any later selection is ignored, so one choice starts at
        // most one load.
        state.sources = null

        view?.get()?.setShareProgressVisible(
            IShareView.ProgressVisibility.VISIBLE(
                trackCancel = source.shareSourceTrackCancel,
                titleRID = source.shareSourceProgressTitleRID
            )
        )

        // If the view is gone when the result arrives, the progress dialog is not hidden and
        // nothing is reported.
        source.shareSourceLoad { result ->
            view?.get()?.let { view ->
                view.setShareProgressVisible(IShareView.ProgressVisibility.INVISIBLE)

                try {
                    val file = result.getOrThrow()
                    view.showShare(file)
                } catch (throwable: Exception) {
                    // Cancellation is silent. A missing file or a GeoPackage open or layer failure
                    // gets the file-specific message, and any other Exception gets the generic
                    // one.
                    if (throwable !is MapPackageException.CANCEL) {
                        when (throwable) {
                            is NoSuchFileException,
                            is MapPackageException.GPKG_FILE_NOT_OPEN,
                            is MapPackageException.GPKG_LAYER_NOT_FOUND -> {
                                view.showInfo(
                                    Message(
                                        com.zenvozo.carrymap.base.R.string.header_sorry,
                                        com.zenvozo.carrymap.base.R.string.mappackage_export_error_file
                                    )
                                )
                            }
                            else -> {
                                view.showInfo(
                                    Message(
                                        com.zenvozo.carrymap.base.R.string.header_sorry,
                                        com.zenvozo.carrymap.base.R.string.mappackage_export_error
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
