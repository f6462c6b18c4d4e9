/*
 * Drives the add-data screen through the library's online folder to a new base map service, then
 * checks that the service is listed. Each step reads the intent the previous screen started,
 * checks its target and builds that screen from it. The form's OK result is handed back by hand to
 * the base maps screen, whose place list must then show the service by its entered name.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.screen.explorer.AddActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.BaseMapActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The add-data library of the map screen: its online maps folder adds a service as a base map. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMapTest {

    /**
     * Pops the next intent the screen started, checks that it targets the given class, and builds
     * and sets up that class from it. The condition is never true, so settle is used only for its
     * limit of 300, a pause that lets the new screen's work run before it is returned.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Library.settle(() -> false, 300);
        return activity;
    }

    @Test
    public void onlineServiceIsAddedAndListed() throws Exception {
        Host.start();
        AddActivity add = Robolectric.buildActivity(AddActivity.class,
                new Intent(Host.start(), AddActivity.class)).setup().get();
        ExplorerFragment maps = Library.tab(add, 1);
        String online = Library.string(R.string.online_service_folder_name);
        // Waits up to 3000 for the online folder to appear in the second tab before tapping it.
        assertTrue(Library.settle(() -> Library.find(maps, online) != null, 3000));
        Library.tap(maps, online);

        ExplorerActivity services = next(add, ExplorerActivity.class);
        shadowOf(services).clickMenuItem(R.id.menu_btn_add_online_map);
        BaseMapActivity baseMaps = next(services, BaseMapActivity.class);
        baseMaps.findViewById(R.id.frg_place_fam_add_place).performClick();

        Intent started = shadowOf(baseMaps).getNextStartedActivity();
        // The screen the system starts for the intent, as the manifest declares it.
        assertEquals(ServiceActivity.class.getName(),
                baseMaps.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        // Built from the started intent, so any extras it carries reach the form.
        ActivityController<ServiceActivity> form = Robolectric.buildActivity(ServiceActivity.class, started).setup();
        ((EditText) form.get().findViewById(R.id.act_service_edt_name)).setText("Topo");
        ((EditText) form.get().findViewById(R.id.act_service_edt_url)).setText("https://maps.example.com/arcgis/rest/services");
        shadowOf(form.get()).clickMenuItem(R.id.menu_btn_done);
        // The alert text is the failure message, so a form that refuses its input shows why.
        assertTrue(String.valueOf(Library.alert()), form.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());

        // Robolectric keeps starts for result in their own queue and does not deliver results
        // between activities built apart, so the result is passed back here.
        shadowOf(baseMaps).receiveResult(shadowOf(baseMaps).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        ExplorerFragment places = baseMaps.getFragment();
        assertTrue(Library.names(places) + new com.zenvozo.carrymap.base.core.manager.explorer.AGSPlaceManager().getPlaces().size(),
                Library.settle(() -> Library.find(places, "Topo") != null, 3000));
    }
}
