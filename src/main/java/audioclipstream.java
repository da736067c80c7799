import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Image;
import java.util.Vector;

/**
 * Applet that plays an audio clip stream.
 *
 * Fields are declared public so they can be read and written from outside
 * without getter/setter calls.
 */
public class audioclipstream
        extends Applet
        implements Runnable {
    public boolean loaded = false;
    public Frame frame;
    public long lastTime = 0L;
    public DisplayPanel mainPanel;
    public Canvas canvas;
    public Canvas backCanvas;
    public ControlBar controlBar;
    public DisplayPanel infoPanel;
    public Image image;
    public Thread playerThread = null;
    public boolean stopRequested = false;
    public ClipLoader loader = null;
    public int initialIndex = 1;
    public String text = "";
    public int selectedIndex = -1;
    public int position = 0;
    public boolean manualStart;
    public Thread loaderThread = null;
    public String[] names;
    public int count = 0;
    public int interval = 30;
    public boolean autoPlay = true;
    public boolean showControls = true;
    public boolean loopPlayback = true;
    public boolean enabled = true;
    public String defaultUrl = zkmToString("");
    public String trackUrl = null;
    public String fileName = null;
    public boolean showStatus = true;
    public boolean showTitle = true;
    public boolean showTime = true;
    public boolean debugMode = false;
    public boolean autoStart = true;
    public String title = null;
    public String artist = null;
    public String album = null;
    public String comment = null;
    public String copyright = null;
    public String label = null;
    public String homepage = null;
    public String targetFrame = null;
    public String statusText = null;
    public double volumeLevel = 0.0;
    public String errorMessage = null;
    public String lastError = null;
    public String filePath = null;
    public String baseUrl = zkmToString("");
    public boolean dirty = false;
    public int eventCount = 8;
    public int[] itemTypes;
    public int[] itemKeys;
    public String[] itemTexts;
    public boolean running = false;
    public String defaultLabel = zkmToString("");
    public String currentLabel = null;
    public int itemCount = 0;
    public int pageIndex = 1;
    public int pageSize = 8;
    public String[] eventUrls;
    public int[] eventIds;
    public String[] eventLabels;
    public int bufferSize = 0;
    public String stopCallback = null;
    public Vector pendingQueue = null;

    // Encoded string constants, decoded when the applet is constructed.
    public final String captionBc = zkmToString("");
    public final String captionBd = zkmToString("");
    public final String captionBe = zkmToString("");
    public final String captionBf = zkmToString("");
    public final String captionBg = zkmToString("");
    public final String captionBh = zkmToString("");
    public final String captionBi = zkmToString("");
    public final String captionBj = zkmToString("");
    public final String captionBk = zkmToString("");
    public final String captionBl = zkmToString("");
    public final String captionBm = zkmToString("");
    public final String captionBn = zkmToString("");
    public final String captionBo = zkmToString("");
    public final String captionBp = zkmToString("");
    public final String captionBq = zkmToString("");
    public final String captionBr = zkmToString("");
    public final String captionBs = zkmToString("");
    public final String captionBt = zkmToString("");
    public final String captionBu = zkmToString("");
    public final String captionBv = zkmToString("");
    public final String[][] messageTable = {{zkmToString(""), zkmToString(""),
            zkmToString("")},
            {zkmToString(""), zkmToString(""),
            zkmToString("")},
            {zkmToString(""), zkmToString(""), zkmToString("")},
            {zkmToString(""), zkmToString(""),
            zkmToString("")}};
    public final String captionBx = zkmToString("");
    public final String captionBy = zkmToString("");
    public final String captionBz = zkmToString("");
    public final String captionB0 = zkmToString("");
    public final String captionB1 = zkmToString("");
    public final String captionB2 = zkmToString("");
    public final String captionB3 = zkmToString("");
    public final String captionB4 = zkmToString("");

    public String getAppletInfo() {
        return zkmToString("");
    }

    public String[][] getParameterInfo() {
        return new String[0][];
    }
}
