/*
 * Holds seven double constants, C1 to C7, that FDCT reads through the interface to weight the sums
 * and differences in its row and column passes. The interface declares no methods.
 */
package cn.galriro.util.dct;

/**
 *<PRE>
 *  类用途: 用于jpeg图像编解码的离散余弦变换
 ************************************************************
 *  标	签：离散余弦变换
 **********************************************************
 *</PRE>
 */
public interface DCT {
    
    //二维离散余弦变换
    //离散余弦变换（DCT）通过一系列的cos函数变换来表示数字值数组，执行变换的函数沿着×轴计算，
    //然后沿着Y轴全部重复
    
    static final double C1 = 0.98078528;
    static final double C2 = 0.923879532;
    static final double C3 = 0.831469612;
    static final double C4 = 0.707106781;
    static final double C5 = 0.555570233;
    static final double C6 = 0.382683432;
    static final double C7 = 0.195090322;
    
}
