/*
 * Checks the rules under the library without any screen: which stored news entries
 * WhatsNewManager.getAll returns for the app's version and in which order, and which links
 * DeeplinkSubpath takes as geo deep links.
 */
package com.zenvozo.carrymap.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.DeeplinkSubpath;
import com.zenvozo.carrymap.base.core.manager.poster.WhatsNewManager;
import com.zenvozo.carrymap.base.core.manager.poster.model.Usages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the start and the library rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    private final android.app.Application app = Host.start();

    /**
     * Builds a single-entry news document; a null end leaves out endVersion, so news("x", "5.0",
     * null, "1") gives {"whatsNew":[{"id":"x","startVersion":"5.0","priority":"1"}]}.
     */
    private static String news(String id, String start, String end, String priority) {
        return "{\"whatsNew\":[{\"id\":\"" + id + "\",\"startVersion\":\"" + start + "\","
                + (end == null ? "" : "\"endVersion\":\"" + end + "\",")
                + "\"priority\":\"" + priority + "\"}]}";
    }

    @Test
    public void whatsNewFitsTheAppVersionAndShowsOnce() {
        // The app is 5.6.3.
        WhatsNewManager.storeWhatsNew("a", news("later", "5.7", null, "9"));
        WhatsNewManager.storeWhatsNew("b", news("ended", "5.0", "5.6.3", "9"));
        WhatsNewManager.storeWhatsNew("c", news("low", "5.6.3", null, "1"));
        WhatsNewManager.storeWhatsNew("d", news("high", "5", "5.6.4", "2"));

        // "later" starts above the app version and "ended" ends at it, so an end version is
        // exclusive; "low" starts exactly at it, so a start is inclusive; "high" has priority 2
        // and comes before "low" with 1.
        List<Usages> shown = WhatsNewManager.getAll();
        assertEquals(2, shown.size());
        assertEquals("high", shown.get(0).getWhatsNew().get(0).getId());
        assertEquals("low", shown.get(1).getWhatsNew().get(0).getId());
        // A second call returns nothing, so each entry is shown only once.
        assertTrue(WhatsNewManager.getAll().isEmpty());
    }

    @Test
    public void onlyExactGeoLinksUnderTheBaseAreDeepLinks() {
        String base = app.getString(R.string.deep_link_base);
        // A query after "geo" is allowed, but a trailing slash, another path or another host gives
        // null.
        assertEquals(DeeplinkSubpath.GEO, DeeplinkSubpath.Companion.create(Uri.parse(base + "geo")));
        assertNull(DeeplinkSubpath.Companion.create(Uri.parse(base + "geo/?x=1&y=2")));
        assertNull(DeeplinkSubpath.Companion.create(Uri.parse(base + "maps?x=1&y=2")));
        assertNull(DeeplinkSubpath.Companion.create(Uri.parse("http://example.org/geo?x=1&y=2")));
    }
}
