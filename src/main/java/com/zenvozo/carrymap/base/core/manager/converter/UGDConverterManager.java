/*
 * Converts a protected map file into an output whose path is the source pointer with "2" appended.
 * It also records when each output was written, so it can later tell whether that output is
 * unchanged since conversion. The password comes from the security manager, keyed by the source
 * uid and the input file's modification time. When the source is on the sd card and
 * LocalManager.localPath is set, the output goes into localPath instead. The stored record follows
 * the same path rule.
 */
package com.zenvozo.carrymap.base.core.manager.converter;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.manager.Manager;
import com.zenvozo.carrymap.base.core.manager.converter.progressor.Progressor;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.UGDItem;
import com.zenvozo.carrymap.controls.core.security.SecurityManager;
import com.zenvozo.carrymap.controls.core.security.model.Password;
import com.zenvozo.carrymap.sdk.converters.UGDConverter;

import java.io.File;
import java.io.IOException;

public class UGDConverterManager extends Manager {

    /**
     * This is resolved once, at class load, from the app's external "template" directory and
     * passed to the converter as its files folder.
     */
    private static final String filesFolder = ADE.getContext().getExternalFilesDir("template").getAbsolutePath();

    private static final String defaultTemplatePath = "default.html";

    private static final String cmf2ExtensionSuffix = "2";


    public UGDConverterManager(Context context) {
        super(context);
    }


    public String convert(UGDItem item, final Progressor progressor, long[] layerIds, String[] types)
            throws IOException {
        long openTime = item.getFile().lastModified();

        SecurityManager securityManager = new SecurityManager();
        Password password = securityManager.getPassword(item.getSource().getUid(), openTime);

        String destination = item.getSource().getPointer() + cmf2ExtensionSuffix;

        // For example, pointer /sdcard/maps/a.cmf gives /sdcard/maps/a.cmf2. When the source is on
        // the sd card and localPath is set, it gives localPath/a.cmf2 instead.
        boolean isLocalSource = new LocalManager().isSdCardSource(item.getSource()) && LocalManager.localPath != null;
        if (isLocalSource) {
            File file = new File(destination);
            destination = LocalManager.localPath + File.separator + file.getName();
        }

        UGDConverter.convert(item.getSource().getPointer(), destination, password.toString(), filesFolder,
                progressor, defaultTemplatePath, layerIds, types);

        // This records the time for the output path, including output moved into localPath.
        putConvertTime(item);

        return destination;
    }


    private void putConvertTime(UGDItem item) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        File cmf2 = new File(item.getSource().getPointer() + cmf2ExtensionSuffix);
        if (new LocalManager().isSdCardSource(item.getSource()) && LocalManager.localPath != null) {
            cmf2 = new File(LocalManager.localPath + File.separator + cmf2.getName());
        }
        // Nothing is stored when no output file exists at the computed path.
        if (!cmf2.exists()) {
            return;
        }
        // The key is the output's absolute path, and the value is its modification time right
        // after conversion.
        sharedPreferences.edit().putLong(cmf2.getAbsolutePath(), cmf2.lastModified()).apply();
    }


    public boolean isConvertedCmf2(CMItem item) {
        // This is true only while the file's current modification time equals the stored one, so
        // any later write to the output makes it false.
        return item != null && getConvertTime(item) == item.getFile().lastModified();
    }


    private long getConvertTime(CMItem item) {
        return getSharedPreferences().getLong(item.getFile().getPath(), 0);
    }

}
