/*
 * Lists the device side of the catalog as blocks of items and copies or moves files into its
 * folders. Scanner.scan with a null source calls scanRootFolder, which takes the map folders, the
 * custom folders and, when showProjects is set, the project folders from a LocalManager, and fills
 * one Block for each through scanFolder. scanSource lists a single folder, or the online base maps
 * when given an OnlineServiceSource. paste handles FileSources only, using renameTo for a move and
 * the recursive copy helper otherwise. Both the folder scan and the copy call
 * Reduction.assertThreadInterrupted inside their loops.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.base.core.manager.explorer.item.OnlineServiceFolder;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.source.OnlineServiceSource;
import com.zenvozo.carrymap.base.core.manager.substrate.SubstrateManager;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.stream.Percent;
import com.zenvozo.web_utils.stream.ProgressHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scanner of the library on the device. Its root holds the maps folder (with the files kept on
 * an SD card), the folders the user added and, when asked, the user's and the automatically saved
 * projects; without projects, as when data is added to an open map, the maps start with the
 * folder of online base maps. Any other folder is listed as it is on the device.
 */
public class LocalScanner extends Scanner implements PasteScanner {

    private static final long serialVersionUID = 4119417458853012393L;

    /**
     * False by default; when false, the first maps block starts with the online-services folder
     * and no project blocks are built. Set it before scanning, since only scanRootFolder reads it.
     */
    private boolean showProjects;

    public LocalScanner(ItemFactory itemFactory) {
        super(itemFactory);
    }

    public void setShowProjects(boolean showProjects) {
        this.showProjects = showProjects;
    }

    /**
     * Returns a new LocalManager on every call; it is protected, so a subclass can return another
     * manager.
     */
    protected LocalManager getLocalManager() {
        return new LocalManager();
    }

    @Override
    protected List<Block> scanRootFolder() throws Exception {
        LocalManager manager = getLocalManager();
        List<Block> blocks = new ArrayList<>();

        // Only the first maps folder gets the online-services entry and the SD card files. With
        // two map folders, the SD card items appear once, in the first block, and the second block
        // holds only its own folder's contents.
        boolean first = true;
        for (Folder folder : manager.getMaps()) {
            Block block = new Block(ADE.getString(R.string.frg_explorer_block_my_maps), folder, Folder.Type.MAPS);
            if (first) {
                if (!showProjects) {
                    // Added before the folder contents, so it comes first in the block.
                    block.add(new OnlineServiceFolder());
                }
                block.addAll(scanFolder(folder.getSource(), itemFactory));
                for (FileSource source : manager.getSdCardSources()) {
                    Item item = itemFactory.build(source);
                    // The factory may reject a source by returning null. Block.contains skips SD
                    // card files that the folder scan already added.
                    if (item != null && !block.contains(item)) {
                        block.add(item);
                    }
                }
                first = false;
            } else {
                block.addAll(scanFolder(folder.getSource(), itemFactory));
            }
            blocks.add(block);
        }

        // Each custom folder becomes its own block, titled by the folder's name rather than by a
        // string resource.
        for (Folder folder : manager.getCustomFolders()) {
            Block block = new Block(folder.getName(), folder, Folder.Type.MAPS);
            block.addAll(scanFolder(folder.getSource(), itemFactory));
            blocks.add(block);
        }

        // Project blocks come after all map and custom blocks, the user's projects before the
        // autosaved ones.
        if (showProjects) {
            addProjectBlocks(blocks, manager.getMyProjects(), R.string.frg_explorer_block_my_projects);
            addProjectBlocks(blocks, manager.getAutosavedProjects(), R.string.frg_explorer_block_autosaved_projects);
        }
        return blocks;
    }

    /**
     * Every folder in the list gets its own block, and all of them share the title from nameRes.
     * The folder's own item factory is used when it has one; otherwise the scanner's factory is
     * used.
     */
    private void addProjectBlocks(List<Block> blocks, List<Folder> folders, int nameRes) throws Exception {
        for (Folder folder : folders) {
            ItemFactory factory = folder.getItemFactory();
            Block block = new Block(ADE.getString(nameRes), folder, folder.getType());
            block.addAll(scanFolder(folder.getSource(), factory == null ? itemFactory : factory));
            blocks.add(block);
        }
    }

