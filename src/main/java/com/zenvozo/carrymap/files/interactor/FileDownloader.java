package com.zenvozo.carrymap.files.interactor;

import com.zenvozo.ade.core.util.file.FileInput;

import java.io.File;

/**
 * Brings an attached file to a local file that other applications can open. A file picked on
 * the device (not yet stored with the feature) is already local and is handed on as it is; a
 * subclass fetches content kept elsewhere, for one in a layer's attachment table.
 */
public class FileDownloader {

    private final FileInput fileInput;

    public FileDownloader(FileInput fileInput) {
        this.fileInput = fileInput;
    }

    public FileInput getFileInput() {
        return fileInput;
    }

    /**
     * The local file with the content; null when there is none.
     */
    public File download() {
        if (fileInput instanceof FileInput.FromFilePath) {
            File file = ((FileInput.FromFilePath) fileInput).getFile();
            // A path whose file no longer exists gives null.
            return file.exists() ? file : null;
        }
        // Inputs that are not local file paths give null here.
        return null;
    }
}
