/*
 * Audio player applet: init reads applet parameters into a playlist of stream URLs, timed link
 * segments, timed page events and a logging URL, and builds the play, pause and stop buttons,
 * progress bar and info panel from pixel data held in strings or from images named by parameters.
 * Button clicks reach action, which calls play_audio, pause_audio, stop_audio or
 * seek_audio_percentage; these drive the AudioClipPlayerFrame kept in player, and the synchronized
 * methods guard that shared field. start and stop manage two threads on the same run method, which
 * picks its branch from running: a drawing loop that blinks and repaints the buttons and polls
 * checkEvents, or a delayed release of the player. Methods with underscore names expose playback
 * control and queries, and evalScript runs script strings in the page through JSObject.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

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
    public ControlPanel mainPanel;
    public Canvas canvas;
    public Canvas backCanvas;
    public ProgressBar controlBar;
    public ControlPanel infoPanel;
    public Image image;
    public Thread playerThread = null;
    public boolean stopRequested = false;
    public AudioClipPlayerFrame loader = null;
    public int initialIndex = 1;
    public String text = "";
    public int selectedIndex = -1;
    public int position = 0;
    public boolean manualStart;
    public Thread loaderThread = null;
    /**
     * Stream URLs by playlist position; get_currentstreamurl reads the slot given by player.index,
     * and set_audiostreamurl replaces one slot.
     */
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
    /**
     * Read by findSegmentIndex: before any audio has played it selects position -2 when true and
     * -1 when false.
     */
    public boolean dirty = false;
    /**
     * Default capacity of the three event arrays; init replaces it with the number of event
     * parameters actually read.
     */
    public int eventCount = 8;
    public int[] itemTypes;
    public int[] itemKeys;
    public String[] itemTexts;
    /**
     * True from start until stop; run reads it once when its thread begins to decide between the
     * drawing loop and the delayed player release.
     */
    public boolean running = false;
    public String defaultLabel = zkmToString("");
    public String currentLabel = null;
    public int itemCount = 0;
    public int pageIndex = 1;
    public int pageSize = 8;
    /**
     * Parallel to eventTimes and eventTargets: entry k of each describes the same page event.
     */
    public String[] eventUrls;
    public int[] eventIds;
    public String[] eventLabels;
    public int bufferSize = 0;
    /**
     * Stored by set_callbackOnStop.
     */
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
    /**
     * Parameter names for the 4x3 image grid read in init: rows 0 to 2 give the images of the
     * play, pause and stop buttons and row 3 those of the progress bar, one column per image the
     * component receives.
     */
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

    /**
     * Returns a fixed text decoded by zkmToString.
     */
    public String getAppletInfo() {
        return zkmToString("");
    }

    /**
     * Returns an array with no rows, so no parameter descriptions are offered.
     */
    public String[][] getParameterInfo() {
        return new String[0][];
    }


	/**
	 * Set in init from the start of the applet context's toString; gotFocus only acts when it is
	 * true.
	 */
	public boolean embedded = false;
	public long lastFocusTime = 0L;

	//Kontrollelemente
	public ControlPanel ControlPanel;
	public Canvas pauseButton;
	public Canvas stopButton;
	public ProgressBar FrameRenderer;
	public ControlPanel handler;
	public Image imageHandler;


	/**
	 * Passed with textY to the ProgressBar constructor as the text position.
	 */
	public int textX = -1;
	public int textY = 0;
	public boolean startsOnTrigger;
	public String[] soundURL;
	public int nSounds = 0;
	/**
	 * Parsed in init and raised to at least 4.
	 */
	public int iUpdate = 30;
	public boolean allowaudio = true;
	public boolean bDirect = true;
	public boolean autostops = true;
	public String illegalMSG = zkmToString("");
	/**
	 * Background image path resolved against the code base; when no parameter gives one, the
	 * built-in background pixels are used.
	 */
	public String bildURL = null;
	/**
	 * Text lines from the numbered parameters and from the fetched text file, joined in the order
	 * read.
	 */
	public String infoText = null;
	public boolean showSounds = true;
	/**
	 * When true, each of the three buttons is built with all three images and all are added,
	 * whatever parameters were given.
	 */
	public boolean blindStart = true;
	public boolean privacy = false;
	public boolean aShow = true;
	public String a_Label = null;
	public int a_nSounds = 8;
	public int[] a_iAktion;
	public int[] a_iSound;
	public String[] a_audio;
	public boolean a_xAllowDeny = false;
	public String a_sAllowDeny = zkmToString("");
	public String a_sArea = null;
	public int sANDmask = 0;
	public int iFunction = 1;
	public int a_nSteps = 8;
	public String[] a_sSound;
	public int[] a_sST;
	public String[] a_sOU;
	/**
	 * Lower-cased lines from the remote list that survived the date filter and are longer than
	 * four characters.
	 */
	public Vector remoteLines = null;

	public void init() {

		System.out.println(zkmToString(""));
		
		super.init();

		try {
			// Any exception while asking the context leaves embedded false.
			embedded = getAppletContext().toString().startsWith(zkmToString(""));
		} catch(Exception e) {}
		// Walks up the container chain to the enclosing Frame, which action uses for cursor
		// changes; comp ends null when no ancestor is a Frame.
		Component comp = this;
		while (comp != null && !(comp instanceof Frame)) {
			comp = comp.getParent();
		}
		mainframe = (Frame)comp;

		setBackground(Color.white);

		//Parameter
		String param;
		// A value of 0 ends the drawing loop in run and makes play_audio show a message instead of
		// playing; a negative value makes pause_audio stop instead.
		if ((param = getParameter(zkmToString(""))) != null) playerState = Integer.valueOf(param);
		int i = 0;

		String param2;
		if ((param2 = getParameter(zkmToString(""))) != null) nSounds = Integer.valueOf(param2);
		// Example with parameters 1 to 5 present: doubling probes 2 and 4 (found) and 8 (missing),
		// leaving nSounds 4 and new_pow 8; bisection probes 6 (missing, new_pow 6) and 5 (found,
		// nSounds 5) and stops at the gap of one. The result is at least 1 and is only correct if
		// numbering has no gaps.
		if (nSounds <= 0) {
			// Anzahl der Datei-Parameter per Verdoppelung und Bisektion ermitteln
			int new_pow = 1;
			Integer IntObj;
			do {
				i++;
				nSounds = new_pow;
				new_pow *= 2;
				IntObj = new Integer(new_pow);
			} while (getParameter(zkmToString("") + IntObj.toString()) != null);
			while (new_pow - nSounds > 1) {
				int big_number = (nSounds + new_pow) / 2;
				IntObj = new Integer(big_number);
				if (getParameter(zkmToString("") + IntObj.toString()) != null) nSounds = big_number;
				else new_pow = big_number;
				i++;
			}
		}
		// Slot j takes parameter j+1; the unnumbered parameter fills slot 0 first and is replaced
		// when parameter 1 exists, and other missing numbers leave null slots.
		names = new String[nSounds];
		String param3 = getParameter(zkmToString(""));
		names[0] = param3;
		for (int j = 0; j < nSounds; j++) {
			Integer IntObj = new Integer(j + 1);
			String paramFile;
			if ((paramFile = getParameter(zkmToString("") + IntObj.toString())) != null) names[j] = paramFile;
		}

		String param4 = getParameter(zkmToString(""));
		// bManualStart is the inverse of autoplay; it keeps the play button animating and blinking
		// until hidePanel clears it.
		if (param4 != null) bAutoPlay = Boolean.valueOf(param4);
		bManualStart = !bAutoPlay;

		String param5;
		if ((param5 = getParameter(zkmToString(""))) != null) {
			// Example: a value of 2 becomes 4.
			iUpdate = Integer.valueOf(param5);
			if (iUpdate < 4) iUpdate = 4;
		}

		String param6;
		if ((param6 = getParameter(zkmToString(""))) != null) bDirect = Boolean.valueOf(param6);
		String param7;
		if ((param7 = getParameter(zkmToString(""))) != null) loopPlayback = Boolean.valueOf(param7);
		String param8;
		if ((param8 = getParameter(zkmToString(""))) != null) enabled = Boolean.valueOf(param8);
		String param9;
		// Opened by openCurrentSegment only when no segments are configured.
		if ((param9 = getParameter(zkmToString(""))) != null) fallbackUrl = param9;

		//Anzeige
		String param10;
		if ((param10 = getParameter(zkmToString(""))) != null) showControls = Boolean.valueOf(param10);
		String param11;
		if ((param11 = getParameter(zkmToString(""))) != null) showSounds = Boolean.valueOf(param11);
		String param12;
		if ((param12 = getParameter(zkmToString(""))) != null) textX = Integer.valueOf(param12);
		String param13;
		if ((param13 = getParameter(zkmToString(""))) != null) textY = Integer.valueOf(param13);
		String param14;
		// The count must be known before the segment arrays are allocated, since it sets their
		// capacity.
		if ((param14 = getParameter(zkmToString(""))) != null) segmentCount = Integer.valueOf(param14);
		segmentUrls = new String[segmentCount];
		iaIndexTimeStart = new int[segmentCount];
		iaIndexTimeEnd = new int[segmentCount];

		String param15 = getParameter(zkmToString(""));
		if (param15 != null) useFrameName = param15;
		String param16;
		if ((param16 = getParameter(zkmToString(""))) != null) appendPlayState = Boolean.valueOf(param16);
		int j = 0;
		String param17;
		// Each numbered parameter holds a start token, an end token unless a keyword was used, and
		// a URL. The two keywords store -1/-1 and -2/-2, matching the positions findSegmentIndex
		// reports before playback; a number is the start second. An unparsable end becomes 0,
		// while an unparsable start or too few tokens throws out of init.
		do {
			Integer IntObj = new Integer(j + 1);
			param17 = getParameter(zkmToString("") + IntObj.toString());
			if (param17 != null) {
				int j1, i1;
				i1 = -1;
				j1 = 0;
				StringTokenizer tokens = new StringTokenizer(param17, "");
				String sOfs = ((String) tokens.nextToken()).toUpperCase();
				if (sOfs.compareTo(zkmToString("")) == 0) {
					j1 = -1;
					i1 = -1;
				} else if (sOfs.compareTo(zkmToString("")) == 0) {
					j1 = -2;
					i1 = -2;
				} else
					i1 = Integer.parseInt(sOfs);
				if (j1 == 0) {
					String sDuration = ((String) tokens.nextToken()).toUpperCase();
					try {
						j1 = Integer.parseInt(sDuration);
					} catch (NumberFormatException ex) {
						j1 = 0;
					}
				}
				segmentUrls[j] = tokens.nextToken();
				iaIndexTimeStart[j] = i1;
				iaIndexTimeEnd[j] = j1;
				j++;
			}
		} while (j < segmentCount && param17 != null);
		// Reading stops at the first missing number or at capacity; example: capacity 8 with
		// parameters 1 to 3 gives segmentCount 3.
		segmentCount = j;

		String param18;
		// Each numbered event holds a time, a target frame and a URL. One keyword gives -1, which
		// fireEvents(-1) in start matches; the other gives 99999999, which fires only on an exact
		// equal position; numbers are milliseconds and unparsable ones become 0. Events must be in
		// ascending time order because fireEvents only moves forward.
		if ((param18 = getParameter(zkmToString(""))) != null) eventCount = Integer.valueOf(param18);
		eventUrls = new String[eventCount];
		eventTimes = new int[eventCount];
		eventTargets = new String[eventCount];

		int k = 0;
		String param19;
		do {
			Integer IntObj = new Integer(k + 1);
			param19 = getParameter(zkmToString("") + IntObj.toString());
			if (param19 != null) {
				int j1;
				j1 = 0;
				StringTokenizer tokens = new StringTokenizer(param19, "");
				String sOfs = ((String) tokens.nextToken()).toUpperCase();
				if (sOfs.compareTo(zkmToString("")) == 0) {
					j1 = -1;
				} else if (sOfs.compareTo(zkmToString("")) == 0) {
					j1 = 99999999;
				} else
					try {
						j1 = Integer.parseInt(sOfs);
					} catch (NumberFormatException ex) {
						j1 = 0;
					}
				eventTimes[k] = j1;
				eventTargets[k] = tokens.nextToken();
				eventUrls[k] = tokens.nextToken();
				k++;
			}
		} while (k < eventCount && param19 != null);
		eventCount = k;

		// Praefixe abtrennen und als Bits in der Maske sammeln
		logUrlPrefix = getParameter(zkmToString(""));
		if (logUrlPrefix != null) {
			int prefixLength;
			do {
				String sLower = logUrlPrefix.toLowerCase();
				prefixLength = 0;
				if (sLower.startsWith(zkmToString(""))) {
					logFlags |= 1;
					prefixLength = 5;
				} else if (sLower.startsWith(zkmToString(""))) {
					logFlags |= 2;
					prefixLength = 6;
				} else if (sLower.startsWith(zkmToString(""))) {
					logFlags |= 4;
					prefixLength = 5;
				}
				logUrlPrefix = logUrlPrefix.substring(prefixLength);
			} while (prefixLength > 0);
		}
		// With no prefix all three bits are set; start tests bit 1 before sending its ping.
		if (logFlags == 0) logFlags = 7;

		//MediaTracker
		MediaTracker Tracker = new MediaTracker(this);

		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		//Eingebaute Bilddaten
		String
			sImage00 = zkmToString(""),
			sImage02 = zkmToString(""),
			sImage01 = zkmToString(""),
			sImage10 = zkmToString(""),
			sImage11 = zkmToString(""),
			sImage20 = zkmToString(""),
			sImage21 = zkmToString(""),
			sBackground = zkmToString(""),
			sImage30 = zkmToString(""),
			sImage31 = zkmToString(""),
			sImage32 = zkmToString("");
		
		String sSmode1;
		if ((sSmode1 = getParameter(zkmToString(""))) != null) blindStart = Boolean.valueOf(sSmode1);

		// Built-in images for the grid; the third image of the pause and stop rows reuses their
		// first.
		Image[][] image_array = new Image[4][3];
		image_array[0][0] = createImage(buildImageProducer(sImage00));
		image_array[0][1] = createImage(buildImageProducer(sImage01));
		image_array[0][2] = createImage(buildImageProducer(sImage02));
		image_array[1][0] = createImage(buildImageProducer(sImage10));
		image_array[1][1] = createImage(buildImageProducer(sImage11));
		image_array[1][2] = image_array[1][0];
		image_array[2][0] = createImage(buildImageProducer(sImage20));
		image_array[2][1] = createImage(buildImageProducer(sImage21));
		image_array[2][2] = image_array[2][0];
		image_array[3][0] = createImage(buildImageProducer(sImage30));
		image_array[3][1] = createImage(buildImageProducer(sImage31));
		image_array[3][2] = createImage(buildImageProducer(sImage32));

		String[][] image_param_array = new String[4][3];

		// Eingebaute Bilder, durch Parameter ersetzbar
		Image image_array1[][] = new Image[4][3];
		// Each grid cell gets its own tracker id, and waitForAll below blocks until every
		// parameter image has loaded.
		int k1 = 0;
		for(int k2 = 0; k2 < 4; k2++) {
			for(int k3 = 0; k3 < 3; k3++) {
				image_array1[k2][k3] = image_array[k2][k3];
				
				image_param_array[k2][k3] = getParameter(messageTable[k2][k3]);
				
				if (image_param_array[k2][k3] != null) {
					image_array1[k2][k3] = getImage(getCodeBase(), image_param_array[k2][k3]);
					
					Tracker.addImage(image_array1[k2][k3], k1);
				}
				k1++;
			}
		}
		try {
			// An interrupt only prints the trace; loading continues with whatever images are
			// ready.
			Tracker.waitForAll();
		} catch(InterruptedException exc) {
			exc.printStackTrace();
		}

		ControlPanel ControlPanelArray[] = new ControlPanel[3];
		for(int l1 = 0; l1 < 3; l1++) {
			// Without blindStart, a row that has some but not all three images from parameters
			// uses only those: example, only the third given gives a one-image button from it.
			// Otherwise the three-image constructor takes the row as it stands.
			if (!blindStart && (image_param_array[l1][0] == null || image_param_array[l1][1] == null || image_param_array[l1][2] == null) && (image_param_array[l1][0] != null || image_param_array[l1][1] != null || image_param_array[l1][2] != null)) {
				if (image_param_array[l1][0] != null) {
					if (image_param_array[l1][1] != null)
						ControlPanelArray[l1] = new ControlPanel(image_array1[l1][0], image_array1[l1][1]);
					else
					if (image_param_array[l1][2] != null)
						ControlPanelArray[l1] = new ControlPanel(image_array1[l1][0], image_array1[l1][2]);
					else
						ControlPanelArray[l1] = new ControlPanel(image_array1[l1][0]);
				} else {
					if (image_param_array[l1][1] == null) {
						ControlPanelArray[l1] = new ControlPanel(image_array1[l1][2]);
					} else
					if (image_param_array[l1][2] != null)
						ControlPanelArray[l1] = new ControlPanel(image_array1[l1][2], image_array1[l1][1]);
					else
						ControlPanelArray[l1] = new ControlPanel(image_array1[l1][1]);
				}
			} else
				ControlPanelArray[l1] = new ControlPanel(image_array1[l1][0], image_array1[l1][1], image_array1[l1][2]);
			ControlPanelArray[l1].enable(true);
			// A button is shown only with blindStart or when at least one of its images came from
			// a parameter.
			if (blindStart || image_param_array[l1][0] != null || image_param_array[l1][1] != null || image_param_array[l1][2] != null) add(ControlPanelArray[l1]);
		}

		controlPanel = ControlPanelArray[0];
		pauseButton = ControlPanelArray[1];
		stopButton = ControlPanelArray[2];
		GridBagLayout gridbaglayout = new GridBagLayout();
		setLayout(gridbaglayout);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		// gridy and gridheight RELATIVE, gridwidth REMAINDER and anchor CENTER, so each component
		// sits alone in its own centred row.
		gridbagconstraints.insets = new Insets(0, 0, 0, 0);
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = -1;
		gridbagconstraints.gridwidth = 0;
		gridbagconstraints.gridheight = -1;
		gridbagconstraints.anchor = 10;
	
		if((bildURL = getParameter(zkmToString(""))) == null) {
			imageHandler = createImage(buildImageProducer(sBackground));
		} else {
			imageHandler = getImage(getCodeBase(), bildURL);
			// Id 0 is reused; the earlier images are already loaded, so waitForAll here waits on
			// the background.
			Tracker.addImage(imageHandler, 0);
			try {
				Tracker.waitForAll();
			} catch(InterruptedException _ex) {
				_ex.printStackTrace();
			}
		}

		infoPanel = new ControlPanel(imageHandler);
		infoPanel.enable(true);
		infoPanel.setDisplayOnly(true);
		gridbaglayout.setConstraints(infoPanel, gridbagconstraints);
		// Without showSounds the progress bar is built without the info panel; its images are
		// passed in the order first, third, second.
		if(showSounds) {
			progressBar = new ProgressBar(image_array1[3][0], image_array1[3][2], image_array1[3][1], this, infoPanel, textX, textY);
		} else
			progressBar = new ProgressBar(image_array1[3][0], image_array1[3][2], image_array1[3][1], this, null, textX, textY);
		progressBar.enable(false);
		gridbaglayout.setConstraints(progressBar, gridbagconstraints);
		if(showControls) add(progressBar); 
	
		if(bildURL != null || blindStart) add(infoPanel);

		String a_sShow;
		if ((a_sShow = getParameter(zkmToString(""))) != null) blinkEnabled = Boolean.valueOf(a_sShow);

		String sPrivacy;
		if ((sPrivacy = getParameter(zkmToString(""))) != null) toggleMode = Boolean.valueOf(sPrivacy);

		a_Label = getParameter(zkmToString(""));

		//Zeilen: zuerst der Parameter ohne Nummer, dann die nummerierten ab 0
		String url_string11 = getParameter(zkmToString(""));
		int l3 = 0;
		Integer IntObj;
		// The unnumbered parameter is read first, then numbers 0, 1 and 2 are always tried
		// whatever gaps they have; past 2 the loop stops at the first missing number. Example: the
		// unnumbered line plus 0, 2 and 3 present gives those four lines, stopping at 4.
		for (; url_string11 != null || l3 <= 2; url_string11 = getParameter(zkmToString("") + IntObj.toString()), l3++) {
			if (url_string11 != null) {
				if (infoText == null)
					infoText = url_string11;
				else
					infoText = infoText + "" + url_string11;
			}
			IntObj = new Integer(l3);
		}

		String url_string12;
		// Each line of the file is cut at a marker, trimmed and kept only if longer than ten
		// characters; any failure prints the file name and leaves infoText as it was.
		if ((url_string12 = getParameter(zkmToString(""))) != null) {
			try {
				URL documentURL = new URL(getCodeBase(), url_string12);
				BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(documentURL.openStream()));

				String url_string13;
				while ((url_string13 = bufferedreader.readLine()) != null) {
					int i2 = url_string13.indexOf("");
					if (i2 != -1) url_string13 = url_string13.substring(0, i2);
					url_string13 = url_string13.trim();
					if (url_string13.length() > 10) {
						if (infoText == null) {
							infoText = url_string13;
							continue;
						}
						infoText = infoText + "" + url_string13;
					}
				}
				
				bufferedreader.close();
			} catch(Exception exception) {
				System.out.println(zkmToString("") + url_string12);
			}
		}

		remoteLines = new Vector(10);
		String url_string2;
		if ((url_string2 = getParameter(zkmToString(""))) != null) {
			try {
				// The separator before the appended document-base argument depends on whether the
				// parameter already contains a certain character, and the document base is
				// URL-encoded.
				String s1 = url_string2 + (url_string2.indexOf("") == -1 ? "" : "") + zkmToString("") + URLEncoder.encode(getDocumentBase().toString());
				URL documentURL2 = new URL(getCodeBase(), s1);

				BufferedReader bufferedreader1 = new BufferedReader(new InputStreamReader(documentURL2.openStream()));

				String url_string3;
				Date date = new Date();
				// Heutiges Datum als JJMMTT
				int i3 = (date.getYear() - 100) * 10000 + (date.getMonth() + 1) * 100 + date.getDate();
				while ((url_string3 = bufferedreader1.readLine()) != null) {
					int i4 = url_string3.indexOf("");
					// Lines carrying a date tag keep the text before the marker only while today's
					// number is at most the stated number plus one; later or unparsable dates
					// replace the line with a fixed constant.
					if (i4 != -1) {
						int k4 = url_string3.indexOf(zkmToString(""));
						if (k4 != -1) {
							// Zeilen mit abgelaufenem Datum verwerfen
							try {
								int i5 = Integer.parseInt(url_string3.substring(k4 + 5));
								if (i3 > i5 + 1) url_string3 = zkmToString(""); 
								else url_string3 = url_string3.substring(0, i4);
							} catch(NumberFormatException numberformatexception) {
								System.out.println(zkmToString("") + url_string3);
								url_string3 = zkmToString("");
							}
						}
					}
					url_string3 = url_string3.trim();
					// After trimming, only lines longer than four characters are kept, in lower
					// case.
					if (url_string3.length() > 4) remoteLines.addElement(url_string3.toLowerCase());
				}
				
				bufferedreader1.close();
				return;
			} catch(Exception exception1) {
				System.out.println(zkmToString("") + url_string2);
			}
		}
	}

  public Frame mainframe;
  public long i_lastfocustimemsec = 0L; //last time focus was gained
  public ControlPanel controlPanel;
  public ProgressBar progressBar;
  public Thread mythread = null; /* Applet thread to do screen drawing updates */
  public AudioClipPlayerFrame player = null;
  /**
   * Default 1; see init for what 0 and negative values do.
   */
  public int playerState = 1;
  public boolean bManualStart;
  public Thread cleanupThread = null; /* Releases the player some time after the applet stops */
  public String[] aryAudioFiles; //Array of audio urls to play for playlist
  public boolean bAutoPlay = true; // true -- play as soon as the applet starts
  public String fallbackUrl = zkmToString("");
  public boolean toggleMode = false;
  public boolean blinkEnabled = true;
  public double timerInterval = 0.0;
  public String timerCallback = null;
  public String playCallback = null;
  /**
   * Appended to every logging request.
   */
  public String sessionToken = zkmToString("");
  public boolean stopWhenDone = false;
  public int segmentCount = 8;
  public int[] iaIndexTimeStart; //Start time of playlist entry
  public int[] iaIndexTimeEnd; //End time of playlist entry
  public String[] segmentUrls;
  public boolean appendPlayState = false;
  public String useFrameName = zkmToString("");
  public String logUrlPrefix = null;
  public int logFlags = 0;
  public int[] eventTimes;
  public String[] eventTargets;
  /**
   * Index of the next event to fire; it is advanced only by fireEvents.
   */
  public int nextEventIndex = 0;

    /**
     * The cleanup thread is stopped first so it cannot release the player at the same time as this
     * method does.
     */
    public synchronized void destroy() {
        if (cleanupThread != null && cleanupThread.isAlive()) {
            cleanupThread.stop();
            cleanupThread = null;
        }
        if (player != null && !player.stopped) {
            player.reset();
            player.dispose();
            player = null;
        }
        super.destroy();
    }

    /**
     * Pings the log when bit 1 is set, fires events timed with the start keyword, then plays if
     * autoplay is on. running is set before the drawing thread is created so run enters its loop,
     * and a cleanup thread left from an earlier stop is cancelled so it cannot release the new
     * player.
     */
    public synchronized void start() {
        if ((logFlags & 1) == 1) {
            pingUrl(new StringBuffer().append(zkmToString("")).append(sessionToken).toString());
        }
        fireEvents(-1);
        if (bAutoPlay) {
            play_audio();
        }
        running = true;
        if (mythread == null) {
            mythread = new Thread(this, zkmToString(""));
            mythread.start();
        }
        if (cleanupThread != null && cleanupThread.isAlive()) {
            cleanupThread.stop();
            cleanupThread = null;
        }
        super.start();
    }

    /**
     * Releases the player and stops the drawing thread; running is cleared before the cleanup
     * thread starts so that run takes the delayed-release branch.
     */
    public synchronized void stop() {
        if (player != null && !player.stopped) {
            player.reset();
            player.dispose();
            player = null;
        }
        running = false;
        if (mythread != null && mythread.isAlive()) {
            mythread.stop();
            mythread = null;
        }
        if (cleanupThread == null) {
            cleanupThread = new Thread(this, zkmToString(""));
            cleanupThread.start();
        }
        super.stop();
    }

    /**
     * Dispatches by event target; in toggleMode the play and stop buttons both toggle play and
     * stop, and pause toggles pause. For the info panel two argument strings switch the cursor,
     * and any other argument opens the current segment. Events aimed at the applet itself run the
     * timer script; the method always returns false.
     */
    public boolean action(Event evt, Object what) {
        if (evt.target == controlPanel) {
            if (toggleMode) {
                toggle_audio();
            } else {
                play_audio();
            }
        }
        if (evt.target == pauseButton) {
            if (toggleMode) {
                toggle_audio_pause();
            } else {
                pause_audio();
            }
        }
        if (evt.target == stopButton) {
            if (toggleMode) {
                toggle_audio();
            } else {
                stop_audio();
            }
        }
        if (evt.target == progressBar) {
            seek_audio_percentage(progressBar.getFraction());
        }
        if (evt.target == infoPanel) {
            if (evt.arg != null && evt.arg.toString().equals(zkmToString(""))) {
                mainframe.setCursor(Frame.DEFAULT_CURSOR);
            } else if (evt.arg != null && evt.arg.toString().equals(zkmToString(""))) {
                // The hand cursor appears only when a segment matches the position, or when no
                // segments exist and a fallback URL is set.
                int linkAvailable = 0;
                if (findSegmentIndex() != -1) {
                    linkAvailable = 1;
                } else if (segmentCount <= 0 && fallbackUrl != null) {
                    linkAvailable = 1;
                }
                if (linkAvailable != 0) {
                    mainframe.setCursor(Frame.HAND_CURSOR);
                }
            } else {
                openCurrentSegment();
            }
        }
        if (evt.target == this) {
            evalScript(timerCallback);
        } else {
            super.action(evt, what);
        }
        return false;
    }

    /** Builds an image from text: width and height in the first two chars, then two chars per pixel. */
    public ImageProducer buildImageProducer(String text2)
    {
        if (text2.length() < 4) return new MemoryImageSource(1, 1, new int[1], 0, 1); // no data: blank placeholder
        // Pixel count is the pairs after the two header characters; an odd trailing character is
        // ignored. Example: a header plus six pixel characters gives three pixels.
        int lennum2 = text2.length() / 2 - 1;
        int lennumwidth = text2.charAt(0) - 256;
        int lennumheight = text2.charAt(1) - 256;
        int[] intArray = new int[lennum2];
        int idxTXT2 = 2;
        for (int idx = 0; idx < lennum2; idx++)
        {
            // The first character gives the high 16 bits and the second the low 16, so the
            // characters 0xFF00 and 0x1234 give the pixel 0xFF001234.
            intArray[idx] = (text2.charAt(idxTXT2++) << 16) + text2.charAt(idxTXT2++);
        }
        return new MemoryImageSource(lennumwidth, lennumheight, intArray, 0, lennumwidth);
    }

    /**
     * One method serves both threads: the drawing thread runs the loop, while the cleanup thread,
     * started with running false, waits two seconds and releases the player if it has not stopped.
     */
    public void run() {
        if (running) {
            boolean blinkOn = true;
            int tick = 0;
            if (controlPanel != null && bManualStart && blinkEnabled) {
                controlPanel.startAnimation();
            }
            // Every 200 ms this fires due events and, while a manual start is pending with
            // blinking on, blinks the play highlight every fifth tick (ticks 1, 6, 11, about once
            // a second); after the animation finishes the highlight stays on. The loop ends only
            // when playerState becomes 0.
            while (playerState != 0) {
                try {
                    checkEvents();
                    if (controlPanel != null && bManualStart && blinkEnabled) {
                        if (controlPanel.animationDone) {
                            controlPanel.setHighlight(true);
                            blinkOn = false;
                            tick = 0;
                        } else if (!blinkEnabled) {
                            controlPanel.setHighlight(false);
                        } else {
                            tick++;
                            if (tick % 5 == 1) {
                                controlPanel.setHighlight(blinkOn);
                                blinkOn = !blinkOn;
                            }
                        }
                    }
                    if (controlPanel != null) {
                        controlPanel.repaint();
                    }
                    if (pauseButton != null) {
                        pauseButton.repaint();
                    }
                    if (stopButton != null) {
                        stopButton.repaint();
                    }
                    if (infoPanel != null) {
                        infoPanel.repaint();
                    }
                    Thread.sleep(200L);
                } catch (InterruptedException ex) {}
            }
            return;
        }
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {}
        if (player != null && !player.stopped) {
            player.reset();
            player.dispose();
            player = null;
        }
    }

    //function to hide logo
    public void hidePanel() {
        // Only the first call after a manual start stops the animation; later calls do nothing.
        if (bManualStart) {
            controlPanel.stopAnimation();
            bManualStart = false;
        }
    }

    public boolean keyDown(Event evt, int key) {
        switch (key) {
            // Returns evalScript's result, so true means the Escape script ran without an
            // exception.
            case 27 /*Escape*/:
                return evalScript(zkmToString(""));
            default:
                return false;
        }
    }

    public synchronized void toggle_audio()
    {
        // A false enabledFlag on the play button chooses stop; otherwise play.
        if (!controlPanel.enabledFlag)
        {
            stop_audio();
        }
        else
        {
            play_audio();
        }
    }

    public synchronized void toggle_audio_pause()
    {
        // A false enabledFlag on the play button chooses pause; otherwise play.
        if (!controlPanel.enabledFlag)
        {
            pause_audio();
        }
        else
        {
            play_audio();
        }
    }

    public synchronized int get_pos() {
        if (player != null && player.player != null) {
            return player.player.getPlayedMillis();
        }
        return 0;
    }

    /**
     * Returns -1 without a player, which keeps "no length" apart from a length of 0.
     */
    public synchronized int get_length() {
        if (player != null && player.player != null) {
            return player.player.getLength();
        }
        return -1;
    }

    public synchronized String get_status() {
        if (player != null && player.player != null) {
            return player.player.getStatus();
        }
        return zkmToString("");
    }

    public synchronized void seek_audio(int milliseconds)
    {
        // Integer division truncates to whole seconds: 2999 ms seeks to second 2.
        if (player != null && player.player != null) {
            //Seek to number of seconds represented by milliseconds
            player.seekTo(milliseconds / 1000);
        }
    }

    /**
     * percent is a fraction from 0 to 1: 0.5 of a 180000 ms length seeks to 90000 ms, which is
     * second 90; nothing happens when the length is unknown or 0.
     */
    public synchronized void seek_audio_percentage(double percent) {
        if (player != null && player.player != null) {
            int length = player.player.getLength();
            if (length > 0) {
                seek_audio((int) (percent * length));
            }
        }
    }

    /**
     * Unlike stop, this keeps the player and only resets it, then resets the buttons for a fresh
     * play: play and pause enabled, stop and progress bar disabled.
     */
    public synchronized void stop_audio() {
        if (player != null) {
            controlPanel.enable(true);
            pauseButton.enable(true);
            stopButton.enable(false);
            progressBar.enable(false);
            if (bManualStart) {
                controlPanel.setHighlight(false);
                controlPanel.stopAnimation();
                bManualStart = false;
            }
            player.reset();
        }
    }

    public synchronized void play_audio() {
        // The player is created lazily and only when AudioStreamer.checkEnvironment passes; if it
        // fails the call does nothing.
        if (player == null && AudioStreamer.checkEnvironment()) {
            player = new AudioClipPlayerFrame(this, zkmToString(""));
        }
        if (player != null) {
            hidePanel();
            // With playerState 0 a message naming the code base is shown and the buttons are left
            // unchanged.
            if (playerState == 0) {
                MessageDialog.showMessage(new StringBuffer()
                        .append(zkmToString(""))
                        .append(getCodeBase()).toString());
                return;
            }
            controlPanel.setHighlight(false);
            controlPanel.stopAnimation();
            controlPanel.enable(false);
            pauseButton.enable(true);
            stopButton.enable(true);
            progressBar.setFraction(0.0F);
            progressBar.enable(true);
            //Open the stream and start audio playback
            player.play();
        }
    }

    public synchronized void pause_audio() {
        if (player != null) {
            hidePanel();
            // A negative playerState makes pause behave as stop.
            if (playerState >= 0) {
                controlPanel.enable(true);
                pauseButton.enable(false);
                stopButton.enable(true);
                player.pause();
            } else {
                stop_audio();
            }
        }
    }

    public void set_callbackOnPlay(String jsfuncName) {
        playCallback = jsfuncName;
    }

    /**
     * The timer script is run by action when an event targets the applet; the interval is stored
     * with it.
     */
    public void set_callbackOnTimer(String jsfuncName, double interval) {
        timerCallback = jsfuncName;
        timerInterval = interval;
    }

    public void set_callbackOnStop(String jsfuncName) {
        stopCallback = jsfuncName;
    }

    public synchronized String get_currentstreamurl() {
        if (player != null) {
            return names[player.index];
        }
        return "";
    }

    public synchronized void fast_forward() {
        if (player != null) {
            player.skip(1);
        }
    }

    public synchronized void fast_backward() {
        if (player != null) {
            player.skip(-1);
        }
    }

    /**
     * The slot is replaced and, with a player present, prepareUrls is called so the new URL takes
     * effect.
     */
    public synchronized void set_audiostreamurl(int index, String url) {
        if (index < names.length) {
            names[index] = url;
            //Resetup streaming if playing
            if (player != null) {
                player.prepareUrls();
            }
        }
    }

    /**
     * A null script counts as success; any exception, such as no script access or a script error,
     * returns false.
     */
    public boolean evalScript(String script) {
        try {
            if (script != null) {
                JSObject.getWindow(this).eval(script);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean gotFocus(Event evt, Object what)
    {
        long millNow = System.currentTimeMillis();
        //Ignore focus events repeated within 100 ms
        if (embedded && millNow > lastFocusTime + 100L && !keyDown(evt, 27))
        {
            progressBar.refocus();
        }
        lastFocusTime = millNow;
        return true;
    }

    /**
     * Builds a query of id, encoded URL, rate, millisecond range and session token. It returns 1
     * whenever a logging URL exists, whatever pingUrl reports, and 0 otherwise.
     */
    public int logPlayback(String id, URL url, int kbps, int fromMillis, int toMillis)
    {
        if (logUrlPrefix != null) {
            pingUrl(new StringBuffer().append(zkmToString("")).append(id).append(zkmToString(""))
                    .append(URLEncoder.encode(url.toString())).append(zkmToString("")).append(kbps)
                    .append(zkmToString("")).append(fromMillis).append("").append(toMillis)
                    .append(zkmToString("")).append(sessionToken).toString());
            return 1;
        }
        return 0;
    }

    /** Requests the logging url with the given query text; returns 1 if the request failed. */
    public int pingUrl(String strText)
    {
        if (logUrlPrefix != null) {
            try {
                String request;
                // The separator depends on whether the logging URL already contains a certain
                // character.
                if (logUrlPrefix.indexOf("") == -1) {
                    request = new StringBuffer().append(logUrlPrefix).append("").append(strText).toString();
                } else {
                    request = new StringBuffer().append(logUrlPrefix).append("").append(strText).toString();
                }
                Date date = new Date();
                Long timestamp = new Long(date.getTime());
                // A current timestamp makes each request URL distinct, and caching is also turned
                // off below.
                String requestWithTime = new StringBuffer().append(request).append(zkmToString(""))
                        .append(timestamp.toString()).toString();
                URLConnection connection = new URL(getCodeBase(), requestWithTime).openConnection();
                if (connection != null) {
                    connection.setUseCaches(false);
                    InputStream is = connection.getInputStream();
                    if (is != null) {
                        int read;
                        //Read and discard the response
                        while ((read = is.read()) >= 0) {}
                        is.close();
                    }
                }
            } catch (Exception e) {
                return 1; //Logging failed
            }
        }
        return 0;
    }

    /** Opens the page for the current playlist segment, or the fallback page. */
    public int openCurrentSegment()
    {
        int idx = findSegmentIndex();
        URL url = null;
        String strText = null;
        try {
            // The fallback URL is used only when no segments exist at all; with segments and no
            // match nothing opens.
            if (idx >= 0) {
                strText = segmentUrls[idx];
            } else if (segmentCount <= 0) {
                strText = fallbackUrl;
            }
            if (strText != null) {
                // Adds the current stream source and position while playing, then the info panel's
                // last click coordinates, before resolving against the code base and showing in
                // the named frame.
                if (appendPlayState) {
                    String withState;
                    if (strText.indexOf("") == -1) {
                        withState = new StringBuffer().append(strText).append("").toString();
                    } else {
                        withState = new StringBuffer().append(strText).append("").toString();
                    }
                    if (player != null && player.currentSource != null && player.player != null) {
                        withState = new StringBuffer().append(withState).append(zkmToString(""))
                                .append(player != null ? URLEncoder.encode(player.currentSource.toString()) : null)
                                .append(zkmToString("")).append(get_pos()).toString();
                    }
                    strText = new StringBuffer().append(withState).append(zkmToString("")).append(infoPanel.lastX)
                            .append("").append(infoPanel.lastY).toString();
                }
                url = new URL(getCodeBase(), strText);
                getAppletContext().showDocument(url, useFrameName);
            }
        } catch (MalformedURLException mue) {
            System.out.println(new StringBuffer().append(zkmToString("")).append(strText)
                    .toString());
        }
        // Returns the matched segment index or -1, whether or not a page opened.
        return idx;
    }

    /** Finds the playlist segment that contains the current position in seconds, or -1. */
    public int findSegmentIndex()
    {
        // Before playback the position is -1 or -2, matching the two start keywords in init;
        // otherwise it is whole seconds. Example: 75500 ms gives 75, which matches a segment from
        // 60 to 90; the first matching segment wins.
        int seconds;
        if (get_pos() <= 0) {
            if (!dirty) {
                seconds = -1;
            } else {
                seconds = -2;
            }
        } else {
            seconds = get_pos() / 1000;
        }
        for (int idx = 0; idx < segmentCount; idx++) {
            if (seconds >= iaIndexTimeStart[idx] && seconds <= iaIndexTimeEnd[idx]) {
                return idx;
            }
        }
        return -1;
    }

    /** Fires the next due playlist event for the given position; returns true if one was fired. */
    public boolean fireEvents(int position) {
        if (nextEventIndex < eventCount) {
            // Skips over events whose successor is already due, then fires at most one event.
            // Example: times -1, 10000, 20000 at index 0 with position 15000 moves to index 1,
            // fires it and leaves index 2.
            while (nextEventIndex < eventCount - 1 && position >= eventTimes[nextEventIndex + 1]) {
                nextEventIndex++;
            }
            // An exact time match always fires, which lets fireEvents(-1) fire start events; a
            // passed time fires only when it is from 0 up to 99999999. A failed showDocument keeps
            // the index, so the event is retried on the next call.
            if (position == eventTimes[nextEventIndex] || position > eventTimes[nextEventIndex]
                    && eventTimes[nextEventIndex] >= 0 && eventTimes[nextEventIndex] < 99999999) {
                try {
                    URL url = new URL(getCodeBase(), eventUrls[nextEventIndex]);
                    getAppletContext().showDocument(url, eventTargets[nextEventIndex]);
                    nextEventIndex++;
                    return true;
                } catch (Exception e) {}
            }
        }
        return false;
    }

    //Run the timer event if we are playing playlist
    public boolean checkEvents()
    {
        // Called from the drawing loop; only positive positions are passed, so start events fire
        // only from start.
        if (player != null && player.player != null) {
            int position = player.player.getPlayedMillis();
            if (position > 0) {
                return fireEvents(position);
            }
        }
        return false;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 (17, 34, 19, 95, 65), so
     * applying it twice returns the input.
     */
    private static String zkmToString(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int idx = 0; idx < length; idx++) {
            int pos = idx;
            char ch = cs[pos];
            int key;
            switch (idx % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 65;
                    break;
            }
            cs[pos] = (char) (ch ^ key);
        }
        return new String(cs);
    }
}
