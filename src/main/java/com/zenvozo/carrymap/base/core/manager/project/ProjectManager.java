package com.zenvozo.carrymap.base.core.manager.project;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.MapPackage;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.WMSItem;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.legend.model.MapViewStorage;
import com.zenvozo.carrymap.base.core.manager.project.listener.SaveListener;
import com.zenvozo.carrymap.base.core.manager.project.model.Description;
import com.zenvozo.carrymap.base.core.manager.project.model.Layer;
import com.zenvozo.carrymap.base.core.manager.project.model.Metadata;
import com.zenvozo.carrymap.base.core.manager.project.model.Platform;
import com.zenvozo.carrymap.base.core.manager.project.model.Workspace;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.main.repo.IMapViewRepository;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.threading.MainThread;
import com.zenvozo.threading.SerialBackgroundThread;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.RegistryMatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens, saves and renames a project: a folder named after the project holding the project file,
 * which lists the project's layers, and the project's own data such as its graphic notes.
 */
public class ProjectManager {

    private ProjectSource source;
    private Workspace workspace;

    /**
     * Opens the project of the source. A file that is not there yet gives an empty project.
     *
     * @throws IOException when the project file cannot be read
     */
    public ProjectManager(Source source) throws IOException {
        // An existing ProjectSource is reused, so a workspace it already carries is opened instead
        // of the file.
        this.source = source instanceof ProjectSource ? (ProjectSource) source : new ProjectSource(source);
        Workspace kept = this.source.getWorkspace();
        File file = this.source.getFile();
        // The file is read only when the source carries no workspace.
        if (kept != null) {
            workspace = kept;
        } else if (file.exists()) {
            try {
                workspace = createSerializer().read(Workspace.class, file);
            } catch (Exception e) {
                // Any parse failure comes out as IOException, the one checked type the constructor
                // declares.
                throw new IOException(e);
            }
        } else {
            // A missing file is not an error; it gives an empty project.
            workspace = new Workspace();
        }
        // Stored back, so later managers on this source share the same workspace object.
        this.source.setWorkspace(workspace);
    }

    /**
     * A new project in the user's projects folder, named by the package's caption, holding the
     * layers of the package unpacked into the folder. The package's data files move into the
     * project's folder, so the project keeps them when the next import clears the unpacked package.
     */
    public static ProjectManager createFromPackage(MapPackage mapPackage, File packageDir) throws IOException {
        // The caption becomes a free name, so an existing project with that name is never
        // overwritten.
        String name = new ProjectName(mapPackage.getCaption(), false).getFree();
        File projectDir = new File(LocalManager.myProjectPath, name);
        File file = new File(projectDir, name + "." + ProjectItem.TYPE);
        // The result is not checked; a folder that cannot be made makes the first move fail with
        // IOException.
        projectDir.mkdirs();
        for (MapPackage.Source packageSource : mapPackage.getSources()) {
            MapPackage.SourceType type = packageSource.getType();
            // Only gpkg, mbtiles and cmf sources have data files to move; the others are left
            // where they are.
            if (type != MapPackage.SourceType.gpkg && type != MapPackage.SourceType.mbtiles && type != MapPackage.SourceType.cmf) {
                continue;
            }
            // Only the first part of src is moved, e.g. "data/roads.gpkg" moves the whole "data"
            // folder.
            File data = new File(packageDir, packageSource.getSrc().split("/")[0]);
            // After canonical resolution the entry must sit directly in packageDir, so a first
            // part of ".." is not moved; a missing entry is skipped, not an error.
            if (data.exists() && data.getCanonicalFile().getParentFile().equals(packageDir.getCanonicalFile())
                    && !data.renameTo(new File(projectDir, data.getName()))) {
                throw new IOException("Cannot move " + data);
            }
        }
        Workspace workspace = new Workspace();
        // The layers are built against projectDir, after the data files have moved there.
        workspace.setLayers(mapPackage.getLayers(projectDir));
        if (mapPackage.getPosition() != null) {
            Metadata metadata = new Metadata();
            metadata.setCurrentPosition(mapPackage.getPosition());
            workspace.setMetadata(metadata);
        }
        workspace.setPlatform(currentPlatform());
        ProjectSource projectSource = new ProjectSource(new FileSource(file, ProjectItem.TYPE));
        projectSource.setWorkspace(workspace);
        // The workspace rides in the source, so the constructor takes it and does not read the
        // file.
        return new ProjectManager(projectSource);
    }

