// Stand-in for javax.media.jai.JAI of Java Advanced Imaging (JAI), which no registry here serves.
// It renders at once, on the pixels, the eight operations this project names: histogram,
// matchcdf, piecewise, format, lookup, threshold, rescale and extrema, with the parameters in the
// order and form their callers pass them.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.HashMap;
import java.util.Map;

/** Creates operation nodes. Where a parameter array has fewer entries than the image has bands,
 * its first entry serves every band. */
public class JAI {
    private static final JAI DEFAULT = new JAI();

    private interface Sample {
        double map(int band, double value);
    }

    public static JAI getDefaultInstance() {
        return DEFAULT;
    }

    /** Runs an operation on one source with one parameter. */
    public static RenderedOp create(String name, RenderedImage source, Object param) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source);
        pb.add(param);
        return create(name, pb, null);
    }

    public static RenderedOp create(String name, ParameterBlock pb) {
        return create(name, pb, null);
    }

    /**
     * Runs an operation; the hints are ignored. Parameters after the source:
     * extrema and histogram: roi (null), xPeriod, yPeriod (the image passes through; the
     * histogram has 256 bins of width 1 from 0); matchcdf: float[band][bin] target CDF, the
     * source carrying a "histogram" property; piecewise: float[band][0 inputs, 1 outputs][];
     * format: data type; lookup: LookupTableJAI; threshold: double[] low, high, constants;
     * rescale: double[] constants, offsets. Integer results are rounded and clamped to the type.
     */
    public static RenderedOp create(String name, ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        SampleModel sm = src.getSampleModel();
        int type = sm.getDataType();
        int bands = sm.getNumBands();
        Map<String, Object> props = new HashMap<>();
        BufferedImage out;
        switch (name.toLowerCase()) {
        case "extrema":
        case "histogram": {
            Raster in = src.getData();
            int xPeriod = pb.getIntParameter(1);
            int yPeriod = pb.getIntParameter(2);
            double[][] extrema = new double[2][bands];
            java.util.Arrays.fill(extrema[0], Double.POSITIVE_INFINITY);
            java.util.Arrays.fill(extrema[1], Double.NEGATIVE_INFINITY);
            int[][] bins = new int[bands][256];
            for (int y = 0; y < in.getHeight(); y += yPeriod) {
                for (int x = 0; x < in.getWidth(); x += xPeriod) {
                    for (int b = 0; b < bands; b++) {
                        double v = in.getSampleDouble(in.getMinX() + x, in.getMinY() + y, b);
                        extrema[0][b] = Math.min(extrema[0][b], v);
                        extrema[1][b] = Math.max(extrema[1][b], v);
                        if (v >= 0 && v < 256)
                            bins[b][(int) v]++;
                    }
                }
            }
            props.put(name.toLowerCase(), name.equalsIgnoreCase("extrema") ? extrema : bins);
            out = toBuffered(src, type, bands);
            break;
        }
        case "matchcdf": {
            // A value in bin i becomes the first bin j whose target CDF reaches the source CDF at i.
            int[][] bins = (int[][]) src.getProperty("histogram");
            float[][] cdf = (float[][]) pb.getObjectParameter(0);
            int[][] match = new int[bands][256];
            for (int b = 0; b < bands; b++) {
                int total = 0;
                for (int count : bins[b])
                    total += count;
                float[] target = cdf[Math.min(b, cdf.length - 1)];
                int sum = 0;
                int j = 0;
                for (int i = 0; i < 256; i++) {
                    sum += bins[b][i];
                    while (j < 255 && target[j] < (double) sum / total)
                        j++;
                    match[b][i] = j;
                }
            }
            out = point(src, type, bands, (b, v) -> v >= 0 && v < 256 ? match[b][(int) v] : v);
            break;
        }
        case "piecewise": {
            float[][][] bp = (float[][][]) pb.getObjectParameter(0);
            out = point(src, type, bands, (b, v) -> {
                float[] x = bp[Math.min(b, bp.length - 1)][0];
                float[] y = bp[Math.min(b, bp.length - 1)][1];
                if (v <= x[0])
                    return y[0];
                for (int i = 1; i < x.length; i++)
                    if (v <= x[i])
                        return y[i - 1] + (v - x[i - 1]) * (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
                return y[x.length - 1];
            });
            break;
        }
        case "format":
            out = point(src, pb.getIntParameter(0), bands, (b, v) -> v);
            break;
        case "lookup": {
            // One source band through an n-band table gives n bands, and the other way round.
            byte[][] table = ((LookupTableJAI) pb.getObjectParameter(0)).data;
            out = point(src, DataBuffer.TYPE_BYTE, Math.max(bands, table.length),
                (b, v) -> table[Math.min(b, table.length - 1)][(int) v] & 0xFF);
            break;
        }
        case "threshold": {
            double[] low = (double[]) pb.getObjectParameter(0);
            double[] high = (double[]) pb.getObjectParameter(1);
            double[] constants = (double[]) pb.getObjectParameter(2);
            out = point(src, type, bands, (b, v) -> v >= entry(low, b) && v <= entry(high, b)
                ? entry(constants, b) : v);
            break;
        }
        case "rescale": {
            double[] constants = (double[]) pb.getObjectParameter(0);
            double[] offsets = (double[]) pb.getObjectParameter(1);
            out = point(src, type, bands, (b, v) -> v * entry(constants, b) + entry(offsets, b));
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown operation: " + name);
        }
        return new RenderedOp(out, props);
    }

    private static double entry(double[] values, int band) {
        return values[Math.min(band, values.length - 1)];
    }

    private static BufferedImage toBuffered(RenderedImage src, int type, int bands) {
        if (src instanceof BufferedImage)
            return (BufferedImage) src;
        if (src instanceof RenderedOp)
            return ((RenderedOp) src).getAsBufferedImage();
        return point(src, type, bands, (b, v) -> v);
    }

    /** Maps every sample of the source into a new image of the given type and band count; a
     * source with fewer bands gives its last band to the others. */
    private static BufferedImage point(RenderedImage src, int type, int bands, Sample f) {
        Raster in = src.getData();
        ColorModel cm = src.getColorModel();
        if (cm == null || type != src.getSampleModel().getDataType() || bands != in.getNumBands()) {
            boolean alpha = bands == 2 || bands == 4;
            cm = new ComponentColorModel(
                ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB), alpha,
                false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
        }
        WritableRaster raster = cm.createCompatibleWritableRaster(in.getWidth(), in.getHeight());
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                for (int b = 0; b < bands; b++) {
                    double v = in.getSampleDouble(in.getMinX() + x, in.getMinY() + y,
                        Math.min(b, in.getNumBands() - 1));
                    raster.setSample(x, y, b, clamp(f.map(b, v), type));
                }
            }
        }
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    private static double clamp(double v, int type) {
        switch (type) {
        case DataBuffer.TYPE_BYTE:
            return Math.max(0, Math.min(255, Math.round(v)));
        case DataBuffer.TYPE_USHORT:
            return Math.max(0, Math.min(65535, Math.round(v)));
        case DataBuffer.TYPE_SHORT:
            return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        case DataBuffer.TYPE_INT:
            return Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(v)));
        default:
            return v;
        }
    }
}
