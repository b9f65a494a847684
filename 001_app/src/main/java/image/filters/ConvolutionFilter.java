/*
 * Applies a 3x3 convolution to an Android bitmap. Each output pixel's red, green and blue are the
 * kernel-weighted sum of its neighbourhood, divided by divisor, plus offset, then clamped to
 * 0–255. Alpha is copied from the centre pixel. Results go to a new bitmap of the same size and
 * config, and the source bitmap is recycled, so callers must not use it afterwards.
 */
package image.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionFilter {

    public static final int KERNEL_SIZE = 3;

    public double offset = 1.0D;
    public double divisor = 1.0D;
    public double kernel[][];

    /**
     * The loops in apply, setKernel and fillKernel always run to KERNEL_SIZE, so size must be at
     * least 3.
     */
    public ConvolutionFilter(int size) {
        kernel = new double[size][size];
    }

    public static Bitmap apply(Bitmap src, ConvolutionFilter filter) {
        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(w, h, src.getConfig());

        int[][] pixels = new int[KERNEL_SIZE][KERNEL_SIZE];
        int r, g, b, a;
        // Channel sums are kept as doubles and truncated only once, after division
        double rs, gs, bs;

        // Windows stop two pixels short of each edge, so the output's one-pixel border is never
        // written. Images under 3 pixels wide or tall get no output pixels at all.
        for (int y = 0; y < h - 2; y++) {
            for (int x = 0; x < w - 2; x++) {
                for (int i = 0; i < KERNEL_SIZE; i++) {
                    for (int j = 0; j < KERNEL_SIZE; j++) {
                        // i steps along x and j along y, so kernel[i][j] is indexed column first.
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }

                a = Color.alpha(pixels[1][1]);
                rs = gs = bs = 0;

                for (int i = 0; i < KERNEL_SIZE; i++) {
                    for (int j = 0; j < KERNEL_SIZE; j++) {
                        rs += Color.red(pixels[i][j]) * filter.kernel[i][j];
                        gs += Color.green(pixels[i][j]) * filter.kernel[i][j];
                        bs += Color.blue(pixels[i][j]) * filter.kernel[i][j];
                    }
                }

                // With every weight 1, divisor 9 and offset 1, nine reds of 90 give 810 / 9 + 1 =
                // 91.
                r = (int) (rs / filter.divisor + filter.offset);
                if (r < 0) {
                    r = 0;
                } else if (r > 255) {
                    r = 255;
                }

                g = (int) (gs / filter.divisor + filter.offset);
                if (g < 0) {
                    g = 0;
                } else if (g > 255) {
                    g = 255;
                }

                b = (int) (bs / filter.divisor + filter.offset);
                if (b < 0) {
                    b = 0;
                } else if (b > 255) {
                    b = 255;
                }

                bmOut.setPixel(x + 1, y + 1, Color.argb(a, r, g, b));
            }
        }
        src.recycle();
        return bmOut;
    }

    public void setKernel(double[][] kernel) {
        for (int i = 0; i < KERNEL_SIZE; i++) {
            for (int j = 0; j < KERNEL_SIZE; j++) {
                this.kernel[i][j] = kernel[i][j];
            }
        }
    }

    public void fillKernel(double value) {
        for (int i = 0; i < KERNEL_SIZE; i++) {
            for (int j = 0; j < KERNEL_SIZE; j++) {
                this.kernel[i][j] = value;
            }
        }
    }
}
