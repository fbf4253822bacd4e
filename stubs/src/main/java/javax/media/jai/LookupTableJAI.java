// Stand-in for javax.media.jai.LookupTableJAI of Java Advanced Imaging (JAI), which no registry
// here serves: a byte lookup table with one array per band and offset 0.
package javax.media.jai;

/** A byte lookup table: band b maps sample value v to {@code data[b][v]}. */
public class LookupTableJAI {
    final byte[][] data;

    public LookupTableJAI(byte[][] data) {
        this.data = data;
    }
}
