package com.zenvozo.carrymap.sdk.view.identify;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.Layer;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;

/**
 * Shows the information page of a feature of a map file, as the map's author designed it. The
 * engine makes the page: its identify handler answers on a small HTTP server of its own that only
 * this device can reach, and the view loads the page from there.
 */
public class IdentifyView extends WebView {

    private static final String IDENTIFY_PATH = "/identify";

    /**
     * Native handles, 0 when there is none. Port 0 means not listening.
     */
    private long server;
    private long handler;
    private int port;

    public IdentifyView(Context context) {
        super(context);
    }

    public IdentifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IdentifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the page of the feature; without a feature the view is emptied.
     */
    public void showInfo(DetectRow row) {
        // The view shows itself even when it is only emptied.
        setVisibility(VISIBLE);
        if (row == null) {
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            return;
        }
        if (startServer()) {
            ILayer layer = row.getLayer();
            Geometry geometry = row.getGeometry();
            // 0 is passed for a layer that isn't a Layer or a missing geometry. The row is set on
            // the handler before the page loads, so the server answers for this feature.
            Native.IdentifyHandlerSetIdentifyRow(handler, layer instanceof Layer ? ((Layer) layer).getHandle() : 0,
                    row.getOid(), 0, geometry == null ? 0 : geometry.getHandle());
            loadUrl("http://localhost:" + port + IDENTIFY_PATH + "?oid=" + row.getOid());
        } else {
            // Without the engine's server only the feature's caption can be shown.
            String caption = row.getCaption();
            // The caption is HTML-encoded, so any markup in it shows as text.
            loadDataWithBaseURL(null, "<html><body><p>" + TextUtils.htmlEncode(caption == null ? "" : caption)
                    + "</p></body></html>", "text/html", "utf-8", null);
        }
    }

    /**
     * @return true when the engine's server listens.
     */
    private boolean startServer() {
        // Once listening, the server is reused for every later feature.
        if (port > 0) {
            return true;
        }
        // A server that exists but reported port 0 is asked for its port again; it is not
        // recreated.
        if (server == 0) {
            server = Native.HttpServerCreate();
            handler = Native.IdentifyHandlerCreate();
            if (server == 0 || handler == 0) {
                // Releases whichever of the two objects was created.
                stopServer();
                return false;
            }
            // Handlers are registered before listening, so no request arrives without them.
            Native.IdentifyHandlerRegisterHandlers(handler, server);
            // Port 0 lets the system choose a free port; local only.
            Native.HttpServerListen(server, 0, true);
        }
        port = Native.HttpServerGetPort(server);
        return port > 0;
    }

    private void stopServer() {
        if (server != 0) {
            Native.HttpServerClose(server);
            // Closed before it is released.
            Native.ObjectRelease(server);
            server = 0;
        }
        if (handler != 0) {
            Native.ObjectRelease(handler);
            handler = 0;
        }
        port = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The next showInfo after reattaching creates a new server and port.
        stopServer();
        super.onDetachedFromWindow();
    }
}
