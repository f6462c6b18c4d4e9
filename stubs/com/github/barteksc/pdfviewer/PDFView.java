/*
 * Stand-in for PDFView of the android-pdf-viewer library (com.github.barteksc), which no package
 * registry serves. It holds only the members the app calls and renders the pages itself with
 * android.graphics.pdf.PdfRenderer: each page becomes a bitmap as wide as the view, laid out one
 * below the other (or side by side when swiping horizontally) in a scrolling container.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends FrameLayout {

    /** Told the number of pages once the document is open and its pages are shown. */
    public interface OnLoadCompleteListener {
        void loadComplete(int nbPages);
    }

    private interface Source {
        ParcelFileDescriptor open() throws IOException;
    }

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(final File file) {
        return new Configurator(() -> ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** PdfRenderer needs a seekable file, so the asset is copied to the cache first. */
    public Configurator fromAsset(final String assetName) {
        return new Configurator(() -> {
            File file = new File(new File(getContext().getCacheDir(), "pdf"), assetName);
            file.getParentFile().mkdirs();
            try (InputStream in = getContext().getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        });
    }

    /** Renders the pages again at the view's current width. */
    public void fitToWidth() {
        if (renderer == null || pages == null) {
            return;
        }
        pages.removeAllViews();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < renderer.getPageCount(); i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ImageView view = new ImageView(getContext());
            view.setImageBitmap(bitmap);
            pages.addView(view, new LinearLayout.LayoutParams(width, height));
        }
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    private void load(Configurator configurator) throws IOException {
        recycle();
        removeAllViews();
        descriptor = configurator.source.open();
        renderer = new PdfRenderer(descriptor);
        pages = new LinearLayout(getContext());
        FrameLayout scroll;
        if (configurator.swipeHorizontal) {
            pages.setOrientation(LinearLayout.HORIZONTAL);
            scroll = new HorizontalScrollView(getContext());
        } else {
            pages.setOrientation(LinearLayout.VERTICAL);
            scroll = new ScrollView(getContext());
        }
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fitToWidth();
        if (configurator.onLoad != null) {
            configurator.onLoad.loadComplete(renderer.getPageCount());
        }
    }

    private void recycle() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException ignored) {
            // The document is closed either way
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** The document to show and how; load() opens and shows it. */
    public class Configurator {
        private final Source source;
        private boolean swipeHorizontal;
        private OnLoadCompleteListener onLoad;

        private Configurator(Source source) {
            this.source = source;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        /**
         * This opens and renders on the calling thread and passes open failures to the caller. The
         * library instead decodes on a background task, and its load() declares no IOException.
         */
        public void load() throws IOException {
            PDFView.this.load(this);
        }
    }
}
