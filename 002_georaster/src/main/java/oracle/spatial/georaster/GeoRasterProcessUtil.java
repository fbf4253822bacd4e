package oracle.spatial.georaster;

import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.RenderedOp;

/** 
 * Utility class provides image processing methods for GeoRaster.
*/

public class GeoRasterProcessUtil {
  private java.awt.image.RenderedImage  m_img;
  private boolean m_debug = false;
  private byte[][] m_lutData = new byte[3][256];
  private static javax.media.jai.JAI jai;
  static {
    try {
      // Looked up by reflection so the class can load without that class. Any failure falls back
      // to the default JAI instance.
      java.lang.reflect.Method meth = Class.forName("oracle.ord.media.img.Operations").
          getMethod("getDefaultJAIInstance", new Class[]{});
      jai = (javax.media.jai.JAI) meth.invoke(null, new Object[]{});
    } catch (Exception e) {
      jai = javax.media.jai.JAI.getDefaultInstance();
    }
  }

  /** 
  * Constructor
  * @param img the image to be processed
  */
  public GeoRasterProcessUtil(java.awt.image.RenderedImage img) {
    m_img = img;
  }

  /** 
  * Sets the image to be processed
  * @param img an object reference to the image
  */
  public void setImage(java.awt.image.RenderedImage img) {
    m_img = img;
  }

  /** 
  * Gets the  image to be processed
  * @return an object reference to the image
  */
  public java.awt.image.RenderedImage getImage() {
    return m_img;
  }

  /**  
  * Rescales the image to enhance the minimum value of the input grayscale image to 0  and enhances the maximum value of the input to 255
  * It does not work for data with IndexColorModel.
  * @param min value to be enhanced to 0
  * @param max value to be enhanced to 255
  * @return RenderedImage */
  public java.awt.image.RenderedImage amplitudeRescaling(double min, double max) {
    return amplitudeRescaling(0, 256, min, max, false);
  }

  /** 
  * Rescales the image to enhance the minimum value of the input grayscale image to 0  and enhances the maximum value of the input to 255
  * It does not work for data with IndexColorModel.
  * @return RenderedImage
   * @see amplitudeRescaling(double min, double max)
  */
  public java.awt.image.RenderedImage amplitudeRescaling() {
    // Passing true makes min and max unused; the bounds come from the image's own extrema.
    return amplitudeRescaling(0, 256, 0.0, .0, true);
  }

  /** 
  * Normalize the input image.This uses the histogram matching method of the CDF return by JAI and
   * it intoduces approximate gaussian normalization.
  * @return RenderedImage
  */
  public java.awt.image.RenderedImage normalize() {
    int level = 256;
    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    java.awt.image.SampleModel model = img.getSampleModel();
    int length = model.getNumBands();
    ParameterBlock pb = new ParameterBlock();
    pb.addSource(img);
    // Null region and sampling period 1 in both directions mean the histogram counts every pixel.
    pb.add(null);
    pb.add(1);
    pb.add(1);

    RenderedOp op = javax.media.jai.JAI.create("histogram", pb, null);
    // One entry a band, so any number of bands is supported.
    double[] mean = new double[length];
    double[] deviation = new double[length];
    java.util.Arrays.fill(mean, 128.0);
    java.util.Arrays.fill(deviation, 64.0);
    float[][] normalized = new float[length][];
    for (int i = 0; i < length; i++) {
      normalized[i] = new float[level];
      double meanValue = mean[i];
      double doubleSquareDev = 2.0 * deviation[i] * deviation[i];
      // Starts the running sum of a Gaussian with mean 128 and deviation 64; each later entry adds
      // the next sample.
      double neighNum = -meanValue * meanValue / doubleSquareDev;
      normalized[i][0] = (float)Math.exp(neighNum);
      for (int k = 1; k < level; k++) {
        neighNum = (k - meanValue);
        normalized[i][k] =
          normalized[i][k - 1] + (float)Math.exp(-neighNum * neighNum / doubleSquareDev);
      }
    }
    for (int i = 0; i < length; i++) {
      // Divides by the last running sum so the table ends at exactly 1, giving a valid cumulative
      // distribution for matchcdf.
      double dsum = normalized[i][level - 1];
      for (int k = 0; k < level; k++)
        normalized[i][k] = (float)(normalized[i][k] / dsum);
    }
    return javax.media.jai.JAI.create("matchcdf", op, normalized);
  }

