/*
 * Produces a local File for an attachment on a background thread, wrapped in a Result. An item
 * with oid -1 and a file path is returned as that path. Any other item has its attachment row read
 * from the feature layer, and the row's DATA stream is copied into a temporary file. A failure
 * while reading or writing gives a Result that carries a user message instead of a file.
 */
package com.zenvozo.carrymap.base.core.manager.attachment.task;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.ade.core.util.file.data.StreamData;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;
import com.zenvozo.web_utils.stream.Percent;

import java.io.File;
import java.io.InputStream;

public class FileTask extends Task<Void, Percent, com.zenvozo.ade.core.Result<File>> {

    private final AttachItem attachItem;
    private final ILayer layer;


    public FileTask(DisposeHelper disposeHelper, AttachItem attachItem, ILayer layer) {
        super(disposeHelper);

        this.attachItem = attachItem;
        this.layer = layer;
    }


    @Override
    protected com.zenvozo.ade.core.Result<File> onBackground(Void... params) throws InterruptedException {
        // This returns the item's own path without reading the layer and without checking that the
        // file exists.
        if (attachItem.getOid() == -1 && attachItem.getFilePath() != null) {
            return new com.zenvozo.ade.core.Result<>(new File(attachItem.getFilePath()));
        }

        // This line is outside the try. A failure here, including a layer that is not a
        // FeatureLayer, escapes as an exception rather than becoming a message result.
        final Row attachRow = attachItem.getAttachRow((FeatureLayer) layer);

        try {
            final String name = attachItem.getName();
            // The size is unboxed from a Long, so a null DATA_SIZE throws here and ends up in the
            // catch.
            final long size = (Long) attachRow.getValue(AttachRow.Fields.DATA_SIZE);
            final InputStream stream = (InputStream) attachRow.getValue(AttachRow.Fields.DATA);

            // The copy goes under the temporary path as the item's file name plus ".tmp", so a
            // stored name with folders stays in that path; two items with the same name write to
            // the same file.
            final File file = new File(LocalManager.temporaryPath, new File(name).getName() + ".tmp");

            // The copy uses a 1024-byte buffer. This task is passed along, which matches its
            // Percent progress type.
            FileUtils.write(new StreamData(file.getName(), stream, size),
                    file, 1024, this);

            return new com.zenvozo.ade.core.Result<>(file);
        } catch (Exception e) {
            return new com.zenvozo.ade.core.Result<>(new Message(R.string.header_sorry,
                    R.string.msg_could_not_open_file));
        }
    }

}
