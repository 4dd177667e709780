/*
 * Converts between Drawable, Bitmap and PNG bytes, and makes bitmaps from views. Bitmap creation
 * and decoding are tried once. If an attempt throws, System.gc() is requested, and if no bitmap
 * results, a second attempt follows: RGB_565 instead of ARGB_8888, a quarter-size decode, or the
 * same call again. The bitmap methods return null when both attempts fail.
 */
package jp.selmelor.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ビットマップ関連のユーティリティ実装。
 */
public final class BitmapUtils {

    /**
     * ドローアブルをビットマップへ変換します。
     *
     * @param drawable 元となるドローアブル
     * @return 変換したビットマップ
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // A BitmapDrawable hands back its own bitmap without any drawing; any other drawable is
        // drawn into a new bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intWidth = drawable.getIntrinsicWidth();
            int intHeight = drawable.getIntrinsicHeight();
            // Drawables that may be transparent need ARGB_8888 to keep alpha. Opaque ones use
            // RGB_565, which has no alpha channel and half the bytes per pixel.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                    ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            try {
                bitmap = Bitmap.createBitmap(intWidth, intHeight, config);
            } catch (OutOfMemoryError oome) {
                oome.toString();
                System.gc();
            } catch (Exception e) {
                e.toString();
                System.gc();
            }
            // The fallback always uses RGB_565, so a translucent drawable loses its alpha. An
            // intrinsic width or height of zero or less makes both createBitmap calls throw, and
            // null is returned.
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError oome) {
                    oome.toString();
                } catch (Exception e) {
                    e.toString();
                }
            }
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                // setBounds changes the caller's drawable, and those bounds stay set after return.
                drawable.setBounds(0, 0, intWidth, intHeight);
                drawable.draw(canvas);
            }
        }
        return bitmap;
    }

    /**
     * ビットマップをPNG形式のバイト配列へ変換します。
     *
     * @param bitmap 元となるビットマップ
     * @return PNG形式のバイト配列
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        // Four bytes per pixel is only an initial capacity; for example, 100 by 50 pixels reserves
        // 20000 bytes, and the stream grows if needed.
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        try {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
            // everything written.
            return baos.toByteArray();
        } catch (IOException e) {
            e.toString();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.toString();
            }
        }
        return null;
    }

    /**
     * バイト配列をビットマップへ変換します。
     *
     * @param bytes 元となるバイト配列
     * @return 変換したビットマップ
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                    options);
        } catch (OutOfMemoryError oome) {
            oome.toString();
            System.gc();
        } catch (Exception e) {
            e.toString();
            System.gc();
        }
        if (bitmap == null) {
            try {
                // A sample size of 4 keeps every fourth pixel in each direction, so 4000 by 3000
                // decodes as 1000 by 750, a sixteenth of the pixels. Bytes that cannot be decoded
                // at all give null on both attempts.
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        options);
            } catch (OutOfMemoryError oome) {
                oome.toString();
            } catch (Exception e) {
                e.toString();
            }
        }
        return bitmap;
    }

    /**
     * ビューと同じサイズのビットマップを作成します。
     *
     * @param view 元となるビュー
     * @return 作成したビットマップ
     */
    public static Bitmap createViewBitmap(View view) {
        Bitmap bmp = null;
        try {
            // Returns a blank bitmap sized like the view. A view not yet laid out has width or
            // height 0, both createBitmap calls throw, and null results.
            bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oome) {
            oome.toString();
            System.gc();
        } catch (Exception e) {
            e.toString();
            System.gc();
        }
        if (bmp == null) {
            try {
                bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError oome) {
                oome.toString();
            } catch (Exception e) {
                e.toString();
            }
        }
        return bmp;
    }

    /**
     * ビューの描画キャッシュを取得します。
     *
     * @param view 元となるビュー
     * @return 描画キャッシュのビットマップ
     */
    public static Bitmap getViewDrawingCache(View view) {
        Bitmap bmp = null;
        try {
            // A null cache also leads to the second call, which repeats the same request;
            // System.gc() has been requested only if the first call threw.
            bmp = view.getDrawingCache();
        } catch (OutOfMemoryError oome) {
            oome.toString();
            System.gc();
        } catch (Exception e) {
            e.toString();
            System.gc();
        }
        if (bmp == null) {
            try {
                bmp = view.getDrawingCache();
            } catch (OutOfMemoryError oome) {
                oome.toString();
            } catch (Exception e) {
                e.toString();
            }
        }
        return bmp;
    }

}