  /**
   Enhances the contrast of the given greyscale image by a piecewise-linear transformation.
   <br/> <br/>This does not work for data with IndexColorModel.
    <br/>The JAI piecewise argument includes two arrays and each of them has the same length. 
    The first array(in[0][n] ) stores the inputs to the piecewise-linear transformation, but must be monotonically increasing.
   The second array(out[0][n]) stores the transformation outputs.
   In this example, the values within 0 to 32
   are mapping to 0 -128, and the input values between 32 and 64 are mapping to outputs between 128 and 112, and etc.
   @return RenderedImage
   */
  public java.awt.image.RenderedImage piecewiseLinearStretch() {
    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    // Palette images are not stretched; null is returned.
    if (img.getColorModel() instanceof java.awt.image.IndexColorModel)
      return null;

    float[][][] elements = new float[1][2][];
    // Inputs must increase. Here 32 maps to 128 and 64 maps to 112, so the 32 to 64 range is
    // darkened, and 255 maps to 255.
    elements[0][0] = new float[] { 0.0f, 32.0f, 64.0f, 255.0f };
    elements[0][1] = new float[] { 0.0f, 128.0f, 112.0f, 255.0f };
    return javax.media.jai.JAI.create("piecewise", img, elements);
  }

     /**
      * Enhances the contrast of the given image by making the histogram of the resultant image approximately flat.
      * @return RenderedImage
      */
  public java.awt.image.RenderedImage equalize() {
    int level = 256;
    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    java.awt.image.SampleModel model =
      img.getSampleModel();
    int length = model.getNumBands();
    ParameterBlock pb =
      new ParameterBlock();
    pb.addSource(img);
    pb.add(null);
    pb.add(1);
    pb.add(1);

    RenderedOp op = javax.media.jai.JAI.create("histogram", pb, null);
    float[][] normalized = new float[length][];
    for (int i = 0; i < length; i++) {
      normalized[i] = new float[level];
      for (int k = 0; k < level; k++)
        normalized[i][k] = (float)(k + 1) / level;
    }
    return javax.media.jai.JAI.create("matchcdf", op, normalized);
  }

  /** Changes the brightness of the image
   * <br/><br/>For data with IndexColorModel the color map is shifted instead.
   * @param amount of change
   * @return RenderedImage
  */
  public java.awt.image.RenderedImage changeBrightness(int amount) {
    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    // Example: with amount 40, entry 230 becomes 255; with amount -20, entry 10 becomes 0.
    for (int i = 0; i < 256; i++) {
      m_lutData[0][i] = clampByte(i + amount); // red
      m_lutData[1][i] = clampByte(i + amount); // green
      m_lutData[2][i] = clampByte(i + amount); // blue
    }
   
    javax.media.jai.LookupTableJAI lut = new javax.media.jai.LookupTableJAI(m_lutData);

    if (img instanceof javax.media.jai.RenderedOp) {
      // Renders the chain into a BufferedImage so the check below passes and the palette path can
      // reuse its raster.
      img = ((javax.media.jai.RenderedOp) img).createInstance().getAsBufferedImage();
    }

    if (!(img instanceof java.awt.image.BufferedImage)) {
      return null;
    }

    if (img.getColorModel() instanceof java.awt.image.IndexColorModel) {
        // Pixel values here are palette indices, so the palette colours are shifted instead of the
        // samples.
        return rescale((java.awt.image.BufferedImage) img, 1.0f, (float) amount);
    }
    else {
      try {
        ParameterBlock pb = new ParameterBlock();
    
        // The lookup table has 256 byte entries per band, so other sample types are first
        // converted to bytes.
        if(img.getData().getDataBuffer().getDataType() != java.awt.image.DataBuffer.TYPE_BYTE)
        {
          pb = new ParameterBlock();
          pb.addSource(img);
          pb.add(java.awt.image.DataBuffer.TYPE_BYTE);
          img = javax.media.jai.JAI.create("format", pb, null);
        }

        pb = new ParameterBlock();
        pb.addSource(img);
        pb.add(lut);
        
        img = javax.media.jai.JAI.create("lookup", pb, null);

      }
      catch(Exception e)
      {
        if(m_debug)
          e.printStackTrace();
        return null;
      }
    }

    return img;
}

