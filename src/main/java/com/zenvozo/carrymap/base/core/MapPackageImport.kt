/*
 * Restores a project from an unpacked map package folder. It reads the package JSON into a
 * MapPackage, creates a ProjectManager from it and moves the first marks geopackage into the
 * project folder. Finally it writes the workspace as XML to the project file.
 */
package com.zenvozo.carrymap.base.core

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager
import com.zenvozo.carrymap.base.core.manager.project.model.Description
import com.zenvozo.carrymap.base.core.manager.project.model.Platform
import com.google.gson.GsonBuilder
import java.io.File
import java.util.Locale
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.Format
import org.simpleframework.xml.transform.RegistryMatcher

class MapPackageImport {

    companion object {

        @Throws(Exception::class)
        fun unpackImpl(dir: File): ProjectManager {
            // The folder must contain a .json file, or FAIL is thrown. If there are several, the
            // first one in listFiles order is used.
            val json = dir.listFiles()?.firstOrNull { it.extension == "json" }
                ?: throw MapPackageException.FAIL("json not found")
            val gson = GsonBuilder().create()
            val mp: MapPackage = gson.fromJson(json.readText(), MapPackage::class.java)

            val pm = ProjectManager.createFromPackage(mp, dir)
            // The project file needs a parent folder; it is created before the marks file is moved
            // into it.
            val sourceFile = pm.source.file?.parentFile
                ?: throw MapPackageException.FAIL("wrong project directory")
            sourceFile.mkdirs()
            // Only the first mark source is moved; any further ones stay where they are.
            mp.sources.firstOrNull { it.type == MapPackage.SourceType.mark }?.let {
                val markFile = File(dir, it.src)
                // The trailing separator makes sibling folders fail the prefix test. For example,
                // "/pkg2/x" does not start with "/pkg/".
                val basePath = dir.canonicalPath + File.separator
                if (!markFile.canonicalPath.startsWith(basePath)) {
                    throw MapPackageException.FAIL("wrong marks file path")
                }
                // renameTo signals failure by returning false, which becomes FAIL; on success the
                // file becomes .graphic_notes.gpkg in the project folder.
                if (!markFile.renameTo(File(sourceFile, ".graphic_notes.gpkg"))) {
                    throw MapPackageException.FAIL("cannot move marks file")
                }
            }

            // The matcher binds transformers for Platform.ID and Locale so that the Persister can
            // write those fields as text.
            val matcher = RegistryMatcher()
            matcher.bind(Platform.ID::class.java, Platform.IDTransformer())
            matcher.bind(Locale::class.java, Description.LocaleTransformer())
            val format = Format(ADE.getString(R.string.format_xml_ver_one_utf))
            val persister = Persister(matcher, format)
            persister.write(pm.workspace, pm.source.file)

            return pm
        }
    }
}
