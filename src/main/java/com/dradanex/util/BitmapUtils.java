/*
 * Two Bitmap helpers: one tests whether an image is mostly black, the other shrinks an image to
 * fit a 720 by 420 box while keeping its aspect ratio.
 */
package com.dradanex.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapUtils {
    //p 判断图片是否大部分是黑色(黑屏)
    public static boolean isMostlyBlack(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds every pixel at once, so this array takes four bytes per pixel of the source.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int pixelColor = Color.BLACK;
        int pixelAlpha = Color.alpha(pixelColor);
        int pixelRed = Color.red(pixelColor);
        int pixelGreen = Color.green(pixelColor);
        int pixelBlue = Color.blue(pixelColor);
        int n_black = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixelColor = pixels[i * width + j];
                int pixelErrorRed = Math.abs(Color.red(pixelColor) - pixelRed);
                int pixelErrorGreen = Math.abs(Color.green(pixelColor) - pixelGreen);
                int pixelErrorBlue = Math.abs(Color.blue(pixelColor) - pixelBlue);
                // A pixel counts as black when each colour channel is below 5; alpha is read but
                // not compared, so transparent black pixels count too.
                if (pixelErrorRed < 5 && pixelErrorGreen < 5 && pixelErrorBlue < 5) {
                    n_black++;
                }
            }
        }
        // Needs at least 70% black pixels: a 100x100 image needs 7000.
        return n_black >= pixels.length * 0.7;
    }

    //p 缩放图片以适应720x420的区域
    //p 返回原图的话，不要调用recycle()函数
    public static Bitmap scaleToFit(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        float areaWidth = 720.0f, areaHeight = 420.0f;
        // The smaller ratio is the limiting side: 1440x840 gives 0.5 and becomes 720x420, while
        // 1000x100 gives min(0.72, 4.2) = 0.72 and becomes 720x72.
        float factor = Math.min(areaWidth / width, areaHeight / height);
        if (factor < 1) {
            float scaledWidth = width * factor, scaledHeight = height * factor;
            return Bitmap.createScaledBitmap(image, (int) scaledWidth, (int) scaledHeight, true);
        } else if (factor > 1) {
            return image;
        } else {
            return image;
        }
    }
}