  /** 
  * Changes the threshold of the image. The JAI threshold method is used to perform image reclassification
   * @param low Lower bound of threshold.
   * @param high Upper bound of threshold.
   * @param constant Value assigned to pixels within the threshold range; all others are left unchanged.
  * @return RenderedImage
   *
  */
  public java.awt.image.RenderedImage changeThreshold(double low, double high, double constant) {
    // Single-entry arrays: JAI applies the same bounds and constant to every band.
    double[] lowArray = { low };
    double[] highArray = { high };
    double[] constantArray = { constant };
    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    ParameterBlock pb = new ParameterBlock();
    pb.addSource(img);
    pb.add(lowArray);
    pb.add(highArray);
    pb.add(constantArray);

    return javax.media.jai.JAI.create("threshold", pb, null);
  }

  /** 
  * Changes the contrast
  * @param ratio of basic value 128, 0 < ratio < 256
  * @return RenderedImage
  */
  public java.awt.image.RenderedImage changeContrast(double ratio) {
    double base = 128.0;
    // Example: ratio 64 gives low 96 and high 160. Then m is 4 and c is -384, so input 96 maps to
    // 0 and input 160 maps to 256.
    double low = base - ratio / 2;
    double high = base + ratio / 2;

    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    RenderedOp op = null;
    java.awt.image.SampleModel sm = img.getSampleModel();
    int nbands = sm.getNumBands();
    int type = sm.getDataType();
    if (type == java.awt.image.DataBuffer.TYPE_BYTE) {
      double m;
      double c;
      // The bounds are equal only when ratio is 0. Every table entry is then computed from 0.
      if (high != low) {
        m = 256.0 / (high - low);
        c = 256.0 - m * high;
      }
      else {
        m = 0.0;
        c = 0.0;
      }

      byte[][] dataLS = new byte[nbands][];
      for (int i = 0; i < nbands; i++)
        dataLS[i] = new byte[256];
      for (int k = 0; k < 256; k++) {
        for (int band = 0; band < nbands; band++) {
          int j = (int)(m * k + c);
          // Results below 0 become 0 and results above 255 become 255.
          dataLS[band][k] = (byte)(j < 0 ? 0x00 : (j > 255 ? 0xff : j & 0x000000FF));
        }
      }
      javax.media.jai.LookupTableJAI lt = new javax.media.jai.LookupTableJAI(dataLS);
      ParameterBlock pb =
        new ParameterBlock();
      pb.addSource(img);
      pb.add(lt);
      op = javax.media.jai.JAI.create("lookup", pb, null);
    }
    else if (type == java.awt.image.DataBuffer.TYPE_USHORT ||
             type == java.awt.image.DataBuffer.TYPE_SHORT) {
      double m;
      double c;
      if (high != low) {
        m = 256.0 / (high - low);
        c = 256.0 - m * high;
      }
      else {
        m = 0.0;
        c = 0.0;
      }

      byte[][] dataLS = new byte[nbands][];
      for (int i = 0; i < nbands; i++)
        dataLS[i] = new byte[65536];

      // One entry is built for every 16-bit input value.
      for (int k = 0; k < 65536; k++) {
        for (int band = 0; band < nbands; band++) {
          int j = (int)(m * k + c);


          dataLS[band][k] = (byte)(j < 0 ? 0x00 : (j > 255 ? 0xff : j &
            0x000000FF));
        }
      }
      javax.media.jai.LookupTableJAI lt = new javax.media.jai.LookupTableJAI(
        dataLS);
      ParameterBlock pb =
        new ParameterBlock();
      pb.addSource(img);
      pb.add(lt);
      op = javax.media.jai.JAI.create("lookup", pb, null);
    }
    else if (type == java.awt.image.DataBuffer.TYPE_INT ||
             type == java.awt.image.DataBuffer.TYPE_FLOAT ||
             type == java.awt.image.DataBuffer.TYPE_DOUBLE) {
      double m;
      double c;
      if (high != low) {
        m = 256.0 / (high - low);
        c = 256.0 - m * high;
      }
      else {
        m = 0.0;
        c = 0.0;
      }

      // Wider sample types get no table; they are rescaled linearly and then formatted to bytes.
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(img);
      pb.add(new double[] { m });
      pb.add(new double[] { c });
      op = javax.media.jai.JAI.create("rescale", pb, null);

      pb = new ParameterBlock();
      pb.addSource(op);
      pb.add(java.awt.image.DataBuffer.TYPE_BYTE);
      op = javax.media.jai.JAI.create("format", pb, null);
    }
    // Null is returned for any data type not handled above.
    return op;
  }

