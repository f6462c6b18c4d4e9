/*
 * Checks how CMFile turns the engine's protection flags, validity dates and authorize answer into
 * an open state and a refusal reason. The nested shadow replaces those Native calls with static
 * fields that each test sets before building a CMFile. The @Before step resets them to an
 * unprotected package that is valid from a day ago to a day ahead, so each test changes only what
 * it checks. The tests then pin down which reason CMFile reports when several refusals apply at
 * once.
 */
package com.zenvozo.carrymap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvozo.carrymap.sdk.cmf.AccessException.Reason;
import com.zenvozo.carrymap.sdk.cmf.CMFile;
import com.zenvozo.carrymap.sdk.geodatabase.row.metadata.ProtectionOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.GregorianCalendar;

/** CMFile's access rules over the engine's answers about a package's protection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CMFileTest.ShadowCatalog.class)
public class CMFileTest {

    /**
     * One day in milliseconds, 86,400,000; the leading L keeps the arithmetic in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A package as the engine describes it: its protection and its answer to authorize. */
    @Implements(Native.class)
    public static class ShadowCatalog {
        /**
         * Static so the tests can set the values that the engine calls read back.
         */
        static int flags;
        static long from;
        static long to;
        static int authorize;

        @Implementation
        public static long MapCatalogOpen(String path) {
            // Handle 1 for a ".cmf" path and 0 for anything else, so "map.cmf" and "map.txt" get
            // different answers.
            return path.endsWith(".cmf") ? 1 : 0;
        }

        @Implementation
        public static int MapCatalogGetProtectionFlags(long handle) {
            return flags;
        }

        @Implementation
        public static Object MapCatalogGetFromDate(long handle) {
            // A new calendar is built on every call, so tests can move the dates just by changing
            // the millisecond fields.
            return calendar(from);
        }

        @Implementation
        public static Object MapCatalogGetToDate(long handle) {
            return calendar(to);
        }

        @Implementation
        public static int MapCatalogAuthorize(long handle, String deviceId, String key) {
            // The device id and key are ignored, so every authorize call in a test returns the
            // code the test set.
            return authorize;
        }

        private static GregorianCalendar calendar(long millis) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(millis);
            return calendar;
        }
    }

    @Before
    public void unprotected() {
        ShadowCatalog.flags = 0;
        // The window runs from yesterday to tomorrow, so the dates refuse nothing unless a test
        // moves them.
        ShadowCatalog.from = System.currentTimeMillis() - DAY;
        ShadowCatalog.to = System.currentTimeMillis() + DAY;
        // Left at 0 in the password test below, where unlocking succeeds.
        ShadowCatalog.authorize = 0;
    }

    @Test
    public void unprotectedPackageOpensFully() throws Exception {
        CMFile file = new CMFile(new File("map.cmf"), "device");
        assertEquals(CMFile.OpenState.FULL_ACCESS, file.getOpenState());
        assertNull(file.getReason());
        assertTrue(CMFile.isValidCmf(new File("map.cmf")));
        assertFalse(CMFile.isValidCmf(new File("map.txt")));
    }

    @Test
    public void expiredPackageIsLimitedAndExpiryOutranksPassword() throws Exception {
        ShadowCatalog.flags = ProtectionOptions.EXPIRE_DATE | ProtectionOptions.PASSWORD;
        // Ending a day ago makes the expiry refusal apply together with the password refusal.
        ShadowCatalog.to = System.currentTimeMillis() - DAY;
        ShadowCatalog.authorize = 2; // invalid password
        CMFile file = new CMFile(new File("map.cmf"), "device", "wrong");
        assertEquals(CMFile.OpenState.LIMITED_ACCESS, file.getOpenState());
        assertEquals(Reason.EXPIRED_DATE, file.getReason());
        assertTrue(file.isDenyAccessByPassword());
    }

    @Test
    public void startDateOutranksEveryOtherRefusal() throws Exception {
        ShadowCatalog.flags = ProtectionOptions.START_DATE | ProtectionOptions.EXPIRE_DATE
                | ProtectionOptions.DEVICE_ID;
        // Starting tomorrow and ending yesterday makes both date refusals apply, along with the
        // device refusal (code 4).
        ShadowCatalog.from = System.currentTimeMillis() + DAY;
        ShadowCatalog.to = System.currentTimeMillis() - DAY;
        ShadowCatalog.authorize = 4; // device not allowed
        CMFile file = new CMFile(new File("map.cmf"), "device");
        assertEquals(Reason.START_DATE, file.getReason());
        assertTrue(file.isDenyAccessByExpireDate());
        assertTrue(file.isDenyAccessByDeviceId());
    }

    @Test
    public void passwordPackageNeedsItsPasswordAndLocksAgain() throws Exception {
        ShadowCatalog.flags = ProtectionOptions.PASSWORD;
        CMFile file = new CMFile(new File("map.cmf"), "device");
        assertEquals(Reason.INVALID_PASSWORD, file.getReason());
        // This succeeds with any text, because the shadow ignores the key and still returns 0.
        assertTrue(file.unlock("secret"));
        assertEquals(CMFile.OpenState.FULL_ACCESS, file.getOpenState());
        assertTrue(file.lock());
        assertEquals(CMFile.OpenState.LIMITED_ACCESS, file.getOpenState());
    }

    @Test
    public void deviceBoundPackageRefusesAMissingDevice() throws Exception {
        ShadowCatalog.flags = ProtectionOptions.DEVICE_ID;
        // The device-bound flag with a null device id must give INVALID_DEVICE_ID.
        CMFile file = new CMFile(new File("map.cmf"), null);
        assertEquals(Reason.INVALID_DEVICE_ID, file.getReason());
    }
}
