/* Stand-in for the old sun.audio.AudioPlayer (gone from the JDK since 9):
   one daemon thread that feeds the started streams to AudioDevice.device. */
package sun.audio;

import java.io.InputStream;

/**
 * A Runnable that makes its own daemon thread on the first start call, unlike sun.audio's
 * AudioPlayer, which itself extends Thread.
 */
public class AudioPlayer implements Runnable {
    public static final AudioPlayer player = new AudioPlayer();

    private Thread thread;

    public synchronized void start(InputStream in) {
        AudioDevice.device.streams.add(in);
        if (thread == null) {
            thread = new Thread(this, "AudioPlayer");
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    public void stop(InputStream in) {
        AudioDevice.device.streams.remove(in);
    }

    public void run() {
        AudioDevice.device.open();
        while (true) {
            synchronized (this) {
                while (AudioDevice.device.streams.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            AudioDevice.device.play();
        }
    }
}
