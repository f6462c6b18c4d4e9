/*
 * Scans the Data folders for catalog items and opens each GeoPackage file found there into a block
 * of its own layer items. scanFolderWithGpkg sorts a folder's children into plain items and gpkg
 * files. scanGpkg reads the spatial data sets of each gpkg through getGpkgItems and
 * getDataSetGeometryType. paste and copy move or copy a single gpkg data set into another gpkg
 * file. Each GPKGWorkspace is opened and disposed within one call, and the global workspace is
 * cleared before each dispose.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgBlock;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.geodatabase.Attachments;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.web_utils.stream.Percent;
import com.zenvozo.web_utils.stream.ProgressHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Сканер элементов каталога для папки "Data". Сканирует не только указанную
 * папку, но и содержимое {@code gpkg} файлов.
 *
 */
public class DataScanner extends LocalScanner {

    private static final long serialVersionUID = -3822289785235808067L;

    public DataScanner(ItemFactory itemFactory) {
        super(itemFactory);
    }

    @Override
    protected List<Block> scanRootFolder() throws Exception {
        List<Block> items = new ArrayList<>();
        for (Folder folder : getLocalManager().getData()) {
            items.addAll(scanFolderWithGpkg(folder.getSource(), folder));
        }
        return items;
    }

    @Override
    protected List<Block> scanSource(Source source) throws Exception {
        return scanFolderWithGpkg(source, null);
    }

    /**
     * Сканирует элементы каталога для указанного источника для "обычных"
     * элементов и извлеченных из gpkg.
     *
     * @param source источник
     * @param folder опциональная папка
     * @return элементы
     * @throws Exception
     */
    private List<Block> scanFolderWithGpkg(Source source, Folder folder)
            throws Exception {
        List<Item> items = scanFolder(source, itemFactory);
        String folderName = folder == null ? source.getName() : folder.getName();
        List<Block> blocks = new ArrayList<>();

        // Collects every non-gpkg child. Each gpkg file gets its own GpkgBlock, added in scan
        // order, and this block is appended last only if it is not empty. For example, children
        // a.gpkg, b.zip, c.gpkg give [GpkgBlock a, GpkgBlock c, Block(b)].
        Block block = new Block(folderName, folder, Folder.Type.DATA);

        for (Item child : items) {
            // Lowercasing with Locale.ROOT makes "GPKG" match too, without locale-specific case
            // rules.
            switch (child.getSource().getType().toLowerCase(Locale.ROOT)) {
                case "gpkg":
                    String name = child.getName().toString();
                    Block gpkgBlock = new GpkgBlock(name, folder, child);
                    gpkgBlock.addAll(scanGpkg(child.getSource(), getItemFactory(), true));
                    blocks.add(gpkgBlock);
                    continue;

                default:
                    block.add(child);
            }
        }
        if (!block.isEmpty()) {
            blocks.add(block);
        }

        return blocks;
    }

    /**
     * A non-gpkg source gives an immutable empty list; a gpkg whose file is missing throws
     * IOException. Data sets the factory cannot build are dropped, and the rest are sorted by name
     * only when sort is true.
     */
    public List<Item> scanGpkg(Source source, ItemFactory itemFactory, boolean sort) throws Exception {
        if (!"gpkg".equalsIgnoreCase(source.getType())) {
            return Collections.emptyList();
        }

        // Assumes every gpkg-typed source is a FileSource; any other class throws
        // ClassCastException.
        FileSource fileSource = (FileSource) source;

        if (!fileSource.getFile().exists()) {
            throw new IOException();
        }

        List<GpkgSource> items = getGpkgItems(fileSource);

        List<Item> sourceResult = new ArrayList<>();
        for (Source gpkgSource : items) {
            Reduction.assertThreadInterrupted();
            Item layer = itemFactory.build(gpkgSource);
            if (layer != null) {
                sourceResult.add(layer);
            }
        }

        if (sort) {
            Collections.sort(sourceResult, new Item.NameComparator());
        }
        return sourceResult;
    }

    /**
     * @param fileSource файл геоданных GeoPackage
     * @return список источников для элементов из геоданных
     * @throws Exception
     */
    private List<GpkgSource> getGpkgItems(FileSource fileSource) throws Exception {
        // Lists only data sets with a geometry type. An IOException from the workspace is
        // swallowed, so the list collected up to that point, possibly empty, is returned.
        List<GpkgSource> items = new ArrayList<>();

        File file = fileSource.getFile();
        GPKGWorkspace workspace = null;
        try {
            workspace = new GPKGWorkspace(file, false, false, true);
            for (String name : workspace.getDataSetNames()) {
                Geometry.Type type = getDataSetGeometryType(workspace, name);
                if (type != null) {
                    GpkgSource item = new GpkgSource(fileSource, name,
                            "gpkg_layer", type);
                    items.add(item);
                }
            }
        } catch (IOException e) {
            // ignores
        } finally {
            if (workspace != null) {
                // Runs on every exit path, including after a swallowed IOException.
                Workspace.setGlobal(null);
                workspace.dispose();
            }
        }
        return items;
    }

