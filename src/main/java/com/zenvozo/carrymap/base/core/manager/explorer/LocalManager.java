package com.zenvozo.carrymap.base.core.manager.explorer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The library on the device: its folders, the folders the user added as places, and files kept
 * where they are (on an SD card) instead of being copied in.
 */
public class LocalManager {

    /** Folder the library's maps and data are imported into. */
    public static String localPath;
    /** Folder of the projects the user saved. */
    public static String myProjectPath;
    /** Folder of the projects saved automatically. */
    public static String autosavedProjectPath;
    /** Scratch folder for exports and downloads in progress. */
    public static String temporaryPath;

    private static final String PREFERENCES = "local_manager";
    private static final String KEY_CUSTOM_FOLDERS = "custom_folders";
    private static final String KEY_SD_CARD_SOURCES = "sd_card_sources";

    /**
     * Sets the library paths under the app's external files folder (its internal one when there
     * is no external storage) and creates the folders.
     */
    public static synchronized void init(Context context) {
        // getExternalFilesDir gives null when shared storage is not available; then the internal
        // files folder is used.
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        File local = new File(root, "Library");
        File projects = new File(root, "Projects");
        File autosaved = new File(root, "Autosaved");
        // The scratch folder lies under the cache folder, which the system may clear.
        File temporary = new File(context.getCacheDir(), "temporary");
        // mkdirs gives no error when a folder cannot be made; its path is set all the same.
        for (File dir : new File[]{local, projects, autosaved, temporary}) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        localPath = local.getAbsolutePath();
        myProjectPath = projects.getAbsolutePath();
        autosavedProjectPath = autosaved.getAbsolutePath();
        temporaryPath = temporary.getAbsolutePath();
    }

    private final Context context;
    private final SharedPreferences preferences;

    public LocalManager() {
        context = ADE.getContext();
        // Sets the paths on first use if init has not been called. Running init again gives the
        // same paths.
        if (localPath == null) init(context);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private Set<String> get(String key) {
        // Copied, because the set that getStringSet returns must not be changed. A LinkedHashSet
        // keeps the copy's order stable while it is used.
        return new LinkedHashSet<>(preferences.getStringSet(key, new LinkedHashSet<String>()));
    }

    private void put(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    /** The map folders: the library folder. */
    public List<Folder> getMaps() {
        List<Folder> result = new ArrayList<>();
        // Named after the app rather than after the folder.
        result.add(new Folder(new FileSource(new File(localPath)), context.getString(R.string.app_name), Folder.Type.MAPS));
        return result;
    }

    public List<Folder> getMyProjects() {
        List<Folder> result = new ArrayList<>();
        // Named after the folder itself, "Projects" as set by init.
        result.add(new Folder(new FileSource(new File(myProjectPath)), new File(myProjectPath).getName(), Folder.Type.MY_PROJECTS));
        return result;
    }

    public List<Folder> getAutosavedProjects() {
        List<Folder> result = new ArrayList<>();
        result.add(new Folder(new FileSource(new File(autosavedProjectPath)), new File(autosavedProjectPath).getName(), Folder.Type.AUTOSAVED_PROJECTS));
        return result;
    }

    /** The data folders: the library folder, then each folder the user added. */
    public List<Folder> getData() {
        List<Folder> result = new ArrayList<>();
        result.add(new Folder(new FileSource(new File(localPath)), context.getString(R.string.app_name), Folder.Type.DATA));
        result.addAll(getCustomFolders());
        return result;
    }

    /** Folders the user added as places; ones that no longer exist are left out. */
    public List<Folder> getCustomFolders() {
        List<Folder> result = new ArrayList<>();
        for (String path : get(KEY_CUSTOM_FOLDERS)) {
            File file = new File(path);
            // A folder deleted or unmounted since it was added is skipped but stays stored, so it
            // shows again once it is back.
            if (file.isDirectory()) {
                result.add(new Folder(new FileSource(file), file.getName(), Folder.Type.DATA).setCustomFolder(true));
            }
        }
        return result;
    }

    public void putCustomFolder(Source source) {
        Set<String> folders = get(KEY_CUSTOM_FOLDERS);
        // A set, so adding the same path twice keeps one entry.
        folders.add(source.getPointer());
        put(KEY_CUSTOM_FOLDERS, folders);
    }

    public void removeCustomFolder(Source source) {
        Set<String> folders = get(KEY_CUSTOM_FOLDERS);
        folders.remove(source.getPointer());
        put(KEY_CUSTOM_FOLDERS, folders);
    }

    /** Files shown in the library from where they lie, without a copy; missing ones are left out. */
    public List<FileSource> getSdCardSources() {
        List<FileSource> result = new ArrayList<>();
        for (String path : get(KEY_SD_CARD_SOURCES)) {
            File file = new File(path);
            // As with folders, a missing file stays stored and shows again when present.
            if (file.exists()) result.add(new FileSource(file));
        }
        return result;
    }

    public void putSdCardSource(Source source) {
        Set<String> sources = get(KEY_SD_CARD_SOURCES);
        sources.add(source.getPointer());
        put(KEY_SD_CARD_SOURCES, sources);
    }

    /**
     * True when the source's file lies outside the app's own folders, so it is on removable or
     * shared storage rather than in the library.
     */
    public boolean isSdCardSource(Source source) {
        // getAbsolutePath does not resolve ".." or links, so paths are compared as written.
        String path = new File(source.getPointer()).getAbsolutePath();
        for (String own : new String[]{localPath, myProjectPath, autosavedProjectPath, temporaryPath}) {
            // A path counts as inside only when it equals a folder or lies under it after a
            // separator, so ".../Library2" is not taken for ".../Library". Unset paths are
            // skipped, so before init every file counts as outside.
            if (own != null && (path.equals(own) || path.startsWith(own + File.separator))) return false;
        }
        return true;
    }
}
