/*
 * Shows gallery sources as an ItemsFragment, logging an event when one of two named sources is
 * opened. refresh lets the base class redraw, then starts a LoadGalleryTask for the catalog unless
 * the list is already filled and no refresh is flagged, or a load is already running. When the
 * task finishes the base refresh runs again, after an error message is shown if one came back
 * while online. Whether the content area is bound to the task depends on whether a catalog is
 * already stored.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.task.bindable.TaskBindable;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.ResponseData;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.Scanner;
import com.zenvozo.carrymap.base.ui.screen.explorer.task.LoadGalleryTask;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.util.WebUtils;

@Layout(layoutName = "frg_explorer", optionsMenuName = "frg_explorer")
public class GalleryFragment extends ItemsFragment {

    private Task<Void, Void, ResponseData<Catalog>> loadGalleryTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void openDirectory(Source selectedSource, Scanner scanner) {
        // Names are compared in lower case, so "OpenStreetMap" matches; any other source logs
        // nothing.
        if (selectedSource.getName().toLowerCase().equals("openstreetmap"))
            logEvent("library_show_gallery_OSM");
        else if (selectedSource.getName().toLowerCase().equals("thematic maps"))
            logEvent("library_show_gallery_TM");
        super.openDirectory(selectedSource, scanner);
    }


    @Override
    public void refresh() {
        super.refresh();
        // E.g. with isNeedRefresh false and items in the adapter, no load starts.
        if (!isNeedRefresh && !getContentAdapter().isEmpty())
            return;
        if (loadGalleryTask != null && loadGalleryTask.isRunning())
            return;
        Task.cancel(loadGalleryTask);
        loadGalleryTask = new LoadGalleryTask(getContext(), getCastActivity().getCastApplication().getSessionId(), getDisposeHelper()) {
            @Override
            protected void onFinished(ResponseData<Catalog> responseData) {
                // The base refresh runs on both paths so the list is rebuilt from whatever catalog
                // is now available.
                super.onFinished(responseData);
                if (responseData == null) {
                    GalleryFragment.super.refresh();
                    return;
                }
                // Errors are shown only when online and the text is non-empty, so a failure while
                // offline stays silent.
                if (WebUtils.isOnline(GalleryFragment.this.getActivity()) && responseData.getError() != null && !responseData.getError().isEmpty())
                    GalleryFragment.this.showMessage(new Message(R.string.header_attention, responseData.getError()));
                GalleryFragment.super.refresh();
            }
        };
        // With no stored catalog the task is bound to the content area's task binder before
        // running; with one it runs without that binding.
        if (new CatalogManager(getContext()).readCatalog() == null) {
            ((TaskBindable) contentTaskBinder.getBindable()).bindTask(loadGalleryTask).execute();
        } else
            loadGalleryTask.execute();
    }
}