    /**
     * Предоставляет тип пространственных данных с указанным именем в
     * геоданных.
     *
     * @param workspace  геоданные
     * @param dataSetName имя набора данных
     * @return тип пространственных данных или {@code null} если набор не
     * содержит пространственных данных.
     */
    private Geometry.Type getDataSetGeometryType(GPKGWorkspace workspace,
                                                 String dataSetName) {
        // A data set that is not a FeatureClass fails the cast, and the exception is caught, so
        // tables without geometry give null and are skipped.
        try {
            return ((FeatureClass) workspace.openDataSet(dataSetName)).getGeometryType();
        } catch (Exception e) {
            // ignores
        }
        return null;
    }

    @Override
    public boolean isSuitable(Source source) {
        // Only sources for data sets inside a GeoPackage are handled by this scanner.
        return source instanceof GpkgSource;
    }

    @Override
    public synchronized Source paste(Source destination, Source source,
                                     boolean move, ProgressHandler<Percent> percentage)
            throws Exception {
        if (!"gpkg".equals(destination.getType())
                || !(source instanceof GpkgSource)) {
            throw new IllegalArgumentException();
        }

        FileSource destinationSource = (FileSource) destination;
        GpkgSource fromSource = (GpkgSource) source;
        if (!fromSource.exists()) {
            throw new FileNotFoundException();
        }

        // не делает ничего, если указано перемещение и
        // указаны одни и те же файлы

        if (fromSource.getFile().equals(destinationSource.getFile())
                && move) {
            return source;
        }

        GpkgSource newSource = copy(destinationSource, fromSource);

        // удаляет исходный слой, если указано перемещение
        if (move) {
            // If the original cannot be deleted, the new copy is deleted too before throwing, so a
            // failed move leaves the original in place.
            if (!fromSource.delete()) {
                newSource.delete();
                throw new IOException();
            }
        }

        return newSource;
    }

    /**
     * Создает копию указанного источника в геоданных по указанному источнику.
     *
     * @param destination файл создания слоя
     * @param source      геоданные для извлечения создаваемого слоя
     * @return источник созданного слоя в результате копирования
     * @throws Exception
     */
    private GpkgSource copy(FileSource destination, GpkgSource source)
            throws Exception {
        // Records whether the destination file existed beforehand, so a failure deletes only a
        // file this copy created.
        boolean deleteOnError = !destination.exists();
        GPKGWorkspace sourceWorkspace = null;
        GPKGWorkspace destinationWorkspace = null;
        FeatureClass clone = null;
        try {
            sourceWorkspace = new GPKGWorkspace(source.getFile(), false,
                    false, false);
            destinationWorkspace = new GPKGWorkspace(destination.getFile(),
                    false, false, true);
            FeatureClass featureClass = (FeatureClass) sourceWorkspace
                    .openDataSet(source.getDataSetName());
            // Loads the saved layer settings of the source feature class, if any, before copying.
            FeatureLayer layer = LayerSerializer.load(featureClass);
            Attachments attachments = new Attachments(featureClass, null);
            attachments.copy(destinationWorkspace, source.getDataSetName(),
                    new QueryFilter(), null);
            // The copied data set is opened in the destination under the same data set name.
            clone = (FeatureClass) destinationWorkspace.openDataSet(source
                    .getDataSetName());
            // The loaded layer is re-pointed at the copy and saved, so the source's layer settings
            // are stored for the copy.
            if (layer != null) {
                layer.setFeatureClass(clone);
                LayerSerializer.save(layer);
            }
            return new GpkgSource(destination, featureClass.getName(),
                    "gpkg_layer", featureClass.getGeometryType());
        } catch (Exception e) {
            // clone is set only once the copy was opened, so a partly made data set is dropped
            // from the destination only after that point.
            if (clone != null) {
                destinationWorkspace.dropDataSet(clone.getName());
            }
            if (deleteOnError) {
                destination.delete();
            }
            throw e;
        } finally {
            // Both workspaces are disposed on success and on failure, whichever of them was
            // opened.
            if (sourceWorkspace != null) {
                Workspace.setGlobal(null);
                sourceWorkspace.dispose();
            }
            if (destinationWorkspace != null) {
                Workspace.setGlobal(null);
                destinationWorkspace.dispose();
            }
        }
    }
}
