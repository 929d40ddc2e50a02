/*
 * Decodes a QR code from an image file. It loads the bitmap at full size, copies its ARGB pixels
 * into a zxing luminance source, binarizes them with HybridBinarizer, and runs QRCodeReader. Both
 * an unreadable file and an image without a code end as null.
 */
package com.meltera.idpauthenticator_zt.zxing.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 解析相册图片中的二维码
 */
public class QrUtils {

    /**
     * @param path 图片路径
     * @return 解析结果，图片无法读取或没有二维码时返回null
     */
    public static Result decodeImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Full-resolution copy: a 4000x3000 image takes 12,000,000 ints, about 48 MB, in addition
        // to the bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER lets zxing spend more time on images that its fast pass misses.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
