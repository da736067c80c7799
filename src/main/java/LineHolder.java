/*
 * Picks the audio output for the streamer. If a system property compares at or above a given value
 * and a named class loads, it opens a SourceLine; otherwise line stays null and playback goes
 * through sun.audio's AudioPlayer. play and stopStream choose the path by whether line is set, and
 * do nothing when direct is true.
 */
import java.io.InputStream;

import sun.audio.AudioPlayer;

/*
Chooses between a javax.sound line and sun.audio for playback.
*/

public class LineHolder {
    public boolean direct = false;
    public SourceLine line = null;

    /**
     * Any exception while checking the property or opening the line, including the
     * IllegalStateException from SourceLine, leaves line null, so the AudioPlayer fallback is
     * used.
     */
    public LineHolder(boolean direct, int sec) {
        this.direct = direct;
        try {
            if ((System.getProperty(unscramble("")).
                    compareTo(unscramble("")) >= 0)) {
                Class.forName(unscramble(""));

                System.out.println(unscramble("") +
                        System.getProperty(unscramble("")));

                createLine(direct, sec);
            }
        }
        catch (Exception e) {
            System.out.println(unscramble(""));
        }
    }

    public void createLine(boolean direct, int sec) {
        line = new SourceLine(direct, sec);
    }

    public void startLine() {
        line.start();
    }

    public void stopLine() {
        line.close();
    }

    public int getBuffered() {
        return line.getBufferedFrames();
    }

    public int getAvailable() {
        return line.getAvailableFrames();
    }

    /**
     * Adds the line's queued frames to len, e.g. 3000 plus 1000 queued gives 4000; the value is
     * unchanged in direct mode or without a line.
     */
    public int adjustForBuffered(int len) {
        if (!direct && line != null) {
            len += getBuffered();
        }
        return len;
    }

    public int writeSamples(byte[] buf, int start, int length) {
        return line.write(buf, start, length);
    }

    public void play(InputStream input) {
        try {
            if (!direct) {
                if (line != null) {
                    startLine();
                } else {
                    AudioPlayer.player.start(input);
                }
            }
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopStream(InputStream input) {
        try {
            if (!direct) {
                if (line != null) {
                    stopLine();
                } else {
                    AudioPlayer.player.stop(input);
                }
            }
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        }
    }

    // Decodes an XOR-scrambled string constant.
    private static String unscramble(String buffer) {

        char[] tokens = buffer.toCharArray();
        int length = tokens.length;

        // Same position-mod-5 XOR as in the streamer, with this class's own five keys.
        for (int i = 0; i < length; i++) {
            char token = tokens[i];
            int decipher;
            switch (i % 5) {
                case 0:
                    decipher = 0x42;
                    break;
                case 1:
                    decipher = 0x27;
                    break;
                case 2:
                    decipher = 0x65;
                    break;
                case 3:
                    decipher = 0x52;
                    break;
                default:
                    decipher = 0x4B;
                    break;
            }
            token ^= decipher;
            tokens[i] = token;
        }
        return new String(tokens);
    }
}
