/*
 * Checks FDCT.fDctTransform on 8x8 blocks. A block of ones must give only a DC coefficient of 8
 * and leave the input untouched. A random block must match a directly summed 2-D cosine transform
 * scaled by 1/4, with an extra sqrt(0.5) for each zero index.
 */
package cn.galriro.util.dct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Random;

public class FDCTTest {

    @Test
    public void allOnesGiveEightAtDcAndLeaveTheInput() {
        double[][] block = new double[8][8];
        for (double[] row : block) {
            java.util.Arrays.fill(row, 1);
        }
        double[][] out = FDCT.fDctTransform(block);
        for (int u = 0; u < 8; u++) {
            for (int v = 0; v < 8; v++) {
                // With all ones, the (0,0) sum is 64, and 64 × 0.25 × 0.5 = 8. At every other
                // frequency the cosines cancel to 0.
                assertEquals(u + "," + v, u == 0 && v == 0 ? 8 : 0, out[u][v], 1e-6);
                // Exact comparison shows that the transform does not write into its argument.
                assertEquals(1, block[u][v], 0);
            }
        }
    }

    @Test
    public void matchesTheDctFormula() {
        // A fixed seed keeps the block the same in every run.
        Random random = new Random(7);
        double[][] f = new double[8][8];
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Values run from -128 to 127.
                f[x][y] = random.nextInt(256) - 128;
            }
        }
        double[][] out = FDCT.fDctTransform(f);
        for (int u = 0; u < 8; u++) {
            double[] expected = new double[8];
            for (int v = 0; v < 8; v++) {
                double sum = 0;
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        sum += f[x][y] * Math.cos((2 * x + 1) * u * Math.PI / 16) * Math.cos((2 * y + 1) * v * Math.PI / 16);
                    }
                }
                expected[v] = 0.25 * (u == 0 ? Math.sqrt(0.5) : 1) * (v == 0 ? Math.sqrt(0.5) : 1) * sum;
            }
            // The 1e-4 tolerance allows for rounding differences against the direct quadruple-loop
            // sum.
            assertArrayEquals("row " + u, expected, out[u], 1e-4);
        }
    }
}
