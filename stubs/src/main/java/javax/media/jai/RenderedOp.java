// Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (JAI), which no registry here
// serves: the result of JAI.create, already rendered into a BufferedImage, with the properties
// the operation set (such as "extrema").
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

/** The rendered result of an operation; answers every RenderedImage call from its image. */
public class RenderedOp implements RenderedImage {
    private final BufferedImage image;
    private final Map<String, Object> properties;

    RenderedOp(BufferedImage image, Map<String, Object> properties) {
        this.image = image;
        this.properties = properties;
    }

    /** Returns this node: its rendering is made when it is created. */
    public RenderedOp createInstance() {
        return this;
    }

    public BufferedImage getAsBufferedImage() {
        return image;
    }

    public Object getProperty(String name) {
        Object value = properties.get(name);
        return value != null ? value : java.awt.Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    public Vector<RenderedImage> getSources() {
        return null;
    }

    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    public SampleModel getSampleModel() {
        return image.getSampleModel();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getMinX() {
        return image.getMinX();
    }

    public int getMinY() {
        return image.getMinY();
    }

    public int getNumXTiles() {
        return image.getNumXTiles();
    }

    public int getNumYTiles() {
        return image.getNumYTiles();
    }

    public int getMinTileX() {
        return image.getMinTileX();
    }

    public int getMinTileY() {
        return image.getMinTileY();
    }

    public int getTileWidth() {
        return image.getTileWidth();
    }

    public int getTileHeight() {
        return image.getTileHeight();
    }

    public int getTileGridXOffset() {
        return image.getTileGridXOffset();
    }

    public int getTileGridYOffset() {
        return image.getTileGridYOffset();
    }

    public Raster getTile(int tileX, int tileY) {
        return image.getTile(tileX, tileY);
    }

    public Raster getData() {
        return image.getData();
    }

    public Raster getData(Rectangle rect) {
        return image.getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return image.copyData(raster);
    }
}
