package com.zenvozo.carrymap.jobs.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.LineMenuFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.TrackFragment;
import com.zenvozo.carrymap.base.ui.screen.main.map.line_menu.TrackItem;
import com.zenvozo.carrymap.base.ui.screen.track_journal.view.TrackJournalActivity;
import com.zenvozo.carrymap.base.ui.screen.track_journal.util.TrackJournalUtils;
import com.zenvozo.carrymap.base.ui.screen.track_journal.view.TrackJournalFragment;
import com.zenvozo.carrymap.jobs.editing.EngineShadow;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService;
import com.zenvozo.carrymap.track.presenter.TrackPresenter;
import com.zenvozo.carrymap.track.repository.BaseTrackGeometryRepository;
import com.zenvozo.carrymap.track.repository.TrackKey;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    @After
    public void serviceGone() {
        // The running flag is static and outlives the service instance. Clearing it keeps the next
        // test from seeing a running service.
        TrackService.isRunning = false;
    }

    /**
     * Map screen, track button, Polygon: the menu broadcasts the item; the drawn map's receiver
     * takes it and starts the foreground service, which then records under a key kept in
     * preferences.
     */
    private Intent startPolygonTrack(MainActivity main, TrackService service) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pickPolygon(main);
        // The service gets its start before the map binds to it, as on a device.
        Intent started = null;
        // Runs one main-looper task at a time until the TrackService start shows up. The limit of
        // 100 makes a missing start fail the assertion below instead of hanging.
        for (int i = 0; i < 100 && (started = nextTrackService(app)) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("the track service is started", started);
        assertEquals(Geometry.Type.POLYGON, picked(app).getGeometryType());
        // The start command is delivered by hand, with start id 1, to the instance that
        // bindService hands back.
        service.onStartCommand(started, 0, 1);
        MapScreen.settle();
        return started;
    }

    /** The track button, then Polygon in the menu it opens. */
    private static void pickPolygon(MainActivity main) {
        TrackFragment track = main.getTrackFragment();
        track.getView().findViewById(R.id.frg_add_feature_button).performClick();
        MapScreen.settle();
        ViewGroup items = track.getView().findViewById(R.id.frg_add_feature_menu_linear_layout);
        // The first item of the menu is Polygon.
        items.getChildAt(0).performClick();
    }

    /** The item of the track menu's last broadcast. */
    private static TrackItem picked(Application app) {
        Intent picked = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> LineMenuFragment.ACTION.equals(sent.getAction())).reduce((first, last) -> last).get();
        return (TrackItem) picked.getSerializableExtra(LineMenuFragment.ACTION_MENU_ITEM);
    }

    /** The drawn map screen of a polygon layer, "polygons", on the engine that also keeps tracks. */
    private static ActivityController<MainActivity> mapWithALayer() throws Exception {
        TrackLayerEngine.reset();
        EngineShadow.featureClass("polygons", "FID", 8, "NAME", 6);
        ActivityController<MainActivity> controller = com.zenvozo.carrymap.jobs.map.MapScreen.open("polygons");
        com.zenvozo.carrymap.jobs.map.MapScreen.drawn(controller.get());
        return controller;
    }

    /** The next TrackService start, past the library's download service. */
    private static Intent nextTrackService(Application app) {
        Intent intent;
        // Empties the queue of started services up to the first TrackService start. The starts it
        // skips are used up.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (TrackService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    @Config(shadows = TrackLayerEngine.class)
    public void recordPolygonTrackAndStopWithoutPointsAsksToCancel() throws Exception {
        MainActivity main = mapWithALayer().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        TrackService service = MapScreen.trackService(app);

        Intent started = startPolygonTrack(main, service);

        assertEquals(Geometry.Type.POLYGON, started.getSerializableExtra(TrackService.KEY_INTENT_GEOMETRY_TYPE));
        TrackKey key = new BaseTrackGeometryRepository(app).getTrackKey();
        assertEquals(started.getStringExtra(TrackService.KEY_INTENT_TRACK_ID), key.getId());
        assertEquals(Geometry.Type.POLYGON, key.getType());
        assertTrue(TrackService.isRunning);
        ImageButton button = main.getTrackFragment().getView().findViewById(R.id.frg_add_feature_button);
        assertEquals(R.drawable.btn_track_location_stop_polygon, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The engine holds no points: stopping asks whether to drop the track; OK stops the service.
        button.performClick();
        MapScreen.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.zenvozo.carrymap.track.R.string.stop_track_recording),
                dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.settle();
        // stopSelf only records the stop here, and nothing calls onDestroy.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The user starts a polygon track and leaves the map: the service records the GPS fixes in the
     * background into the track journal, under the track's id and type. Back on the map, the
     * track has points, so the button stops it without asking; the map, resumed, opens the
     * creation panel for the track as a feature of its polygon layer. The drawer's journal then
     * lists the track under its start time.
     */
    @Test
    @Config(shadows = TrackLayerEngine.class)
    public void recordedTrackReachesTheEngineAndStopsWithoutAsking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = mapWithALayer();
        MainActivity main = controller.get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        TrackService service = MapScreen.trackService(app);
        Intent started = startPolygonTrack(main, service);

        recordInBackground(controller, locations);
        // The journal's table holds the track; the map screen reads it back from there below.
        List<Map<String, Object>> stored = journalTable();
        assertEquals(1, stored.size());
        Map<String, Object> row = stored.get(0);
        // The row's id is the same track id as the service's start intent.
        assertEquals(started.getStringExtra(TrackService.KEY_INTENT_TRACK_ID), row.get("__GUID"));
        assertEquals(Geometry.Type.POLYGON.getIndex(), row.get("geometry_type"));
        // The shape column holds the 8-byte handle written by GeometryToWkb.
        List<double[]> points = TrackEngine.points(ByteBuffer.wrap((byte[]) row.get(Field.SHAPE.getName())).getLong());
        // One point per fix. Point 2 is the third fix: x is the longitude 37.0 and y is the
        // latitude 55.0 + 2 * 0.001 = 55.002.
        assertEquals(4, points.size());
        assertEquals(37.0, points.get(2)[0], 1e-9);
        assertEquals(55.002, points.get(2)[1], 1e-9);

        controller.start().resume();
        MapScreen.settle();
        // Stopping asks nothing: the latest dialog stays the one the library on the way showed,
        // when its gallery's catalogue couldn't be fetched (no server here).
        Dialog shown = ShadowDialog.getLatestDialog();
        main.getTrackFragment().getView().findViewById(R.id.frg_add_feature_button).performClick();
        MapScreen.settle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The stop only set a flag, so onDestroy is called here before the map resumes.
        service.onDestroy();
        controller.pause().resume();
        MapScreen.settle();
        assertNotNull(main.findViewById(R.id.featureCreationViewButtonSave));

        main.findViewById(R.id.frg_legend_journal_tracks).performClick();
        TrackJournalActivity journal = Robolectric.buildActivity(TrackJournalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MapScreen.settle();
        RecyclerView list = journal.findViewById(R.id.frg_tracks_journal_list);
        assertEquals(1, list.getAdapter().getItemCount());
        String name = String.valueOf(row.get("Name"));
        // The journal names the track after its start time, as dd.MM.yyyy HH:mm:ss digits.
        assertTrue(name, name.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * The system restarts the track service with its start intent, as the service asks it to, and
     * no map view binds to the new service: the GPS fixes still reach the track journal.
     */
    @Test
    @Config(shadows = TrackLayerEngine.class)
    public void restartedServiceRecordsTheTrackWithNoMapBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = mapWithALayer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        TrackService service = MapScreen.trackService(app);
        Intent started = startPolygonTrack(controller.get(), service);

        // The old service goes; the system redelivers its intent to a new one.
        service.onDestroy();
        // Same intent, redelivery flag and a new start id 2, on a new instance that nothing binds
        // to.
        Robolectric.buildService(TrackService.class, started).create().startCommand(Service.START_FLAG_REDELIVERY, 2);
        MapScreen.settle();
        recordInBackground(controller, locations);

        List<Map<String, Object>> stored = journalTable();
        assertEquals(1, stored.size());
        assertEquals(started.getStringExtra(TrackService.KEY_INTENT_TRACK_ID), stored.get(0).get("__GUID"));
        List<double[]> points = TrackEngine.points(ByteBuffer.wrap((byte[]) stored.get(0).get(Field.SHAPE.getName())).getLong());
        assertEquals(4, points.size());
        assertEquals(55.002, points.get(2)[1], 1e-9);
    }

    /** The map screen goes to the background while the GPS gives four fixes a minute apart, northwards. */
    private static void recordInBackground(ActivityController<MainActivity> controller, LocationManager locations) {
        // The fixes arrive while the map screen is stopped, so only the service can take them.
        controller.pause().stop();
        MapScreen.settle();
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Latitudes 55.000, 55.001, 55.002 and 55.003, all at longitude 37.0.
            fix.setLatitude(55.0 + i * 0.001);
            fix.setLongitude(37.0);
            // A minute apart, past the provider's update interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            // Fix times are spread a minute apart.
            fix.setTime(System.currentTimeMillis() + i * 60_000L);
            // The elapsed time comes from the clock the looper has just moved on a minute.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            MapScreen.settle();
        }
    }

    /**
     * With "auto-save" on in the settings and a polygon layer on the map, the stopped polygon track
     * is written to that layer at once: no creation panel opens.
     */
    @Test
    @Config(shadows = TrackLayerEngine.class)
    public void autoSavedTrackGoesToThePolygonLayerWithoutThePanel() throws Exception {
        TrackLayerEngine.reset();
        EngineShadow.featureClass("polygons", "FID", 8, "NAME", 6);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = com.zenvozo.carrymap.jobs.map.MapScreen.open("polygons");
        MainActivity main = controller.get();
        com.zenvozo.carrymap.jobs.map.MapScreen.drawn(main);
        // Turned on before the track starts.
        new SettingsManager(main).setAutoTrackSaving(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        TrackService service = MapScreen.trackService(app);
        // The map draws its layer, so its receiver takes the menu's Polygon item and starts the
        // service; the service gets its start before the map binds to it, as on a device.
        main.getTrackFragment().getView().findViewById(R.id.frg_add_feature_button).performClick();
        MapScreen.settle();
        ((ViewGroup) main.getTrackFragment().getView().findViewById(R.id.frg_add_feature_menu_linear_layout))
                .getChildAt(0).performClick();
        Intent started = null;
        for (int i = 0; i < 100 && (started = nextTrackService(app)) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // As in startPolygonTrack, the start is delivered before the map binds to the service.
        service.onStartCommand(started, 0, 1);
        MapScreen.settle();
        recordInBackground(controller, locations);
        controller.start().resume();
        MapScreen.settle();
        main.getTrackFragment().getView().findViewById(R.id.frg_add_feature_button).performClick();
        MapScreen.settle();
        service.onDestroy();
        controller.pause().resume();
        MapScreen.settle();

        // The layer's table gets the recorded track as its shape.
        assertTrue(EngineShadow.calls.toString(), EngineShadow.calls.stream().anyMatch(c -> c.startsWith("TableInsert")));
        List<double[]> points = TrackEngine.points(ByteBuffer.wrap((byte[]) TrackLayerEngine.layerRow.get("geom")).getLong());
        assertEquals(55.002, points.get(2)[1], 1e-9);
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof com.zenvozo.carrymap.base.ui.screen.main.panel.pager.PanelPager));
        // Nothing is left to choose, because the polygon layer has already taken the track.
        assertNull(main.findViewById(R.id.editable_layers_list_table));
    }

    @Test
    @Config(shadows = TrackLayerEngine.class)
    public void notificationRestoresTheRunningTrackAfterRestart() throws Exception {
        MainActivity main = mapWithALayer().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        TrackService service = MapScreen.trackService(app);
        Intent started = startPolygonTrack(main, service);

        // The foreground notification's content intent is what brings the user back to the track.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent restore = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restore.getComponent().getClassName());
        assertTrue(restore.getBooleanExtra(TrackPresenter.Companion.getKEY_INTENT_IS_TRACK_RESTORE(), false));

        // A new map screen while the service still runs reconnects to the same track from preferences.
        MapScreen.start(restore);
        Intent again = nextTrackService(app);
        assertEquals(started.getStringExtra(TrackService.KEY_INTENT_TRACK_ID), again.getStringExtra(TrackService.KEY_INTENT_TRACK_ID));
        assertEquals(Geometry.Type.POLYGON, again.getSerializableExtra(TrackService.KEY_INTENT_GEOMETRY_TYPE));
    }

    /**
     * A journal row as the service stores it. The shape is a closed four-point line kept as its
     * 8-byte handle. geometry_type is set apart from the shape's own type, and the journal's
     * output follows geometry_type: g1 has a line shape but comes back as POLYGON.
     */
    private static Map<String, Object> journalRow(String guid, String name, Geometry.Type type) {
        Geometry line = new Geometry(Geometry.Type.POLYLINE, SpatialReference.wgs84());
        line.addPoint(37.0, 55.0);
        line.addPoint(37.0, 55.001);
        line.addPoint(37.001, 55.001);
        line.addPoint(37.0, 55.0);
        Map<String, Object> row = new java.util.HashMap<>();
        row.put("__GUID", guid);
        row.put("Name", name);
        row.put("geometry_type", type.getIndex());
        row.put(Field.SHAPE.getName(), ByteBuffer.allocate(8).putLong(line.getHandle()).array());
        return row;
    }

    private static List<Map<String, Object>> journalTable() {
        // The same file and table key the program's GeoPackage workspace uses for the journal's
        // All_tracks table.
        return TrackEngine.rows(TrackJournalUtils.Companion.getJournalFile(
                (com.zenvozo.carrymap.base.core.Application) RuntimeEnvironment.getApplication()), "All_tracks");
    }

    /**
     * Set by journal(). The test hands the journal's result back to this screen with the same
     * request intent.
     */
    private static MainActivity main;
    private static Intent journalIntent;

    /** The drawer opens the journal on the map screen's tracks "g1" Morning walk and "g2" Evening ride. */
    private static TrackJournalActivity journal() {
        // Cleared before the map opens, so the journal holds exactly the two rows added below.
        TrackEngine.reset();
        main = MapScreen.open();
        journalTable().add(journalRow("g1", "Morning walk", Geometry.Type.POLYGON));
        journalTable().add(journalRow("g2", "Evening ride", Geometry.Type.POLYLINE));
        main.findViewById(R.id.frg_legend_journal_tracks).performClick();
        journalIntent = shadowOf(main).getNextStartedActivity();
        TrackJournalActivity journal = Robolectric.buildActivity(TrackJournalActivity.class, journalIntent).setup().get();
        MapScreen.settle();
        return journal;
    }

    /**
     * The journal lists the stored tracks, a search narrows them, and a tap hands one back to the
     * map, which opens the creation panel for it (on the layers list: the map has no layer).
     */
    @Test
    @Config(shadows = TrackEngine.class)
    public void journalSearchesTracksAndHandsOneBack() {
        TrackJournalActivity journal = journal();
        RecyclerView list = journal.findViewById(R.id.frg_tracks_journal_list);
        assertEquals(2, list.getAdapter().getItemCount());

        SearchView search = (SearchView) shadowOf(journal).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // "walk" matches only "Morning walk".
        search.setQuery("walk", false);
        MapScreen.settle();
        assertEquals(1, list.getAdapter().getItemCount());

        // Gives the list a size so its rows are laid out and can be clicked.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        MapScreen.settle();
        assertTrue(journal.isFinishing());
        StorageOutput output = (StorageOutput) shadowOf(journal).getResultIntent()
                .getSerializableExtra(TrackJournalFragment.Companion.getKEY_INTENT_OUTPUT());
        assertEquals(Geometry.Type.POLYGON, output.getType());

        shadowOf(main).receiveResult(journalIntent, android.app.Activity.RESULT_OK, shadowOf(journal).getResultIntent());
        MapScreen.settle();
        // With no layer on the map, the creation panel opens on the layers list.
        assertNotNull(main.findViewById(R.id.editable_layers_list_table));
    }

    @Test
    public void drawerOpensTheTrackJournal() {
        // With no TrackEngine shadow, the journal reads no rows.
        MainActivity main = MapScreen.open();
        View journal = main.findViewById(R.id.frg_legend_journal_tracks);
        journal.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackJournalActivity.class.getName(), next.getComponent().getClassName());

        TrackJournalActivity activity = Robolectric.buildActivity(TrackJournalActivity.class, next).setup().get();
        MapScreen.settle();
        // The engine's journal holds no tracks: the list gives way to "nothing found".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frg_tracks_journal_nothing_found).getVisibility());
    }

    /**
     * Select mode, check one track, delete and confirm: the engine's journal loses that track
     * only, and the list shows the other.
     */
    @Test
    @Config(shadows = TrackEngine.class)
    public void journalDeletesTheSelectedTrack() {
        TrackJournalActivity journal = journal();
        shadowOf(journal).clickMenuItem(R.id.menu_select);
        MapScreen.settle();
        RecyclerView list = journal.findViewById(R.id.frg_tracks_journal_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        View delete = journal.findViewById(R.id.frg_tracks_journal_delete);
        assertEquals(View.GONE, delete.getVisibility());
        // The list shows the last stored track first: row 1 is "Morning walk".
        list.getChildAt(1).findViewById(R.id.lst_track_journal_item_checkbox).performClick();
        MapScreen.settle();
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        MapScreen.settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MapScreen.settle();
        assertEquals(1, journalTable().size());
        // Only g2, "Evening ride", remains; the delete removed g1 by its id.
        assertEquals("g2", journalTable().get(0).get("__GUID"));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
