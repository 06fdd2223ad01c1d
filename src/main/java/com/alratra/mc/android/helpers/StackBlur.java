package com.alratra.mc.android.helpers;

import android.graphics.Bitmap;

/**
 * 图片模糊：三角权重的 stack blur，以两次盒式模糊实现（先行后列，各两遍）。
 */
public class StackBlur {

    /**
     * @param src              原图
     * @param radius           模糊半径
     * @param canReuseInBitmap 可直接在原图（可变时）上修改
     * @return 模糊后的图片，复制失败时为 null
     */
    public static Bitmap stackBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (src == null) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // two box passes of radius r1 and r2 give weights 1..radius+1..1
        int r1 = radius / 2;
        int r2 = radius - r1;
        blurRowsTransposed(pixels, temp, w, h, r1);
        blurRowsTransposed(temp, pixels, h, w, r1);
        blurRowsTransposed(pixels, temp, w, h, r2);
        blurRowsTransposed(temp, pixels, h, w, r2);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each row of in (w x h) and writes the result transposed into out (h x w).
     */
    private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pin = in[row + Math.min(x + r + 1, w - 1)];
                int pout = in[row + Math.max(x - r, 0)];
                sa += (pin >>> 24) - (pout >>> 24);
                sr += ((pin >> 16) & 0xFF) - ((pout >> 16) & 0xFF);
                sg += ((pin >> 8) & 0xFF) - ((pout >> 8) & 0xFF);
                sb += (pin & 0xFF) - (pout & 0xFF);
            }
        }
    }
}
