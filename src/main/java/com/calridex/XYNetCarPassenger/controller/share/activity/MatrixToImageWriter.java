/*
 * Holds black and white ARGB constants; the private constructor prevents instantiation.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

public final class MatrixToImageWriter {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private MatrixToImageWriter() {
    }
}
