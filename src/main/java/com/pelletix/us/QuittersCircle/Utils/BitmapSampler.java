package com.pelletix.us.QuittersCircle.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class BitmapSampler {

    /**
     * Divides the shorter image side by the matching requested side, rounded. For 4000x3000 with
     * 800x600 requested, that is 3000/600 = 5, and 12,000,000/25 stays under the 1,920,000 cap.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Ratio between the shorter side and the matching requested side
            int shorterSide=width > height ? height : width;
            int requestedSide=width > height ? reqHeight : reqWidth;

            inSampleSize = Math.round((float) shorterSide / (float) requestedSide);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory budget, so we
            // should sample down further.
            float totalPixels = width * height;

            // Anything more than 4x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 4;

            // For an 8000x1000 panorama with 400x400 requested, the start is round(2.5) = 3. That
            // leaves 888,888 pixels, over the 640,000 cap, so the value rises to 4 (500,000).
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * The first decode only fills in the size. If the size cannot be read, the sample stays 1 and
     * the second decode does the real load.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
