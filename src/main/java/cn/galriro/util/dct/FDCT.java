/*
 * Computes a two-dimensional 8×8 forward DCT by running one 8-point butterfly along each row and
 * then along each column of the row results. It works on a private copy and returns that copy, so
 * the caller's block keeps its values.
 */
package cn.galriro.util.dct;

/**
 *<PRE>
 *  类用途: 快速离散余弦变换(FDCT)
 *  描	述：以8*8的图像块数据为基础
 ************************************************************
 *  标	签：二维FDCT算法
 **********************************************************
 *</PRE>
 */
public class FDCT implements DCT {
    
    /**
     * ablk needs at least 8 rows of at least 8 values each. A smaller block throws
     * ArrayIndexOutOfBoundsException, and any value past index 7 is ignored.
     */
    public static double[][] fDctTransform(double[][] ablk){
        
        /*
         * 第一步：通过行变换对图像中的数字值体上执行FDCT运算法 
         * 第二步：通过列变换对第一步中生成的值矩体执行FDCT运算法
         * */
        double S07, S16, S25, S34;
        double D07, D16, D25, D34;
        double S0734, S1625;
        double D0734, D1625;
        
        /*
         * 保存8*8的块到数组中
         * */
        double[][] blk = new double[8][8];
        
        for(int i=0; i<8; ++i)
            for(int j=0; j<8; ++j)
                blk[i][j] = ablk[i][j];
        
        // The row's eight values are all folded into sums and differences before any slot is
        // written, so the results can overwrite the same row in place.
        for(int i=0; i<=7; ++i){
            S07 = blk[i][0] + blk[i][7];
            S16 = blk[i][1] + blk[i][6];
            S25 = blk[i][2] + blk[i][5];
            S34 = blk[i][3] + blk[i][4];
            
            S0734 = S07 + S34;
            S1625 = S16 + S25;
            
            D07 = blk[i][0] - blk[i][7];
            D16 = blk[i][1] - blk[i][6];
            D25 = blk[i][2] - blk[i][5];
            D34 = blk[i][3] - blk[i][4];
            
            D0734 = S07 -S34;
            D1625 = S16 - S25;
            
            // Even outputs use only sums and odd outputs only differences. For a constant row of
            // value v, S0734 + S1625 is 8v, so slot 0 gets 4·C4·v. Every D term and S0734 − S1625
            // are zero, which leaves slots 1 to 7 at 0.
            blk[i][0] = (C4 * (S0734 + S1625)) * (0.5);
            blk[i][1] = (C1 * D07 + C3 * D16 + C5 * D25 + C7 * D34) * (0.5);
            blk[i][2] = (C2 * D0734 + C6 * D1625) * (0.5);
            blk[i][3] = (C3 * D07 - C7 * D16 - C1 * D25 - C5 * D34) * (0.5);
            blk[i][4] = (C4 * (S0734 - S1625)) * (0.5);
            blk[i][5] = (C5 * D07 - C1 * D16 + C7 * D25 + C3 * D34) * (0.5);
            blk[i][6] = (C6 * D0734 - C2 * D1625) * (0.5);
            blk[i][7] = (C7 * D07 - C5 * D16 + C3 * D25 - C1 * D34) * (0.5);
            
        }
        
        // This pass must start after the whole row pass, because it reads the row results. For a
        // constant block, only blk[0][0] ends nonzero, at 16·C4²·v.
        for(int i=0; i<=7; ++i){
            S07 = blk[0][i] + blk[7][i];
            S16 = blk[1][i] + blk[6][i];
            S25 = blk[2][i] + blk[5][i];
            S34 = blk[3][i] + blk[4][i];
            
            S0734 = S07 + S34;
            S1625 = S16 + S25;
            
            D07 = blk[0][i] - blk[7][i];
            D16 = blk[1][i] - blk[6][i];
            D25 = blk[2][i] - blk[5][i];
            D34 = blk[3][i] - blk[4][i];
            
            D0734 = S07 - S34;
            D1625 = S16 - S25;
            
            blk[0][i] = (C4 * (S0734 + S1625)) * (0.5);
            blk[1][i] = (C1 * D07 + C3 * D16 + C5 * D25 + C7 * D34) * (0.5);
            blk[2][i] = (C2 * D0734 + C6 * D1625) * (0.5);
            blk[3][i] = (C3 * D07 - C7 * D16 - C1 * D25 - C5 * D34) * (0.5);
            blk[4][i] = (C4 * (S0734 - S1625)) * (0.5);
            blk[5][i] = (C5 * D07 - C1 * D16 + C7 * D25 + C3 * D34) * (0.5);
            blk[6][i] = (C6 * D0734 - C2 * D1625) * (0.5);
            blk[7][i] = (C7 * D07 - C5 * D16 + C3 * D25 - C1 * D34) * (0.5);
            
        }
        return blk;
    }

}
