// Stand-in for android-image-cropper (com.theartofdev.edmodo.cropper): no registry here serves it.
// The app only names the guidelines setting of the crop view.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** Crop-frame guidelines; the stand-in's crop has no frame on screen to draw them on. */
    public enum Guidelines { ON }
}
