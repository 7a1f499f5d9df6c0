/* Part of the cropper replacement (see CropImage): only the guideline choice that the app passes. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
