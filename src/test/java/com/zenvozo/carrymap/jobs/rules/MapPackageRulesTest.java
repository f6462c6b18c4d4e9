/*
 * Exports a map package into a temporary folder, unzips it and imports it again, checking the file
 * names along the way. Two sources with the same file name must both survive the export, the
 * second renamed, and the JSON descriptor must point at the renamed copy. The marks file named by
 * a mark source must end up in the imported project's folder. The second test feeds the import a
 * hand-written descriptor whose mark path climbs out of the package. It also checks that an
 * unknown source type fails only when it is read.
 */
package com.zenvozo.carrymap.jobs.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenvozo.ade.core.util.zip.ZipUtils;
import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.MapPackage;
import com.zenvozo.carrymap.base.core.MapPackageException;
import com.zenvozo.carrymap.base.core.MapPackageExportKt;
import com.zenvozo.carrymap.base.core.MapPackageImport;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager;
import com.zenvozo.carrymap.sdk.common.TrackCancel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The naming rules of map-package export and import, over the package file itself. */
@RunWith(RobolectricTestRunner.class)
public class MapPackageRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates any missing parent folders first, so nested paths such as "one/base.cmf" can be
     * written directly.
     */
    private File file(String path, String text) throws Exception {
        File f = new File(temp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportRenamesClashingFilesAndImportMovesTheMarksIntoTheProject() throws Exception {
        // Both tests start the host and initialise LocalManager before any export or import.
        LocalManager.init(Host.start());
        File first = file("one/base.cmf", "first");
        file("two/base.cmf", "second");
        file("project/.graphic_notes.gpkg", "notes");
        MapPackage mp = new MapPackage("Trip", null);
        // For cmf sources the file path is the third argument. The mark source below instead puts
        // the project folder second and an unused value third.
        mp.getSources().add(new MapPackage.Source(MapPackage.SourceType.cmf, "", first.getPath()));
        mp.getSources().add(new MapPackage.Source(MapPackage.SourceType.cmf, "", new File(temp.getRoot(), "two/base.cmf").getPath()));
        MapPackage.Source mark = new MapPackage.Source(MapPackage.SourceType.mark, new File(temp.getRoot(), "project").getPath(), "ignored");
        mp.getSources().add(mark);

        // The package file is named after the caption with the .cmprj extension.
        File pkg = MapPackageExportKt.exportFile(mp, new TrackCancel());
        assertEquals("Trip.cmprj", pkg.getName());
        File out = temp.newFolder("out");
        ZipUtils.unzip(pkg, out);
        assertEquals("first", read(new File(out, "base.cmf")));
        // The second base.cmf keeps its content but gets "(1)" before the extension, and the
        // descriptor's second source is rewritten to match.
        assertEquals("second", read(new File(out, "base(1).cmf")));
        MapPackage back = new Gson().fromJson(read(new File(out, "Trip.json")), MapPackage.class);
        assertEquals("base(1).cmf", back.getSources().get(1).getSrc());
        assertEquals(MapPackage.SourceType.mark, back.getSources().get(2).getType());
        // The mark source is stored by the marks file's name only, not by the project path it was
        // built with.
        assertEquals(".graphic_notes.gpkg", back.getSources().get(2).getSrc());

        // Importing from the unzipped folder moves the marks file out of it and into the new
        // project's folder, next to the project file.
        ProjectManager pm = MapPackageImport.Companion.unpackImpl(out);
        File projectDir = pm.getSource().getFile().getParentFile();
        assertEquals("notes", read(new File(projectDir, ".graphic_notes.gpkg")));
        assertFalse(new File(out, ".graphic_notes.gpkg").exists());
        assertTrue(pm.getSource().getFile().length() > 0);
    }

    @Test
    public void importRefusesMarksOutsideThePackageAndReadsTypesInAnyCase() throws Exception {
        LocalManager.init(Host.start());
        file("outside.gpkg", "elsewhere");
        // The type is written in capitals and the path climbs out of the package folder with "..".
        file("pkg/Evil.json", "{\"caption\":\"Evil\",\"sources\":[{\"type\":\"MARK\",\"src\":\"../outside.gpkg\"}]}");
        MapPackageException.FAIL fail = assertThrows(MapPackageException.FAIL.class,
                () -> MapPackageImport.Companion.unpackImpl(new File(temp.getRoot(), "pkg")));
        // The import fails on the path itself, and the file outside the package is left where it
        // was.
        assertEquals("wrong marks file path", fail.getMessage());
        assertTrue(new File(temp.getRoot(), "outside.gpkg").exists());

        // Gson accepts an unknown type string while parsing; the failure only comes when getType()
        // is called.
        MapPackage odd = new Gson().fromJson("{\"caption\":\"x\",\"sources\":[{\"type\":\"tiles\",\"src\":\"a\"}]}", MapPackage.class);
        assertThrows(MapPackageException.FAIL.class, () -> odd.getSources().get(0).getType());
    }
}
