// Stand-in for the old image-chooser library's ChosenImages, the result of a multiple choice.
// The app never asks to choose several images, so ImageChooserManager never makes one; the type
// exists for ImageChooserListener.onImagesChosen. Not the real library.
package com.kbeanie.imagechooser.api;

/**
 * Holds no images, unlike the library's.
 */
public final class ChosenImages {
    private ChosenImages() {
    }
}
