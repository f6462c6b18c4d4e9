/*
 * Presents a project file as a catalog item that can be shared, described and turned into map
 * layers. Every content query goes through getManager. That method lazily opens a ProjectManager
 * for the file, caches it, and opens it again when the file's last-modified time changes; it gives
 * null if the file is gone or fails to open. Callers treat that null either as a fallback
 * (description, emptiness) or as an IOException (info, layers). The nested Builder accepts only
 * sources typed "prj" and wraps them in a ProjectSource so the cast in getSource holds.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;
import com.zenvozo.carrymap.base.core.manager.project.model.Layer;
import com.zenvozo.carrymap.base.core.manager.project.model.Localized;
import com.zenvozo.carrymap.base.core.manager.project.model.Workspace;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Info;
import com.zenvozo.carrymap.controls.core.explorer2.item.InfoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Реализация элемента каталога с типом "prj".
 *
 */
public class ProjectItem extends ItemImpl implements ShareItem, InfoItem, LayerItem {

    public static final String TYPE = "prj";

    /** @see #getManager() */
    private transient ProjectManager manager;
    /** Время последнего изменения файла. */
    private long modifyTime;

    protected ProjectItem(Source source) {
        super(source);
    }

    @Override
    public ProjectSource getSource() {
        return (ProjectSource) super.getSource();
    }

    public File getFile() {
        return getSource().getFile();
    }

    @Override
    public Preview loadPreview(int width, int height) {
        // The preview is always the brand's project image from resources, decoded down-sampled to
        // the requested size, not a rendering of the project.
        BitmapSize size = new BitmapSize(width, height);
        Application application = (Application) ADE.getContext();
        int resource = application.getBrendData().getCatalog().getProjectRID();
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), resource,
                size);
        return new Preview(bitmap, true);
    }

    @Override
    public CharSequence getDescription() {
        // Falls back to the default description when the project cannot be opened, has no
        // workspace, or building the layer list throws; any such exception is discarded.
        ProjectManager manager = getManager();
        if (manager != null && manager.getWorkspace() != null) {
            try {
                return createDescription(manager);
            } catch (Exception e) {
                // игнорируем
            }
        }
        return super.getDescription();
    }

    /**
     * @return рабочее пространство или {@code null}
     */
    public Workspace getWorkspace() {
        // Returns null when the project file is missing or could not be opened, because
        // getManager then returns null.
        ProjectManager manager = getManager();
        return manager != null ? manager.getWorkspace() : null;
    }

    /**
     * Joins the names of the project's layers with ", ", skipping layers the global factory cannot
     * build. For example, layers A, B and C where B builds to null give "A, C". The builder itself
     * is returned as the CharSequence.
     */
    private CharSequence createDescription(ProjectManager manager)
            throws Exception {
        StringBuilder builder = new StringBuilder();
        ItemFactory factory = Factories.global();
        for (Layer projectLayer : manager.getWorkspace().getLayers()) {
            // Checked once per layer, so a long layer loop can stop when the thread is
            // interrupted.
            Reduction.assertThreadInterrupted();
            Source source = projectLayer.getSource(manager.getSource());
            Item item = factory.build(source);
            if (item != null) {
                if (builder.length() != 0) {
                    builder.append(", ");
                }
                String name = item.getName().toString();
                // When resource info exists for the layer source, its name replaces the item's own
                // name.
                Info resourceInfo = AGItem.getResourceInfo(source);
                if (resourceInfo != null) {
                    name = resourceInfo.getName();
                }
                builder.append(name);
            }
        }
        return builder;
    }

    @Override
    public String getShareType() {
        return "file";
    }

    @Override
    public Info loadInfo() throws Exception {
        // Title, author and description come from the workspace metadata localized for the
        // device's default locale.
        ProjectManager manager = getManager();
        if (manager == null) {
            throw new IOException();
        }
        Localized localized = manager.getWorkspace().getMetadata()
                .getDescription().getLocalized(Locale.getDefault());
        Info info = new Info(localized.getName());
        info.setPublisher(localized.getAuthor());
        info.setAdditionalInfo(localized.getDescription());
        return info;
    }

    /**
     * Предоставляет менеджер проекта для текущего файла. Если файла не
     * существует, возвращает {@code null}; если обновилось время последнего
     * изменения, переоткрывает проект.
     *
     * @return менеджер проекта или {@code null}
     */
    private synchronized ProjectManager getManager() {
        // Synchronized because it both reads and replaces manager and modifyTime, which concurrent
        // callers share.
        File file = getFile();
        if (!file.exists()) {
            // A deleted file drops the cached manager, so a later call reopens it if the file
            // returns.
            manager = null;
        } else if (manager == null || file.lastModified() != modifyTime) {
            try {
                ProjectSource source = getSource();
                // Clears the workspace held by the shared source before a new manager is built
                // over it.
                source.setWorkspace(null);
                // обновляет время модификации перед созданием проекта
                modifyTime = file.lastModified();
                manager = new ProjectManager(source);
            } catch (IOException e) {
                manager = null;
            }
        }
        return manager;
    }

    @Override
    public List<LegendLayer> createLayers() throws Exception {
        // Separates a missing file (FileNotFoundException) from a file that exists but cannot be
        // opened (IOException).
        if (!getFile().exists()) {
            throw new FileNotFoundException();
        }
        ProjectManager manager = getManager();
        if (manager == null) {
            throw new IOException();
        }
        // The loaded layers are copied into a new list that the caller owns.
        return new ArrayList<LegendLayer>(manager.loadLayers());
    }

    /**
     * @return признак отсутствия слоев в проекте
     */
    public boolean isEmpty() {
        // A missing or unopenable project counts as empty.
        if (!getFile().exists()) {
            return true;
        }
        ProjectManager manager = getManager();
        if (manager == null) {
            return true;
        }
        return manager.isProjectEmpty();
    }

    /** Реализация организатора создания элемента с типом "prj". */
    public static class Builder implements ItemBuilder {
        private static final long serialVersionUID = -3654580429776973151L;

        /**
         * Gives a file inside the pointer directory, named after that directory, with the "prj"
         * extension. For example, pointer "/maps/city" gives "/maps/city/city.prj". It returns
         * null when the pointer is null or does not contain the type string.
         */
        static public File getProjectFile(Source source, String type) {
            String path = source.getPointer();
            if (path == null || !path.contains(type))
                return null;
            File file = new File(path);
            return new File(file, file.getName() + "." + TYPE);
        }

        static public boolean validate(Source source, String type) {
            File file = getProjectFile(source, type);
            return (file != null && file.exists());
        }

        @Override
        public boolean isSuitable(Source source) {
            // Exact, case-sensitive comparison with "prj".
            return TYPE.equals(source.getType());
        }

        @Override
        public ProjectItem build(Source source) {
            if (!isSuitable(source)) {
                return null;
            }

            // Wrapping guarantees that the cast in getSource succeeds.
            if (!(source instanceof ProjectSource)) {
                source = new ProjectSource(source);
            }

            return new ProjectItem(source);
        }

    }
}