    @Override
    protected List<Block> scanSource(Source source) throws Exception {
        // A single block with no folder behind it, titled by the source's name.
        Block block = new Block(source.getName(), null, Folder.Type.UNKNOWN);
        // The default online items come first, then the non-default ones. Any other source is read
        // as a directory at its pointer.
        if (source instanceof OnlineServiceSource) {
            SubstrateManager substrates = new SubstrateManager(ADE.getContext());
            block.addAll(substrates.loadDefaultItems());
            block.addAll(substrates.getAllNonDefaultItems());
        } else {
            block.addAll(scanFolder(source, itemFactory));
        }
        return Collections.singletonList(block);
    }

    /**
     * The items of a folder on the device: its sub-folders first, then the files the factory takes,
     * each part sorted by name. A sub-folder holding a project file named after it is the
     * project; hidden files are left out.
     */
    protected List<Item> scanFolder(Source source, ItemFactory factory) throws Exception {
        // listFiles returns null when the pointer is not a directory or cannot be read; the scan
        // then gives an empty list.
        File[] files = new File(source.getPointer()).listFiles();
        List<Item> directories = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        if (files == null) {
            return items;
        }
        for (File file : files) {
            // Checked once per entry, so a long listing stops when the thread is interrupted.
            Reduction.assertThreadInterrupted();
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                FileSource directory = new FileSource(file, "");
                // A folder that passes the project check is listed as the item built from its
                // project file, among the files. If the factory rejects that file, the folder is
                // left out entirely.
                if (ProjectItem.Builder.validate(directory, directory.getPointer())) {
                    Item project = factory.build(new FileSource(
                            ProjectItem.Builder.getProjectFile(directory, directory.getPointer())));
                    if (project != null) {
                        items.add(project);
                    }
                } else {
                    directories.add(new Folder(directory, file.getName(), Folder.Type.UNKNOWN));
                }
            } else {
                Item item = factory.build(new FileSource(file));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        // Both lists are sorted on their own and the items are appended to the directories, so
        // folders always come first.
        Collections.sort(directories, new Item.NameComparator());
        Collections.sort(items, new Item.NameComparator());
        directories.addAll(items);
        return directories;
    }

    @Override
    public boolean isSuitable(Source source) {
        return source instanceof FileSource;
    }

    /**
     * Puts the file or folder of the source into the destination folder under a name not taken
     * there. A move within one disk renames; otherwise the copy is made first and the original
     * deleted afterwards.
     */
    @Override
    public synchronized Source paste(Source destination, Source source, boolean move,
                                     ProgressHandler<Percent> percentage) throws Exception {
        // Only a FileSource has a File to copy; any other source gets an IllegalArgumentException.
        if (!isSuitable(source)) {
            throw new IllegalArgumentException();
        }
        File from = ((FileSource) source).getFile();
        if (!from.exists()) {
            throw new FileNotFoundException();
        }
        File folder = new File(destination.getPointer());
        // Moving an entry into the folder it already sits in changes nothing, and the same source
        // is returned.
        if (move && from.getParentFile() != null && from.getParentFile().equals(folder)) {
            return source;
        }
        // A missing destination is created, parent folders included.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException();
        }
        // The target keeps the source's name inside the destination, passed through
        // FileUtils.getFreeName.
        File target = FileUtils.getFreeName(new File(folder, from.getName()));
        // A move tries a plain rename first. renameTo returns false, for example across file
        // systems, and the move then falls back to copying and deleting.
        if (move && from.renameTo(target)) {
            return new FileSource(target, source.getType());
        }
        // If the copy fails, whatever reached the target is deleted and the error is rethrown, so
        // the source stays as it was.
        try {
            copy(from, target);
        } catch (Exception e) {
            FileUtils.deleteFile(target);
            throw e;
        }
        // Runs only for a move that needed a copy. If the original cannot be deleted, a copied
        // file is removed again, a copied directory is kept, and an IOException is thrown.
        if (move && !FileUtils.deleteFile(from)) {
            if (!from.isDirectory()) {
                FileUtils.deleteFile(target);
            }
            throw new IOException();
        }
        return new FileSource(target, source.getType());
    }

    /**
     * Copies recursively: a directory is created and each child copied into it; a file is streamed
     * in 64 KiB chunks.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            // mkdirs returns false when the path already exists, so copying a directory onto an
            // existing path fails.
            if (!to.mkdirs()) {
                throw new IOException();
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
            return;
        }
        // try-with-resources closes both streams even when a read, a write or the interrupt check
        // throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked once per chunk, so a 1 MiB file is checked 16 times before it finishes.
                Reduction.assertThreadInterrupted();
                out.write(buffer, 0, n);
            }
        }
    }
}
