/*
 * Wraps a javax.sound SourceDataLine for signed 16-bit little-endian mono PCM at 8000 Hz,
 * reporting fill levels in 2-byte frames. The constructor waits for a supported line and opens it
 * with a 4000-byte buffer, leaving it stopped. start begins output, write passes samples through
 * and logs short writes, and close flushes, stops and releases the line, after which start and
 * close do nothing.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/*
Wraps a 16-bit mono 8 kHz PCM SourceDataLine.
*/

public class SourceLine {
    public SourceDataLine dataLine = null;
    public int bufferFrames;
    /**
     * Loaded by name on the first construction and reused afterwards.
     */
    public static Class lineClass = null;

    public SourceLine(boolean direct, int sec) {
        try {
            AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f, 16, 1, 2, 8000.0f, false);
            DataLine.Info info = new DataLine.Info(
                    lineClass != null ? lineClass :
                            (lineClass = loadClass(unscramble(""))),
                    format);

            // Block until SourceDataLine is available
            while (true) {
                if (!AudioSystem.isLineSupported(info)) {
                    System.out.println(unscramble("") + info +
                            unscramble(""));
                    Thread.sleep(250);
                } else {
                    break;
                }
            }

            dataLine =
                    (SourceDataLine) AudioSystem.getLine(info);
            // open takes a size in bytes, so 4000 is 2000 two-byte frames, a quarter second at
            // 8000 Hz.
            bufferFrames = 4000;
            dataLine.open(format, bufferFrames);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (LineUnavailableException e) {
            System.out.println(unscramble(""));
            throw new IllegalStateException(e);
        }
    }

    public int getAvailableFrames() {
        return (dataLine.available()) / 2;
    }

    /**
     * Bytes in use divided by 2, e.g. 1000 bytes available leaves (4000 - 1000) / 2 = 1500 frames.
     */
    public int getBufferedFrames() {
        return (bufferFrames - dataLine.available()) / 2;
    }

    /**
     * The line returns fewer bytes than requested when it is stopped, flushed or closed during the
     * write; that count is logged and returned.
     */
    public int write(byte[] buffer, int start, int length) {
        int availableBytes = dataLine.write(buffer, start, length);
        if (availableBytes != length) {
            System.out.println(start + "" +
                    length + unscramble("") +
                    availableBytes);
        }
        return availableBytes;
    }

    public void start() {
        if (dataLine != null) {
            dataLine.start();
        }
    }

    /**
     * Flushing first discards queued audio; nulling dataLine makes a repeated close or start do
     * nothing.
     */
    public void close() {
        if (dataLine != null) {
            dataLine.flush();
            dataLine.stop();
            dataLine.close();
            dataLine = null;
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error rather than an Exception.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes an XOR-scrambled string constant.
    private static String unscramble(String buffer) {

        char[] tokens = buffer.toCharArray();
        int length = tokens.length;

        // Same position-mod-5 XOR as in the other classes, with its own five keys.
        for (int i = 0; i < length; i++) {
            char token = tokens[i];
            int decipher;
            switch (i % 5) {
                case 0:
                    decipher = 0x6F;
                    break;
                case 1:
                    decipher = 0x2F;
                    break;
                case 2:
                    decipher = 0x43;
                    break;
                case 3:
                    decipher = 0x2B;
                    break;
                default:
                    decipher = 0x1F;
                    break;
            }
            token ^= decipher;
            tokens[i] = token;
        }
        return new String(tokens);
    }

}
