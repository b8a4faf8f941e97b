/*
 * TarsosDSP audio processor that appends the new bytes of each audio buffer to a raw PCM file.
 * When processing ends it closes the file and posts EVENT_GAIN_OVER to the Handler. The
 * constructor opens, and so truncates, the file and process runs once per buffer.
 * processingFinished must come last because it closes the stream.
 */
package com.belsavio.utils;

import android.os.Handler;
import android.os.Message;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class MyPCMWriter implements AudioProcessor {
    private static final Logger LOG = Logger.getLogger(MyPCMWriter.class.getName());

    private final TarsosDSPAudioFormat format;
    private final String fileName;
    private final File rawOutputFile;
    private FileOutputStream rawOutputStream;
    private int byteOverlap, byteStepSize;

    private Handler mHandler;

    public MyPCMWriter(TarsosDSPAudioFormat audioFormat, String outputFile, Handler handler) throws FileNotFoundException {
        mHandler = handler;

        format = audioFormat;
        fileName = outputFile;

        rawOutputFile = new File(fileName);

        try {
            // If the file cannot be opened, this logs and the caller gets the exception.
            rawOutputStream = new FileOutputStream(rawOutputFile);
        } catch (FileNotFoundException e) {
            final String message = String.format("Could not write to the temporary RAW file %1s: %2s", rawOutputFile.getAbsolutePath(), e.getMessage());
            LOG.severe(message);
            throw e;
        }
    }

    @Override
    public boolean process(final AudioEvent audioEvent) {
        // Only the part past the overlap is new: with 2-byte frames, a 1024-frame buffer and 512
        // frames of overlap, byteOverlap is 1024 and byteStepSize 1024, so bytes 1024 to 2047 are
        // written.
        byteOverlap = audioEvent.getOverlap() * format.getFrameSize();
        byteStepSize = audioEvent.getBufferSize() * format.getFrameSize() - byteOverlap;
        try {
            rawOutputStream.write(audioEvent.getByteBuffer(), byteOverlap, byteStepSize);
        } catch (IOException e) {
            LOG.severe(String.format("Failure while writing temporary file: %1s: %2s", rawOutputFile.getAbsolutePath(), e.getMessage()));
        }
        // Returns true even after a failed write, so the processor chain keeps running.
        return true;
    }

    @Override
    public void processingFinished() {
        File outputFile = new File(fileName);
        try {
            // The message is sent only after a successful close; a close error is logged and the
            // Handler hears nothing.
            rawOutputStream.close();

            Message msg = Message.obtain(mHandler, MyVoiceDefine.EVENT_GAIN_OVER);
            mHandler.sendMessage(msg);
        } catch (IOException e) {
            final String message = String.format("Error writing the WAV file %1s: %2s", outputFile.getAbsolutePath(), e.getMessage());
            LOG.severe(message);
        }
    }
}
