/* Stand-in for the native AMR-NB encoder (io.kvh.media.amr.AmrEncoder, a JNI codec that is not
 * served). Plain: no real codec. encode() writes one MR122 storage frame: the frame header byte,
 * then 31 bytes whose bits are taken from the samples (the sign and top bits of a sample every
 * 160/31 places). */
package io.kvh.media.amr;

public class AmrEncoder {
    /** AMR-NB modes; MR122 is ordinal 7 as in the codec. */
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122
    }

    private static final int FRAME_BYTES = 32;

    private static boolean sActive = false;

    public static void init(int dtx) {
        sActive = true;
    }

    /** Fills out[0..31] with one frame for 160 samples; returns the bytes written (0 when not initialised). */
    public static int encode(int mode, short[] in, byte[] out) {
        if (!sActive) {
            return 0;
        }
        // Storage-format header: frame type in bits 3..6, quality bit 2.
        out[0] = (byte) ((mode << 3) | 0x04);
        for (int i = 1; i < FRAME_BYTES; i++) {
            int s = in[(i - 1) * in.length / (FRAME_BYTES - 1)];
            out[i] = (byte) (s >> 8);
        }
        return FRAME_BYTES;
    }

    public static void exit() {
        sActive = false;
    }
}
