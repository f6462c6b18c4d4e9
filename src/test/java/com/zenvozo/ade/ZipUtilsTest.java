/*
 * Checks ZipUtils on a temporary folder. Zipping a folder with a nested file and unzipping it
 * restores both files. A zip given a callback that returns false leaves no file behind. Unzipping
 * a plain text file throws an IOException.
 */
package com.zenvozo.ade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenvozo.ade.core.util.zip.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The archive rules that map-package export and shapefile import and export rest on. */
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void folderComesBackWholeAndAStoppedZipLeavesNothing() throws Exception {
        File folder = temp.newFolder("package");
        new File(folder, "layers").mkdirs();
        Files.write(new File(folder, "project.xml").toPath(), "<project/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "layers/a.gpkg").toPath(), new byte[]{1, 2, 3});
        File zip = new File(temp.getRoot(), "package.zip");

        // The entries must be relative to the folder, since the checks below look for project.xml
        // directly inside out.
        ZipUtils.zip(folder, zip);
        File out = temp.newFolder("out");
        ZipUtils.unzip(zip, out);

        assertEquals("<project/>", new String(Files.readAllBytes(new File(out, "project.xml").toPath()), StandardCharsets.UTF_8));
        // Only the length of the binary file is compared: three bytes, as written.
        assertEquals(3, new File(out, "layers/a.gpkg").length());

        File stopped = new File(temp.getRoot(), "stopped.zip");
        // The callback returns false on every call, and the assertion requires that no file exists
        // at the target path afterwards.
        ZipUtils.zip(folder, stopped, () -> false);
        assertFalse(stopped.exists());
    }

    @Test(expected = java.io.IOException.class)
    public void fileThatIsNoArchiveFailsToUnzip() throws Exception {
        File broken = temp.newFile("broken.zip");
        Files.write(broken.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
        ZipUtils.unzip(broken, temp.newFolder("broken"));
    }
}