  private java.awt.image.RenderedImage amplitudeRescaling(double base,double range,double min,double max,boolean dynamic) {
    double[] factors = new double[3];
    double[] offsets = new double[3];
    java.awt.image.RenderedImage img = this.m_img;
    if (img == null)
      return null;

    // Palette images are rejected because their samples are indices, not intensities.
    if (img.getColorModel() instanceof java.awt.image.IndexColorModel)
      return null;

    ParameterBlock pb = new ParameterBlock();
    pb.addSource(img);
    pb.add(null);
    pb.add(1);
    pb.add(1);

    RenderedOp op = javax.media.jai.JAI.create("extrema", pb, null);
    double[][] extrema;
    try {
      // The JAI extrema property has one row of per-band minima and one row of per-band maxima.
      extrema = (double[][]) op.getProperty("extrema");
    }
    catch (Exception e) {
      if (m_debug)
        e.printStackTrace();
      return null;
    }
    // The factors and offsets arrays hold three entries, so an image with more than three bands
    // throws here.
    for (int ki = 0; ki < extrema[0].length; ki++) {
      if (!dynamic) {
        extrema[0][ki] = min;
        extrema[1][ki] = max;
      }

      // Worked example: min 50 and max 150 give a factor of 2.56 and an offset of -128, so 50 maps
      // to 0 and 150 maps to 256. The two bounds must differ.
      factors[ki] = range / (extrema[1][ki] - extrema[0][ki]);
      offsets[ki] = range * extrema[0][ki] / (extrema[0][ki] - extrema[1][ki]);
    }

    pb = new ParameterBlock();
    pb.addSource(img);
    pb.add(factors).add(offsets);
    op = javax.media.jai.JAI.create("rescale", pb);

    pb = new ParameterBlock();
    pb.addSource(op);
    pb.add(java.awt.image.DataBuffer.TYPE_BYTE);
    op = javax.media.jai.JAI.create("format", pb, null);
    return op;
  }

 
  private byte clampByte(int arg) {
    if (arg > 255)
      return (byte) 0xFF;
    else if (arg<0)
        return (byte) 0x00;
    else
        return (byte) arg;
}
 
  
  private IndexColorModel rescale(IndexColorModel icm, float a, float b) {
    int mapsize = icm.getMapSize();
    byte r[] = new byte[mapsize];
    byte g[] = new byte[mapsize];
    byte bl[] = new byte[mapsize];
    byte a_[] = new byte[mapsize];
    icm.getReds(r);
    icm.getGreens(g);
    icm.getBlues(bl);
    icm.getAlphas(a_);
    rescale(r, a, b);
    rescale(g, a, b);
    rescale(bl, a, b);
    // An 8-bit colour model limits the palette to 256 entries. Alpha is copied unchanged.
    IndexColorModel newCM = new IndexColorModel(8, mapsize, r, g, bl, a_);
    return newCM;
  }
 
  private void rescale(byte bands[], float a, float b) {
    for (int k = 0; k < bands.length; k++) {
      // Masking reads the signed byte as 0 to 255 before scaling.
      int v = Math.round( (0xff & bands[k]) * a + b);
      if (v < 0)
        v = 0;
      else if (v > 255)
        v = 255;
      bands[k] = (byte)v;
    }
  }

  private java.awt.image.BufferedImage rescale(java.awt.image.BufferedImage img, float a, float b) {
    IndexColorModel icm = (IndexColorModel) img.getColorModel();
    IndexColorModel newCM = rescale(icm, a, b);
    // The new image shares the source raster; only the colour model differs.
    java.awt.image.BufferedImage newImg = new java.awt.image.BufferedImage(newCM, img.
        getRaster(), false, null);
    return newImg;
  }

}
