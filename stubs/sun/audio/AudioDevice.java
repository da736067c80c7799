/* Stand-in for the old sun.audio.AudioDevice (gone from the JDK since 9):
   plays 8 kHz mu-law streams on a javax.sound line, paced to 8000 bytes a second. */
package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioDevice {
    public static final AudioDevice device = new AudioDevice();

    final Vector<InputStream> streams = new Vector<>();
    private SourceDataLine line;
    private long clockStart;
    private long bytesPlayed;

    public synchronized void open() {
        if (line == null) {
            try {
                AudioFormat format = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
                line = AudioSystem.getSourceDataLine(format);
                line.open(format);
                line.start();
            } catch (LineUnavailableException | IllegalArgumentException e) {
                System.out.println("AudioDevice: no line: " + e);
                line = null;
            }
        }
    }

    /** Plays up to 100 ms of each open stream; a stream that ends is dropped. */
    public void play() {
        byte[] chunk = new byte[800];
        for (Object stream : streams.toArray()) {
            int n;
            try {
                n = ((InputStream) stream).read(chunk, 0, chunk.length);
            } catch (IOException e) {
                n = -1;
            }
            if (n < 0) {
                streams.remove(stream);
            } else if (n > 0) {
                write(chunk, n);
            }
        }
    }

    private void write(byte[] chunk, int n) {
        synchronized (this) {
            if (line != null) {
                line.write(chunk, 0, n);
            }
        }
        long now = System.currentTimeMillis();
        if (now - (clockStart + bytesPlayed / 8) > 200) {
            clockStart = now;
            bytesPlayed = 0;
        }
        bytesPlayed += n;
        long ahead = clockStart + bytesPlayed / 8 - now;
        if (ahead > 0) {
            try {
                Thread.sleep(ahead);
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void close() {
        if (line != null) {
            line.drain();
            line.close();
            line = null;
        }
    }
}
