import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class audioclipstream extends Applet implements Runnable{

	public boolean embedded = false;
	public Frame frame;
	public long lastFocusTime = 0L;

	//Kontrollelemente
	public ControlPanel ControlPanel;
	public Canvas canvasMain;
	public Canvas canvasAux;
	public FrameRenderer FrameRenderer;
	public ControlPanel handler;
	public Image imageHandler;

	public Thread playerThread = null;

	public int iIndex = -1;
	public int iCount = 0;
	public boolean startsOnTrigger;
	public String[] soundURL;
	public int nSounds = 0;
	public int iUpdate = 30;
	public boolean allowaudio = true;
	public boolean bDirect = true;
	public boolean loopPlayback = true;
	public boolean autostops = true;
	public String illegalMSG = zkmToString("");
	public String bildURL = null;
	public String infoText = null;
	public boolean showControls = true;
	public boolean showSounds = true;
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
	public Vector remoteLines = null;

	public void init() {

		System.out.println(zkmToString(""));
		
		super.init();

		try {
			embedded = getAppletContext().toString().startsWith(zkmToString(""));
		} catch(Exception e) {}
		Component comp = this;
		while (comp != null && !(comp instanceof Frame)) {
			comp = comp.getParent();
		}
		frame = (Frame)comp;

		setBackground(Color.white);

		//Parameter
		String param;
		if ((param = getParameter(zkmToString(""))) != null) iFunction = Integer.valueOf(param);
		int i = 0;

		String param2;
		if ((param2 = getParameter(zkmToString(""))) != null) nSounds = Integer.valueOf(param2);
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
		soundURL = new String[nSounds];
		String param3 = getParameter(zkmToString(""));
		soundURL[0] = param3;
		for (int j = 0; j < nSounds; j++) {
			Integer IntObj = new Integer(j + 1);
			String paramFile;
			if ((paramFile = getParameter(zkmToString("") + IntObj.toString())) != null) soundURL[j] = paramFile;
		}

		String param4 = getParameter(zkmToString(""));
		if (param4 != null) allowaudio = Boolean.valueOf(param4);
		startsOnTrigger = !allowaudio;

		String param5;
		if ((param5 = getParameter(zkmToString(""))) != null) {
			iUpdate = Integer.valueOf(param5);
			if (iUpdate < 4) iUpdate = 4;
		}

		String param6;
		if ((param6 = getParameter(zkmToString(""))) != null) bDirect = Boolean.valueOf(param6);
		String param7;
		if ((param7 = getParameter(zkmToString(""))) != null) loopPlayback = Boolean.valueOf(param7);
		String param8;
		if ((param8 = getParameter(zkmToString(""))) != null) autostops = Boolean.valueOf(param8);
		String param9;
		if ((param9 = getParameter(zkmToString(""))) != null) illegalMSG = param9;

		//Anzeige
		String param10;
		if ((param10 = getParameter(zkmToString(""))) != null) showControls = Boolean.valueOf(param10);
		String param11;
		if ((param11 = getParameter(zkmToString(""))) != null) showSounds = Boolean.valueOf(param11);
		String param12;
		if ((param12 = getParameter(zkmToString(""))) != null) iIndex = Integer.valueOf(param12);
		String param13;
		if ((param13 = getParameter(zkmToString(""))) != null) iCount = Integer.valueOf(param13);
		String param14;
		if ((param14 = getParameter(zkmToString(""))) != null) a_nSounds = Integer.valueOf(param14);
		a_audio = new String[a_nSounds];
		a_iAktion = new int[a_nSounds];
		a_iSound = new int[a_nSounds];

		String param15 = getParameter(zkmToString(""));
		if (param15 != null) a_sAllowDeny = param15;
		String param16;
		if ((param16 = getParameter(zkmToString(""))) != null) a_xAllowDeny = Boolean.valueOf(param16);
		int j = 0;
		String param17;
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
				a_audio[j] = tokens.nextToken();
				a_iAktion[j] = i1;
				a_iSound[j] = j1;
				j++;
			}
		} while (j < a_nSounds && param17 != null);
		a_nSounds = j;

		String param18;
		if ((param18 = getParameter(zkmToString(""))) != null) a_nSteps = Integer.valueOf(param18);
		a_sSound = new String[a_nSteps];
		a_sST = new int[a_nSteps];
		a_sOU = new String[a_nSteps];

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
				a_sST[k] = j1;
				a_sOU[k] = tokens.nextToken();
				a_sSound[k] = tokens.nextToken();
				k++;
			}
		} while (k < a_nSteps && param19 != null);
		a_nSteps = k;

		// Praefixe abtrennen und als Bits in der Maske sammeln
		a_sArea = getParameter(zkmToString(""));
		if (a_sArea != null) {
			int prefixLength;
			do {
				String sLower = a_sArea.toLowerCase();
				prefixLength = 0;
				if (sLower.startsWith(zkmToString(""))) {
					sANDmask |= 1;
					prefixLength = 5;
				} else if (sLower.startsWith(zkmToString(""))) {
					sANDmask |= 2;
					prefixLength = 6;
				} else if (sLower.startsWith(zkmToString(""))) {
					sANDmask |= 4;
					prefixLength = 5;
				}
				a_sArea = a_sArea.substring(prefixLength);
			} while (prefixLength > 0);
		}
		if (sANDmask == 0) sANDmask = 7;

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
		int k1 = 0;
		for(int k2 = 0; k2 < 4; k2++) {
			for(int k3 = 0; k3 < 3; k3++) {
				image_array1[k2][k3] = image_array[k2][k3];
				
				image_param_array[k2][k3] = getParameter(imageParamNames[k2][k3]);
				
				if (image_param_array[k2][k3] != null) {
					image_array1[k2][k3] = getImage(getCodeBase(), image_param_array[k2][k3]);
					
					Tracker.addImage(image_array1[k2][k3], k1);
				}
				k1++;
			}
		}
		try {
			Tracker.waitForAll();
		} catch(InterruptedException exc) {
			exc.printStackTrace();
		}

		ControlPanel ControlPanelArray[] = new ControlPanel[3];
		for(int l1 = 0; l1 < 3; l1++) {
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
			if (blindStart || image_param_array[l1][0] != null || image_param_array[l1][1] != null || image_param_array[l1][2] != null) add(ControlPanelArray[l1]);
		}

		ControlPanel = ControlPanelArray[0];
		canvasMain = ControlPanelArray[1];
		canvasAux = ControlPanelArray[2];
		GridBagLayout gridbaglayout = new GridBagLayout();
		setLayout(gridbaglayout);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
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
			Tracker.addImage(imageHandler, 0);
			try {
				Tracker.waitForAll();
			} catch(InterruptedException _ex) {
				_ex.printStackTrace();
			}
		}

		handler = new ControlPanel(imageHandler);
		handler.enable(true);
		handler.setDisplayOnly(true);
		gridbaglayout.setConstraints(handler, gridbagconstraints);
		if(showSounds) {
			FrameRenderer = new FrameRenderer(image_array1[3][0], image_array1[3][2], image_array1[3][1], this, handler, iIndex, iCount);
		} else
			FrameRenderer = new FrameRenderer(image_array1[3][0], image_array1[3][2], image_array1[3][1], this, null, iIndex, iCount);
		FrameRenderer.enable(false);
		gridbaglayout.setConstraints(FrameRenderer, gridbagconstraints);
		if(showControls) add(FrameRenderer); 
	
		if(bildURL != null || blindStart) add(handler);

		String a_sShow;
		if ((a_sShow = getParameter(zkmToString(""))) != null) aShow = Boolean.valueOf(a_sShow);

		String sPrivacy;
		if ((sPrivacy = getParameter(zkmToString(""))) != null) privacy = Boolean.valueOf(sPrivacy);

		a_Label = getParameter(zkmToString(""));

		//Zeilen: zuerst der Parameter ohne Nummer, dann die nummerierten ab 0
		String url_string11 = getParameter(zkmToString(""));
		int l3 = 0;
		Integer IntObj;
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
				String s1 = url_string2 + (url_string2.indexOf("") == -1 ? "" : "") + zkmToString("") + URLEncoder.encode(getDocumentBase().toString());
				URL documentURL2 = new URL(getCodeBase(), s1);

				BufferedReader bufferedreader1 = new BufferedReader(new InputStreamReader(documentURL2.openStream()));

				String url_string3;
				Date date = new Date();
				// Heutiges Datum als JJMMTT
				int i3 = (date.getYear() - 100) * 10000 + (date.getMonth() + 1) * 100 + date.getDate();
				while ((url_string3 = bufferedreader1.readLine()) != null) {
					int i4 = url_string3.indexOf("");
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
					if (url_string3.length() > 4) remoteLines.addElement(url_string3.toLowerCase());
				}
				
				bufferedreader1.close();
				return;
			} catch(Exception exception1) {
				System.out.println(zkmToString("") + url_string2);
			}
		}
	}

}
