/*
 * Runs one open-play-close pass on the shared sun.audio device, stepping the public state field
 * from 0 to 3 and then to 2, which ends the loop; a SecurityException causes a five-second sleep.
 */
import sun.audio.AudioDevice;

public class AudioPlayerThread extends Thread {
	
	public int state = 0;

	public void run() {
		try {
			AudioDevice device = null;

			do {
				// The first pass only fetches the device, the second sees it non-null, sets state
				// 3 and opens it, and the third plays, closes and leaves state 2.
				if (state == 3) {
					device.play();
				}

				if (state == 3) {
					device.close();
					device = null;
				}

				if (device != null) {
					state = 3;
				}

				if (state > 0 && device == null) {
					state = 2;
				}

				if (state != 2 && device == null) {
					device = AudioDevice.device;
				}

				if (state == 3) {
					device.open();
				}
			} while (state != 2);
		} catch (SecurityException e) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException interruptedexception) {
			}
		}
	}

}
