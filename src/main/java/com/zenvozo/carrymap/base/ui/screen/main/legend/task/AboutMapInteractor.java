/*
 * Decides off the main thread whether an about-map button should be visible, and reports the
 * answer through a Callback on the main thread. execute posts work to the background thread, reads
 * the legend layers from the repository and passes them to isShowAboutMapButton, then posts either
 * onShowButton or onHideButton to the main thread. The button shows only when exactly one non-base
 * CMMapLayer layer exists and its source builds an InfoItem whose loaded info is non-null and not
 * empty.
 */
package com.zenvozo.carrymap.base.ui.screen.main.legend.task;

import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.main.repo.ILegendLayersRepository;
import com.zenvozo.carrymap.controls.core.explorer2.item.Info;
import com.zenvozo.carrymap.controls.core.explorer2.item.InfoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer;
import com.zenvozo.threading.IBackgroundThread;
import com.zenvozo.threading.IMainThread;

import java.util.List;

public class AboutMapInteractor {
    private ILegendLayersRepository legendLayersRepository;
    private IBackgroundThread backgroundThread;
    private IMainThread mainThread;
    private Callback callback;

    public AboutMapInteractor(IMainThread mainThread, IBackgroundThread backgroundThread,
            ILegendLayersRepository repository, Callback callback) {
        this.mainThread = mainThread;
        this.backgroundThread = backgroundThread;
        this.legendLayersRepository = repository;
        this.callback = callback;
    }

    public void execute() {
        backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (isShowAboutMapButton(legendLayersRepository.getLegendLayers())) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShowButton();
                        }
                    });
                } else {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onHideButton();
                        }
                    });
                }
            }
        });
    }

    private boolean isShowAboutMapButton(List<LegendLayerImpl> legendLayers) {
        Source source = null;
        int count = 0;
        for (LegendLayerImpl legendLayer : legendLayers) {
            if (legendLayer.getMapLayer() instanceof CMMapLayer && !legendLayer.isBaseLayer()) {
                source = legendLayer.getSource();
                count++;
            }
        }
        // Zero matches and more than one match both hide the button: two non-base CMMapLayer
        // layers give count 2 and return false. Past this check, source is never null.
        if (count != 1) {
            return false;
        }
        Info info = null;
        Item item = Factories.global().build(source);
        if (item instanceof InfoItem) {
            try {
                // Any exception from loadInfo is swallowed and leaves info null, which hides the
                // button instead of ending the background task.
                info = ((InfoItem)item).loadInfo();
            } catch (Exception e) {

            }
        }
        return info != null && !info.isEmpty();
    }

    public static interface Callback {
        void onShowButton();
        void onHideButton();
    }
}
