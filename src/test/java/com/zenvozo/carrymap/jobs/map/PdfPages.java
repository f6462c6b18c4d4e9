/*
 * Replaces PdfDocument's page handling in Robolectric tests. startPage builds the hidden Page
 * object over a Canvas on a bitmap of the page's size. finishPage records the page's info, and
 * writeTo emits a small PDF text built from those records alone.
 */
package com.zenvozo.carrymap.jobs.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of PdfDocument, whose writer is native code that Robolectric lacks: a page is drawn
 * on a bitmap of its size, and writeTo writes a PDF that lists the finished pages with their sizes
 * (what was drawn is not encoded).
 */
@Implements(PdfDocument.class)
public class PdfPages {

    /**
     * Page infos in finishing order; each becomes one page object in writeTo, and a started but
     * unfinished page is never written.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        // Page has no public constructor, so it is built by reflection from a Canvas and its
        // PageInfo.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        // What the app draws lands on this bitmap and is dropped afterwards.
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        return page.newInstance(new Canvas(bitmap), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Objects 1 and 2 are the catalog and the page tree, so page i gets number i + 3; two
            // pages give kids "3 0 R 4 0 R ".
            kids.append(i + 3).append(" 0 R ");
            objects.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pages.get(i).getPageWidth()).append(' ').append(pages.get(i).getPageHeight())
                    .append("] >> endobj\n");
        }
        // /Count is the number of finished pages, and each MediaBox is that page's width and
        // height; these are the parts ActionsMenuTest reads.
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n"
                + objects + "trailer << /Root 1 0 R >>\n%%EOF\n";
        out.write(pdf.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Does nothing; the recorded pages stay in the list.
     */
    @Implementation
    protected void close() {
    }
}
