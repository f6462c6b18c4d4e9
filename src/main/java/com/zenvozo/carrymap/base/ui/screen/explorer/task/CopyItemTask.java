/*
 * Copies a library item's file or folder into LocalManager.localPath in a background task.
 * onBackground rejects a missing source, picks a free target name, and hands off to the recursive
 * copy. An IOException deletes the partial target and gives an invalid Result with a message. A
 * cancellation also deletes it and is rethrown, so the Task sees the interruption.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.task;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file (or a folder) into the library folder under a name that is still free. A
 * cancelled copy leaves nothing behind.
 */
public class CopyItemTask extends Task<Void, Void, Result> {

    private final FileSource source;

    public CopyItemTask(FileSource source, DisposeHelper disposeHelper) {
        super(disposeHelper);
        this.source = source;
    }

    @Override
    protected Result onBackground(Void... params) throws InterruptedException {
        // A missing source is rejected before anything is created in the library folder.
        File from = source.getFile();
        if (!from.exists()) {
            return Result.invalid(new Message(R.string.header_sorry, R.string.msg_failed_copy_operation));
        }
        File to = FileUtils.getFreeName(new File(LocalManager.localPath, from.getName()));
        try {
            copy(from, to);
            return Result.valid();
        } catch (IOException e) {
            // The partial target, file or folder, is removed before the failure is reported.
            FileUtils.deleteFile(to);
            return Result.invalid(new Message(R.string.header_sorry, R.string.msg_failed_copy_operation));
        } catch (InterruptedException e) {
            FileUtils.deleteFile(to);
            // Rethrown after cleanup so the cancellation reaches the Task instead of turning into
            // a result.
            throw e;
        }
    }

    private void copy(File from, File to) throws IOException, InterruptedException {
        if (from.isDirectory()) {
            // mkdirs also returns false for an existing folder, so only a path that is still not a
            // folder fails.
            if (!to.mkdirs() && !to.isDirectory()) {
                throw new IOException("Cannot create " + to);
            }
            // listFiles gives null for an unreadable folder, which is then copied as an empty
            // folder.
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
            return;
        }
        // The file is copied in 64 KiB chunks; for example, a 200 KiB file takes four reads.
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancellation is checked after each read and before writing, so an empty file is
                // never checked.
                if (isCancelled() || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, read);
            }
        }
    }
}
