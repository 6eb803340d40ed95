// Stand-in for the old image-chooser library's ChosenImage: the chosen image copied into the
// app's files, and its thumbnail. Not the real library.
package com.kbeanie.imagechooser.api;

/**
 * Lacks the library's small-thumbnail path, getFileThumbnailSmall.
 */
public final class ChosenImage {
    private final String filePathOriginal;
    private final String fileThumbnail;

    ChosenImage(String filePathOriginal, String fileThumbnail) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    /** Null when the manager was told not to create thumbnails. */
    public String getFileThumbnail() {
        return fileThumbnail;
    }
}
