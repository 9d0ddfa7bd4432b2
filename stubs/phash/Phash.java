/*
 * Stand-in for the outside phash tool (the command `run <png>`) and its native library: a DCT
 * perceptual hash of an image. Grey levels scaled to 32x32, a 2-D DCT, the top-left 8x8
 * coefficients, one bit for each above their median, printed as 16 hex digits.
 */
package phash;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Phash {

    private static final int SIZE = 32;
    private static final int LOW = 8;

    public static void main(String[] args) throws IOException {
        System.out.println(hash(args[0]));
    }

    /** The image's phash as 16 hex digits. */
    public static String hash(String imagePath) throws IOException {
        BufferedImage image = ImageIO.read(new File(imagePath));
        if (image == null) {
            throw new IOException("Not an image: " + imagePath);
        }
        BufferedImage small = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, SIZE, SIZE, null);
        g.dispose();

        double[][] grey = new double[SIZE][SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int rgb = small.getRGB(x, y);
                grey[y][x] = 0.299 * (rgb >> 16 & 0xFF) + 0.587 * (rgb >> 8 & 0xFF) + 0.114 * (rgb & 0xFF);
            }
        }

        double[] low = new double[LOW * LOW];
        for (int v = 0; v < LOW; v++) {
            for (int u = 0; u < LOW; u++) {
                double sum = 0;
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        sum += grey[y][x] * Math.cos((2 * x + 1) * u * Math.PI / (2 * SIZE))
                                * Math.cos((2 * y + 1) * v * Math.PI / (2 * SIZE));
                    }
                }
                low[v * LOW + u] = sum;
            }
        }
        double[] sorted = low.clone();
        Arrays.sort(sorted);
        double median = (sorted[LOW * LOW / 2 - 1] + sorted[LOW * LOW / 2]) / 2;

        long bits = 0;
        for (double c : low) {
            bits = bits << 1 | (c > median ? 1 : 0);
        }
        return String.format("%016x", bits);
    }
}
