package com.zenvozo.carrymap.jobs.info;

import static com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager.CoordinateType.DD;
import static com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager.CoordinateType.DMS;
import static com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager.CoordinateType.METERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.DeeplinkData;
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits;
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.TargetState;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data.SystemCoordinatesRepository;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.ContentFeatureModel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.MapUtils;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData;
import com.zenvozo.carrymap.base.ui.screen.main.panel.pager.PanelPresenter;
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter.ShareCoordinatesPresenter;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules under the info panel's coordinates bar, its sharing and the target bar. */
@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest {

    /**
     * x is longitude 37.61 and y is latitude 55.75.
     */
    private final GeoPoint point = new GeoPoint(37.61, 55.75, SpatialReference.wgs84());

    @Test
    public void coordinatesBarFormatsCyclesAndFallsBack() {
        Context context = Host.start();
        // The settings' main system (WGS 84 by default) names the metres format.
        SystemCoordinateData main = new SystemCoordinatesRepository(context).getSystemCoordinate();
        // The metres text keeps x before y and puts the system's name in front.
        assertEquals("WGS 84: 37.61, 55.75", MapUtils.getCoordinates(point, METERS, main));
        SystemCoordinateData system = new SystemCoordinateData(0, "");
        // Latitude comes first. 55.75° = 55°45'0.0"; 37.61° = 37° plus 36.6', which is
        // 37°36'36.0".
        String dms = "55°45'0.0\" N 37°36'36.0\" E";
        assertEquals(dms, MapUtils.getCoordinates(point, DMS, system));
        // Decimal degrees also put latitude first, with six decimals.
        assertEquals("55.750000, 37.610000", MapUtils.getCoordinates(point, DD, system));
        // Without a main system there is no metres text.
        assertEquals("", MapUtils.getCoordinates(point, METERS, system));
        // Metres join the cycle only when a named system is chosen.
        assertEquals(DMS, DD.next(false));
        assertEquals(METERS, DD.next(true));
        assertEquals(DMS, METERS.next(true));

        // The panel opens in metres, finds no main system, falls back to DMS and keeps that.
        CoordinateTypeManager.INSTANCE.setCoordinateType(METERS);
        ContentFeatureModel model = new ContentFeatureModel(null, point, false, true);
        // Metres have no text without a main system, so the first text comes in DMS and the stored
        // type switches to it.
        assertEquals(dms, model.getInitialCoordinates(system, 0));
        assertEquals(DMS, CoordinateTypeManager.INSTANCE.getCoordinateType());
        // A tap on the bar moves on to decimal degrees.
        assertEquals("55.750000, 37.610000", model.getCoordinates(system));
        assertEquals(DD, CoordinateTypeManager.INSTANCE.getCoordinateType());
        // Without a point there is nothing to format: the result is null, not an empty string.
        assertNull(new ContentFeatureModel(null, null, false, true).getCoordinates(system));
    }

    @Test
    public void sharedCoordinatesLinkAndCopy() {
        Context context = Host.start();
        // The link the share dialog sends: the brand's deep link base, "geo", x then y.
        assertEquals("http://localhost/carrymap/geo?x=37.610000&y=55.750000",
                new DeeplinkData.GEO(point, null).toUrl().toString());
        // Copying puts the trimmed bar text on the clipboard.
        new ShareCoordinatesPresenter().copyCoordinates("  55.750000, 37.610000 ", context);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the leading and trailing blanks go; the comma and the inner space stay.
        assertEquals("55.750000, 37.610000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A long press on the nothing-found panel copies latitude first, in the main system.
        String[] copied = new PanelPresenter(null).setCoordinates(point, 0);
        // Index 0 holds latitude and index 1 holds longitude.
        assertEquals("55.750000", copied[0]);
        assertEquals("37.610000", copied[1]);
        // No point gives no array.
        assertNull(new PanelPresenter(null).setCoordinates(null, 0));
    }

    @Test
    @Config(shadows = EngineLength.class)
    public void targetBarLengthInSettingsUnits() {
        Host.start();
        Geometry line = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
        // EngineLength returns this for any geometry, and its converter divides by 1000.
        EngineLength.metres = 1234;
        // Under 100 km the kilometres keep one decimal.
        assertEquals("1.2 km", TargetState.Companion.getString(line, MeasureUnits.METERS));
        EngineLength.metres = 150000;
        // 150000 m becomes 150 km, shown without decimals.
        assertEquals("150 km", TargetState.Companion.getString(line, MeasureUnits.METERS));
        EngineLength.metres = 500;
        // 500 m stays in metres.
        assertEquals("500 m", TargetState.Companion.getString(line, MeasureUnits.METERS));
        // A null geometry reads as zero metres.
        assertEquals("0 m", TargetState.Companion.getString(null, MeasureUnits.METERS));
    }
}
