// Stand-in for the PinView library's PinViewSettings: how a PinView looks and behaves, made with
// its Builder. Not the real library.
package com.dpizarro.pinview.library;

public final class PinViewSettings {
    final int numberPinBoxes;
    final String split;
    final boolean maskPassword;
    final boolean deleteOnClick;
    final boolean keyboardMandatory;
    final boolean nativePinBox;
    final int colorTextPinBox;
    final float textSizePinBox;

    private PinViewSettings(Builder builder) {
        numberPinBoxes = builder.numberPinBoxes;
        split = builder.split;
        maskPassword = builder.maskPassword;
        deleteOnClick = builder.deleteOnClick;
        keyboardMandatory = builder.keyboardMandatory;
        nativePinBox = builder.nativePinBox;
        colorTextPinBox = builder.colorTextPinBox;
        textSizePinBox = builder.textSizePinBox;
    }

    public static final class Builder {
        private int numberPinBoxes = 4;
        private String split = "";
        private boolean maskPassword;
        private boolean deleteOnClick;
        private boolean keyboardMandatory;
        private boolean nativePinBox;
        private int colorTextPinBox = 0xFF000000;
        /** In pixels; 0 keeps the EditText's own size. */
        private float textSizePinBox;

        public Builder withNumberPinBoxes(int numberPinBoxes) {
            this.numberPinBoxes = numberPinBoxes;
            return this;
        }

        /** Text shown between two boxes; it is not part of the PIN. */
        public Builder withSplit(String split) {
            this.split = split;
            return this;
        }

        public Builder withMaskPassword(boolean maskPassword) {
            this.maskPassword = maskPassword;
            return this;
        }

        /** Tapping a filled box clears it. */
        public Builder withDeleteOnClick(boolean deleteOnClick) {
            this.deleteOnClick = deleteOnClick;
            return this;
        }

        /** The soft keyboard is opened on the first box when the view is set up. */
        public Builder withKeyboardMandatory(boolean keyboardMandatory) {
            this.keyboardMandatory = keyboardMandatory;
            return this;
        }

        /** Boxes keep the platform EditText look unless a custom drawable is set. */
        public Builder withNativePinBox(boolean nativePinBox) {
            this.nativePinBox = nativePinBox;
            return this;
        }

        public Builder withColorTextPinBox(int color) {
            this.colorTextPinBox = color;
            return this;
        }

        public Builder withTextSizePinBox(float sizePx) {
            this.textSizePinBox = sizePx;
            return this;
        }

        public PinViewSettings build() {
            if (numberPinBoxes < 1) {
                throw new IllegalArgumentException("numberPinBoxes must be at least 1");
            }
            return new PinViewSettings(this);
        }
    }
}