    /** Reads and writes project files, with the transforms of the system and locale fields. */
    static Persister createSerializer() {
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Platform.ID.class, new Platform.IDTransformer());
        matcher.bind(Locale.class, new Description.LocaleTransformer());
        return new Persister(matcher, new Format(ADE.getString(R.string.format_xml_ver_one_utf)));
    }

    private static Platform currentPlatform() {
        // Outside the app's Application the version is null, and the platform is still Android.
        String version = ADE.getContext() instanceof Application
                ? ((Application) ADE.getContext()).getVersionName() : null;
        return new Platform(Platform.ID.ANDROID, version);
    }

    public ProjectSource getSource() {
        return source;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public boolean isProjectEmpty() {
        return workspace.getLayers().isEmpty();
    }

    /**
     * The layers of the project from the bottom of the map up, shown or hidden as saved. A layer
     * whose data is gone, or that its protection does not let open now, is left out.
     */
    public List<LegendLayerImpl> loadLayers() {
        List<LegendLayerImpl> result = new ArrayList<>();
        for (Layer layer : workspace.getLayers()) {
            try {
                // Notes are not built through the factories; they are opened straight from their
                // file.
                if (layer.matchType(GraphicNoteLayer.TYPE_ID)) {
                    LegendLayerImpl notes = loadGraphicNotes(layer);
                    if (notes != null) {
                        result.add(notes);
                    }
                    continue;
                }
                Source layerSource = layer.getSource(source);
                Item item = Factories.global().build(layerSource);
                if (item == null) {
                    // A source the factories do not know is tried as WMS before being skipped.
                    item = new WMSItem.Builder().build(layerSource);
                }
                if (!(item instanceof LayerItem)) {
                    continue;
                }
                for (LegendLayer legendLayer : ((LayerItem) item).createLayers()) {
                    LegendLayerImpl impl = (LegendLayerImpl) legendLayer;
                    // Every layer made from one entry gets the same saved visibility and priority.
                    apply(layer, impl.getMapLayer());
                    result.add(impl);
                }
            } catch (Exception ignored) {
                // The layer stays in the project file, so it comes back once it can be opened.
            }
        }
        return result;
    }

    private LegendLayerImpl loadGraphicNotes(Layer layer) {
        File file = new File(layer.getPointer(source));
        // Notes whose file is gone are left out, not created empty.
        if (!file.exists()) {
            return null;
        }
        GraphicNoteLayer mapLayer = new GraphicNoteLayer(file);
        apply(layer, mapLayer);
        // A saved name comes first; without one the default notes title is used.
        String name = layer.getName() == null ? ADE.getString(R.string.graphic_notes_layer_name) : layer.getName();
        mapLayer.titleObservable.accept(name, true);
        return new LegendLayerImpl(new SourceImpl(file.getAbsolutePath(), GraphicNoteLayer.TYPE_ID),
                mapLayer, name, null);
    }

    private static void apply(Layer layer, MapLayer mapLayer) {
        if (mapLayer == null) {
            return;
        }
        mapLayer.setVisible(layer.isVisible());
        // A negative priority is not applied; the layer keeps the priority it was created with.
        if (layer.getPriority() >= 0) {
            mapLayer.setPriority(layer.getPriority());
        }
    }

    /**
     * Gives the project the name: its folder and file are renamed, to a free name when the name
     * is taken. False when the files could not be renamed.
     */
    public boolean rename(String name) {
        File oldFile = source.getFile();
        File oldDir = oldFile.getParentFile();
        // No parent folder, or a folder already named so, leaves nothing to rename and counts as
        // success.
        if (oldDir == null || name.equals(oldDir.getName())) {
            return true;
        }
        // The new folder may get another name than asked, so the file follows newDir's name, not
        // the name given.
        File newDir = FileUtils.alternative(new File(oldDir.getParentFile(), name));
        // A folder not yet on disk is not renamed, but the source still moves to the new name.
        if (oldDir.exists() && !oldDir.renameTo(newDir)) {
            return false;
        }
        File newFile = new File(newDir, newDir.getName() + "." + ProjectItem.TYPE);
        // After the folder moves, the file is inside it under its old name, e.g. A/A.type becomes
        // B/A.type, then B/B.type.
        File movedFile = new File(newDir, oldFile.getName());
        if (movedFile.exists() && !movedFile.renameTo(newFile)) {
            // Failing here leaves the folder renamed, but the file and the source keep the old
            // name.
            return false;
        }
        ProjectSource renamed = new ProjectSource(new FileSource(newFile, ProjectItem.TYPE));
        // The same workspace moves to the new source, so nothing is read again.
        renamed.setWorkspace(workspace);
        source = renamed;
        return true;
    }

    /**
     * Saves the project with the map as it is now: the layers of the map view, when the
     * repository still holds one, and where the map is. The file is written off the main thread.
     */
    public void save(final SaveListener listener, IMapViewRepository repository) {
        // Only a MapViewStorage gives layers; any other repository, or a view that is gone, keeps
        // the saved layer list.
        List<MapLayer> mapLayers = repository instanceof MapViewStorage
                ? ((MapViewStorage) repository).getMapLayers() : null;
        if (mapLayers != null) {
            File projectDir = source.getFile().getParentFile();
            List<Layer> layers = new ArrayList<>();
            for (MapLayer mapLayer : mapLayers) {
                // Layers without a source are left out of the project.
                if (mapLayer.getSource() != null) {
                    layers.add(Layer.create(mapLayer, projectDir));
                }
            }
            workspace.setLayers(layers);
        }
        // A null repository, or a map that draws nothing yet, keeps the saved position.
        MapState mapState = repository == null ? null : repository.getMapState();
        if (mapState != null) {
            Metadata metadata = workspace.getMetadata();
            if (metadata == null) {
                metadata = new Metadata();
                workspace.setMetadata(metadata);
            }
            metadata.setCurrentPosition(MapPackage.Position.Companion.create(mapState));
        }
        // Stamped on every save with this app's version.
        workspace.setPlatform(currentPlatform());
        // Stored before the write, so the interactor writes this workspace.
        source.setWorkspace(workspace);

        new SaveProjectInteractor(MainThread.getInstance(), SerialBackgroundThread.shared())
                .execute(source, new SaveProjectInteractor.Callback() {
                    @Override
                    public void onSaving(ProjectSource source) {
                        // The listener may be null; the save runs all the same.
                        if (listener != null) {
                            listener.onSaving(source);
                        }
                    }

                    @Override
                    public void onFailed(Message message) {
                        if (listener != null) {
                            listener.onFailed(message);
                        }
                    }

                    @Override
                    public void onSaved(ProjectSource source) {
                        if (listener != null) {
                            listener.onSaved(source);
                        }
                    }
                });
    }
}
