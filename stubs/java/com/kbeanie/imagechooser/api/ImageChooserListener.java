// Stand-in for the old image-chooser library's ImageChooserListener: hears of the chosen image
// (on a background thread) or of an error. Not the real library.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
