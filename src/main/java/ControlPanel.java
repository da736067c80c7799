/*
 * Draws one of three images scaled to the whole canvas and, when enabled, turns a mouse release
 * into an ACTION_EVENT posted from this component. paint picks the disabled image first, then the
 * highlight image while highlighted or pressed, else the normal one, and draws any text set from
 * outside over it. mouseDown records the point and shows the pressed look unless the panel is
 * disabled or display-only. mouseUp clears that look and posts the action whenever the panel is
 * enabled, display-only or not.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/** Image button (play, pause, stop) or picture panel; posts an action event when clicked. */
public class ControlPanel extends Canvas {

	public Image imageNormal;
	public Image imageDisabled;
	public Image imageHighlight;
	public boolean enabledFlag = true;
	public boolean displayOnly = false;
	public boolean highlight = false;
	public boolean pressed = false;
	public boolean animationDone = true;
	public int lastX = 0;
	public int lastY = 0;
	// time text drawn over the picture, set by the progress bar
	public String text = null;
	public int textX = -1;
	public int textY = 0;

	public ControlPanel(Image image) {
		this(image, image, image);
	}

	public ControlPanel(Image normal, Image disabled) {
		this(normal, disabled, normal);
	}

	public ControlPanel(Image normal, Image disabled, Image highlighted) {
		imageNormal = normal;
		imageDisabled = disabled;
		imageHighlight = highlighted;
	}

	public void setDisplayOnly(boolean on) {
		displayOnly = on;
	}

	public void enable(boolean on) {
		enabledFlag = on;
		repaint();
	}

	public void startAnimation() {
		animationDone = false;
	}

	public void stopAnimation() {
		animationDone = true;
	}

	public void setActive(boolean on) {
		highlight = on;
	}

	public void setHighlight(boolean on) {
		setActive(on);
		refresh();
	}

	public void refresh() {
		repaint();
	}

	public Dimension getPreferredSize() {
		// While the normal image is still loading, getWidth and getHeight give -1, so the floor of
		// 1 keeps the preferred size positive.
		return new Dimension(Math.max(imageNormal.getWidth(this), 1), Math.max(imageNormal.getHeight(this), 1));
	}

	public void paint(Graphics g) {
		Image image = !enabledFlag ? imageDisabled : (highlight || pressed) ? imageHighlight : imageNormal;
		g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
		if (text != null) {
			int width = g.getFontMetrics().stringWidth(text);
			// A negative textX centres the text, e.g. panel 100 wide and text 40 wide gives x =
			// 30; a textY of 0 or less puts the baseline one font descent above the bottom edge.
			g.drawString(text, textX < 0 ? (getSize().width - width) / 2 : textX,
					textY <= 0 ? getSize().height - g.getFontMetrics().getDescent() : textY);
		}
	}

	public void update(Graphics g) {
		// Overridden so repaint does not clear to the background colour first; the scaled image
		// drawn by paint covers the whole area.
		paint(g);
	}

	public boolean mouseDown(Event evt, int x, int y) {
		lastX = x;
		lastY = y;
		if (enabledFlag && !displayOnly) {
			pressed = true;
			repaint();
		}
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		pressed = false;
		repaint();
		if (enabledFlag) {
			postEvent(new Event(this, Event.ACTION_EVENT, null));
		}
		return true;
	}
}
