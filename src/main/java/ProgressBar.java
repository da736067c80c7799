/*
 * Paints three images scaled to the canvas and stacked from the left edge: the background at full
 * width, the loaded image over progress times width, and the played image over fraction times
 * width. setTime derives fraction from seconds played over duration and hands the time text to the
 * time panel when there is one; without a panel, paint draws the text itself. A press turns its x
 * position into a new fraction and posts an ACTION_EVENT to the applet.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/** Progress bar: loaded and played parts over a background; a click asks the applet to seek there. */
public class ProgressBar extends Canvas {

	public Image background;
	public Image loaded;
	public Image played;
	public audioclipstream applet;
	public ControlPanel timePanel;
	public float fraction = 0.0F;
	public float progress = 0.0F;
	public String time = null;
	public boolean enabledFlag = true;

	public ProgressBar(Image background, Image loaded, Image played, audioclipstream applet, ControlPanel timePanel, int textX, int textY) {
		this.background = background;
		this.loaded = loaded;
		this.played = played;
		this.applet = applet;
		this.timePanel = timePanel;
		// The text position is kept on the time panel, which draws the text; when no panel is
		// given, textX and textY go unused.
		if (timePanel != null) {
			timePanel.textX = textX;
			timePanel.textY = textY;
		}
	}

	public void setTime(int playedSeconds, int duration, String time) {
		// A zero or negative duration gives 0 instead of a division by zero; e.g. 30 of 120
		// seconds gives 0.25, a quarter of the width.
		fraction = duration > 0 ? (float) playedSeconds / duration : 0.0F;
		this.time = time;
		if (timePanel != null) {
			timePanel.text = time;
			timePanel.repaint();
		}
		repaint();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		repaint();
	}

	public void setFraction(float fraction) {
		this.fraction = fraction;
		repaint();
	}

	public float getFraction() {
		return fraction;
	}

	public void refocus() {
		requestFocus();
	}

	public void enable(boolean on) {
		enabledFlag = on;
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(Math.max(background.getWidth(this), 1), Math.max(background.getHeight(this), 1));
	}

	public void paint(Graphics g) {
		int width = getSize().width, height = getSize().height;
		g.drawImage(background, 0, 0, width, height, this);
		g.drawImage(loaded, 0, 0, (int) (progress * width), height, this);
		g.drawImage(played, 0, 0, (int) (fraction * width), height, this);
		if (timePanel == null && time != null) {
			g.drawString(time, 2, height - g.getFontMetrics().getDescent());
		}
	}

	public void update(Graphics g) {
		paint(g);
	}

	public boolean mouseDown(Event evt, int x, int y) {
		if (enabledFlag && getSize().width > 0) {
			// E.g. x = 75 on a bar 100 wide sets fraction 0.75 before the event is posted; the
			// width check keeps an unlaid-out bar from dividing by zero.
			setFraction((float) x / getSize().width);
			applet.postEvent(new Event(this, Event.ACTION_EVENT, null));
		}
		return true;
	}
}
