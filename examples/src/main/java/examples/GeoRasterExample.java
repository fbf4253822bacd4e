package examples;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import oracle.spatial.georaster.GeoRasterProcessUtil;

/**
 * Enhances a dull grey image in several ways and writes each result as a PNG into the folder
 * named by the first argument. A grey or RGB image file given as second argument is used instead
 * of the made one.
 */
public class GeoRasterExample {
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "out");
        dir.mkdirs();
        BufferedImage img = args.length > 1 ? ImageIO.read(new File(args[1])) : dullImage();
        GeoRasterProcessUtil util = new GeoRasterProcessUtil(img);
        write(dir, "original", img);
        write(dir, "rescaled-80-160", util.amplitudeRescaling(80, 160));
        write(dir, "rescaled-dynamic", util.amplitudeRescaling());
        write(dir, "normalized", util.normalize());
        write(dir, "equalized", util.equalize());
        write(dir, "piecewise", util.piecewiseLinearStretch());
        write(dir, "brighter", util.changeBrightness(60));
        write(dir, "threshold", util.changeThreshold(100, 140, 255));
        write(dir, "contrast", util.changeContrast(96));
    }

    /** A 256 x 256 grey image of rings and a left-to-right ramp, all between 60 and 180. */
    private static BufferedImage dullImage() {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                double r = Math.hypot(x - 128, y - 128);
                img.getRaster().setSample(x, y, 0, (int) (90 + x / 8.5 + 30 * Math.cos(r / 12)));
            }
        }
        return img;
    }

    private static void write(File dir, String name, RenderedImage img) throws IOException {
        File file = new File(dir, name + ".png");
        ImageIO.write(img, "png", file);
        System.out.println("wrote " + file);
    }
}
