package com.pelberen;

/**
 * ESC/POS commands written as they are to the printer stream.
 */
public class PrinterCommands {

    // ESC a n: justification for the following lines, n = 0 left, 1 centre.
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1b, 'a', 0x00};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1b, 'a', 0x01};
}
