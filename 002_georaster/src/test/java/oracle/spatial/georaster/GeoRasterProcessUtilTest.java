package oracle.spatial.georaster;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import org.junit.jupiter.api.Test;

/**
 * Tests GeoRasterProcessUtil's pixel operations on one-row images: rescaling, histogram matching,
 * piecewise stretching, thresholds, brightness and contrast. Helpers build a grey image of a
 * chosen data type or a grey-ramp palette image and read one band back as ints, which each test
 * compares with worked values. Operations give null instead of an image when the util holds no
 * image, and some of them also for a palette image.
 */
class GeoRasterProcessUtilTest {

    /** A one-row grey image of the given data type holding the given samples. */
    private static BufferedImage grey(int type, double... samples) {
        ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false,
            false, Transparency.OPAQUE, type);
        WritableRaster r = cm.createCompatibleWritableRaster(samples.length, 1);
        for (int x = 0; x < samples.length; x++)
            r.setSample(x, 0, 0, samples[x]);
        return new BufferedImage(cm, r, false, null);
    }

    /** A palette image whose entry i is grey level i, with pixels 10 and 230. */
    private static BufferedImage palette() {
        byte[] ramp = new byte[256];
        for (int i = 0; i < 256; i++)
            ramp[i] = (byte) i;
        BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED,
            new IndexColorModel(8, 256, ramp, ramp, ramp));
        img.getRaster().setSample(0, 0, 0, 10);
        img.getRaster().setSample(1, 0, 0, 230);
        return img;
    }

    private static int[] band(RenderedImage img, int b) {
        Raster r = img.getData();
        // Reads the whole row of band b as ints, whatever the image's data type.
        return r.getSamples(0, 0, r.getWidth(), 1, b, (int[]) null);
    }

    @Test
    void rescalesAmplitudeToGivenAndOwnBounds() {
        GeoRasterProcessUtil util = new GeoRasterProcessUtil(grey(DataBuffer.TYPE_BYTE, 50, 100, 150, 200));
        RenderedImage given = util.amplitudeRescaling(50, 150);
        // 100 lands halfway, 128; 200 lies above the upper bound 150 and is cut to 255.
        assertArrayEquals(new int[] {0, 128, 255, 255}, band(given, 0));
        assertEquals(DataBuffer.TYPE_BYTE, given.getSampleModel().getDataType());
        // The image's own extrema 50 and 200 become the bounds.
        assertArrayEquals(new int[] {0, 85, 171, 255}, band(util.amplitudeRescaling(), 0));
    }

    @Test
    void matchesHistogramToFlatAndGaussianCdf() {
        // Half the pixels are 0, a quarter 100, a quarter 200.
        GeoRasterProcessUtil util = new GeoRasterProcessUtil(grey(DataBuffer.TYPE_BYTE, 0, 0, 100, 200));
        // Cumulative shares 0.5, 0.75 and 1 times 255 give 127.5, 191.25 and 255, truncated.
        assertArrayEquals(new int[] {127, 127, 191, 255}, band(util.equalize(), 0));
        // Quantiles 0.5 and 0.75 of the Gaussian (mean 128, deviation 64) cut to 0..255.
        assertArrayEquals(new int[] {128, 128, 169, 255}, band(util.normalize(), 0));
        // Every band of a four-band image gets the Gaussian too.
        BufferedImage four = new BufferedImage(4, 1, BufferedImage.TYPE_4BYTE_ABGR);
        for (int b = 0; b < 4; b++)
            four.getRaster().setSamples(0, 0, 4, 1, b, new int[] {0, 0, 100, 200});
        // Band 3 holds the same samples as the others and gets the same result.
        assertArrayEquals(new int[] {128, 128, 169, 255}, band(new GeoRasterProcessUtil(four).normalize(), 3));
    }

    @Test
    void stretchesPiecewiseAndThresholds() {
        GeoRasterProcessUtil util = new GeoRasterProcessUtil(grey(DataBuffer.TYPE_BYTE, 16, 48, 100, 255));
        // 0..32 -> 0..128, 32..64 -> 128..112, 64..255 -> 112..255.
        assertArrayEquals(new int[] {64, 120, 139, 255}, band(util.piecewiseLinearStretch(), 0));
        // Samples from 48 to 100, both bounds included, become 7; 16 and 255 stay.
        assertArrayEquals(new int[] {16, 7, 7, 255}, band(util.changeThreshold(48, 100, 7), 0));
    }

    @Test
    void changesBrightnessOfGreyImages() {
        GeoRasterProcessUtil util = new GeoRasterProcessUtil(grey(DataBuffer.TYPE_BYTE, 10, 100, 230));
        RenderedImage brighter = util.changeBrightness(40);
        // The grey band goes through the red, green and blue tables.
        assertEquals(3, brighter.getSampleModel().getNumBands());
        for (int b = 0; b < 3; b++)
            assertArrayEquals(new int[] {50, 140, 255}, band(brighter, b));
        // 10 - 20 goes below zero and is cut to 0.
        assertArrayEquals(new int[] {0, 80, 210}, band(util.changeBrightness(-20), 0));
        // A result of an earlier operation is rendered first; 230 stays cut at 255.
        util.setImage(brighter);
        // Band 2 of the brighter image holds 50, 140, 255; minus 20 gives 30, 120, 235.
        assertArrayEquals(new int[] {30, 120, 235}, band(util.changeBrightness(-20), 2));
        // Wider samples are first formatted to bytes (300 to 255).
        util.setImage(grey(DataBuffer.TYPE_USHORT, 100, 300));
        // 300 is cut to 255 before the shift, so 255 + 10 is cut again.
        assertArrayEquals(new int[] {110, 255}, band(util.changeBrightness(10), 0));
    }

    @Test
    void changesBrightnessOfPaletteImageByShiftingThePalette() {
        BufferedImage img = palette();
        BufferedImage out = (BufferedImage) new GeoRasterProcessUtil(img).changeBrightness(40);
        // The raster is shared unchanged; only the palette entries move by 40.
        assertSame(img.getRaster(), out.getRaster());
        IndexColorModel icm = (IndexColorModel) out.getColorModel();
        assertEquals(50, icm.getRed(10));
        assertEquals(50, icm.getBlue(10));
        // Entry 230 plus 40 is cut to 255.
        assertEquals(255, icm.getGreen(230));
        // 0x32 is 50 in each colour channel with full alpha.
        assertEquals(0xFF323232, out.getRGB(0, 0));
    }

    @Test
    void changesContrastOfByteUshortAndFloatData() {
        // Ratio 64 stretches 96..160 to 0..256; results are cut to bytes.
        for (int type : new int[] {DataBuffer.TYPE_BYTE, DataBuffer.TYPE_USHORT, DataBuffer.TYPE_FLOAT}) {
            GeoRasterProcessUtil util = new GeoRasterProcessUtil(grey(type, 0, 96, 100, 128, 159, 160, 200));
            RenderedImage out = util.changeContrast(64);
            assertEquals(DataBuffer.TYPE_BYTE, out.getSampleModel().getDataType(), "type " + type);
            // (v - 96) * 4: 100 gives 16, 128 gives 128, 159 gives 252; 160 gives 256, cut to 255,
            // and 0 is below 96.
            assertArrayEquals(new int[] {0, 0, 16, 128, 252, 255, 255}, band(out, 0), "type " + type);
            // Ratio 0 turns every sample to 0.
            assertArrayEquals(new int[7], band(util.changeContrast(0), 0), "type " + type);
        }
    }

    @Test
    void answersNullWithoutImageAndForPaletteWhereUnsupported() {
        GeoRasterProcessUtil none = new GeoRasterProcessUtil(null);
        assertNull(none.amplitudeRescaling(50, 150));
        assertNull(none.amplitudeRescaling());
        assertNull(none.normalize());
        assertNull(none.equalize());
        assertNull(none.piecewiseLinearStretch());
        assertNull(none.changeBrightness(10));
        assertNull(none.changeThreshold(0, 10, 1));
        assertNull(none.changeContrast(64));
        GeoRasterProcessUtil pal = new GeoRasterProcessUtil(palette());
        // A palette image still brightens, but rescaling and piecewise stretching give null.
        assertNull(pal.amplitudeRescaling(50, 150));
        assertNull(pal.amplitudeRescaling());
        assertNull(pal.piecewiseLinearStretch());
    }
}
