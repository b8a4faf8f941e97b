/*
 * Converts raw 16-bit little-endian PCM into an AMR file: a #!AMR\n header followed by one 32-byte
 * MR122 frame per 320 bytes of input (160 samples). AmrEncoder.init and exit bracket the loop,
 * with exit in a finally so it runs even when a write throws.
 */
package com.belsavio.utils;

import io.kvh.media.amr.AmrEncoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MyAmrEncoder {
    /**
     * Errors are only printed and the boolean result is dropped. The stream is already closed by
     * the other overload, and a second close of a FileInputStream does nothing.
     */
    public static void pcm2Amr(String rawFilePath, String outPath) {
        try {
            FileInputStream fis = new FileInputStream(rawFilePath);
            pcm2Amr(fis, outPath);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when reading or writing failed; both streams are closed either way.
     */
    public static boolean pcm2Amr(InputStream is, String outPath) {
        try (InputStream input = is; OutputStream output = new FileOutputStream(outPath)) {
            output.write('#');
            output.write('!');
            output.write('A');
            output.write('M');
            output.write('R');
            output.write('\n');
            AmrEncoder.init(0);

            try {
                byte[] pcmFrame = new byte[320];
                int read;
                // Each read, even a short one in mid-stream, becomes one frame: a 1000-byte file
                // reads 320, 320, 320, 40 and gives 4 frames, or 134 bytes of output with the
                // header.
                while ((read = input.read(pcmFrame)) != -1) {
                    // A short last read leaves the rest of the frame silent, not the last frame's.
                    Arrays.fill(pcmFrame, read, pcmFrame.length, (byte) 0);
                    int mode = AmrEncoder.Mode.MR122.ordinal();
                    short[] shorts = bytesToShort(pcmFrame);
                    byte[] amrData = new byte[32];
                    AmrEncoder.encode(mode, shorts, amrData);
                    output.write(amrData, 0, 32);
                }
            } finally {
                AmrEncoder.exit();
            }
            return true;
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pairs bytes low byte first, so 0x34, 0x12 give 0x1234; an odd length drops the last byte and
     * null gives null.
     */
    public static short[] bytesToShort(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        short[] data = new short[bytes.length/2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
        return data;
    }

}
