package com.zenvozo.carrymap.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.legend.LegendFragment;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.base.ui.screen.settings.basic.BasicFragment;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.jobs.map.MapScreen;
import com.zenvozo.carrymap.jobs.track.GpxEngine;
import com.zenvozo.carrymap.jobs.track.TrackEngine;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The brand's author setting: edited in the settings screen, written into shared file names. */
@RunWith(RobolectricTestRunner.class)
public class AuthorJobsTest {

    /** FileProvider keeps the folders of the first test's app that shared a file; each test has its own. */
    @Before
    @After
    public void forgetSharedFolders() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    @Config(shadows = NativeRecorder.class)
    public void authorIsEditedInSettingsAndOnlyAValidOneIsStored() {
        NativeRecorder.reset(0, "ID");
        OpenActivity library = Drawer.library();
        SettingsActivity screen = Drawer.start(SettingsActivity.class, Drawer.pick(library, R.id.act_library_settings));
        BasicFragment page = (BasicFragment) screen.getSupportFragmentManager().findFragmentById(R.id.act_settings_frm_content);
        Preference section = page.findPreference(screen.getString(R.string.settings_section_author_key));
        Preference author = page.findPreference(screen.getString(R.string.settings_author_key));
        assertTrue(section.isVisible() && author.isVisible());
        assertEquals(screen.getString(R.string.settings_section_author_title), section.getTitle());

        author.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.getInputEditText();
        View save = dialog.getActionButton(DialogAction.POSITIVE);
        input.setText("Ann/Lee");
        assertFalse(save.isEnabled());
        assertEquals(screen.getString(R.string.msg_failed_name_author), String.valueOf(input.getError()));
        assertEquals("", new SettingsManager(screen).getAuthor());

        input.setText("Ann");
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", new SettingsManager(screen).getAuthor());
        assertEquals("Ann", author.getTitle());
    }

    @Test
    @Config(shadows = GpxEngine.class)
    public void layerSharedFromTheLegendCarriesTheAuthorInItsFileName() throws Exception {
        EngineShadow.reset();
        TrackEngine.reset();
        GpxEngine.written.clear();
        Geometry track = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
        track.addPoint(37.0, 55.0);
        track.addPoint(37.5, 55.25);
        long layer = EngineShadow.featureClass("Hike", "FID", 8, "SHAPE", 9, "Name", 6);
        EngineShadow.rows(layer, new Object[]{1L, track.getHandle(), "Morning hike"});
        OpenActivity library = MapScreen.library();
        new SettingsManager(library).setAuthor("Ann");
        Intent intent = MapScreen.openFromLibrary(library, MapScreen.gpkgLayer(library, "Hike"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.surfaces(main.getWindow().getDecorView());
        EngineShadow.until(() -> main.presenter.getLegendLayers().stream().allMatch(l -> l.getMapLayer().isLoad()));

        LegendFragment legend = (LegendFragment) main.getSupportFragmentManager().findFragmentByTag(LegendFragment.class.getName());
        ListView rows = legend.getView().findViewById(R.id.frg_legend_lst_layers);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.lst_legend_btn_action).performClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (main.getString(R.string.action_share).equals(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        EngineShadow.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog formats = (MaterialDialog) ShadowDialog.getLatestDialog();
        int gpx = Arrays.asList(formats.getItems().stream().map(String::valueOf).toArray()).indexOf("GPX");
        RecyclerView list = formats.getRecyclerView();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(gpx).itemView.performClick();
        EngineShadow.until(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertTrue(GpxEngine.written.get(0), GpxEngine.written.get(0).matches("create .*_Ann\\.gpx by .*"));
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
