import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Event;
import java.awt.Frame;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;

import netscape.javascript.JSObject;

/** Applet for streaming audio playback, controllable from JavaScript. */
public class audioclipstream extends Applet implements Runnable
{
  public boolean embedded = false;
  public Frame mainframe;
  public long i_lastfocustimemsec = 0L; //last time focus was gained
  public ControlButton controlPanel;
  public Canvas canvasMain;
  public Canvas canvasAux;
  public ProgressBar progressBar;
  public ControlButton handler;
  public Thread mythread = null; /* Applet thread to do screen drawing updates */
  public boolean running = false;
  public AudioClipPlayerFrame player = null;
  public int playerState = 1;
  public boolean bManualStart;
  public Thread cleanupThread = null; /* Releases the player some time after the applet stops */
  public String[] aryAudioFiles; //Array of audio urls to play for playlist
  public boolean bAutoPlay = true; // true -- play as soon as the applet starts
  public String fallbackUrl = decodeString("");
  public boolean toggleMode = false;
  public boolean blinkEnabled = true;
  public double timerInterval = 0.0;
  public String timerCallback = null;
  public String playCallback = null;
  public String stopCallback = null;
  public String sessionToken = decodeString("");
  public boolean stopWhenDone = false;
  public int segmentCount = 8;
  public int[] iaIndexTimeStart; //Start time of playlist entry
  public int[] iaIndexTimeEnd; //End time of playlist entry
  public String[] segmentUrls;
  public boolean appendPlayState = false;
  public String useFrameName = decodeString("");
  public String logUrlPrefix = null;
  public int logFlags = 0;
  public int eventCount = 8;
  public String[] eventUrls;
  public int[] eventTimes;
  public String[] eventTargets;
  public int nextEventIndex = 0;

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

    public synchronized void start() {
        if ((logFlags & 1) == 1) {
            pingUrl(new StringBuffer().append(decodeString("")).append(sessionToken).toString());
        }
        fireEvents(-1);
        if (bAutoPlay) {
            play_audio();
        }
        running = true;
        if (mythread == null) {
            mythread = new Thread(this, decodeString(""));
            mythread.start();
        }
        if (cleanupThread != null && cleanupThread.isAlive()) {
            cleanupThread.stop();
            cleanupThread = null;
        }
        super.start();
    }

    public void stop() {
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
            cleanupThread = new Thread(this, decodeString(""));
            cleanupThread.start();
        }
        super.stop();
    }

    public boolean action(Event evt, Object what) {
        if (evt.target == controlPanel) {
            if (toggleMode) {
                toggle_audio();
            } else {
                play_audio();
            }
        }
        if (evt.target == canvasMain) {
            if (toggleMode) {
                toggle_audio_pause();
            } else {
                pause_audio();
            }
        }
        if (evt.target == canvasAux) {
            if (toggleMode) {
                toggle_audio();
            } else {
                stop_audio();
            }
        }
        if (evt.target == progressBar) {
            seek_audio_percentage(progressBar.getFraction());
        }
        if (evt.target == handler) {
            if (evt.arg != null && evt.arg.toString().equals(decodeString(""))) {
                mainframe.setCursor(Frame.DEFAULT_CURSOR);
            } else if (evt.arg != null && evt.arg.toString().equals(decodeString(""))) {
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
    public ImageProducer decodeAsciiTextToImage(String text2)
    {
        int lennum2 = text2.length() / 2 - 1;
        int lennumwidth = text2.charAt(0) - 256;
        int lennumheight = text2.charAt(1) - 256;
        int[] intArray = new int[lennum2];
        int idxTXT2 = 2;
        for (int idx = 0; idx < lennum2; idx++)
        {
            intArray[idx] = (text2.charAt(idxTXT2++) << 16) + text2.charAt(idxTXT2++);
        }
        return new MemoryImageSource(lennumwidth, lennumheight, intArray, 0, lennumwidth);
    }

    public void run() {
        if (running) {
            boolean blinkOn = true;
            int tick = 0;
            if (controlPanel != null && bManualStart && blinkEnabled) {
                controlPanel.startAnimation();
            }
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
                    if (canvasMain != null) {
                        canvasMain.repaint();
                    }
                    if (canvasAux != null) {
                        canvasAux.repaint();
                    }
                    if (handler != null) {
                        handler.repaint();
                    }
                    Thread.sleep(200L);
                } catch (InterruptedException ex) {}
            }
            return;
        }
        try {
            Thread.currentThread();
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
        if (bManualStart) {
            controlPanel.stopAnimation();
            bManualStart = false;
        }
    }

    public boolean keyDown(Event evt, int key) {
        switch (key) {
            case 27 /*Escape*/:
                return evalScript(decodeString(""));
            default:
                return false;
        }
    }

    public synchronized void toggle_audio()
    {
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
        if (player != null && player.decoder != null) {
            return player.decoder.getPosition();
        }
        return 0;
    }

    public synchronized int get_length() {
        if (player != null && player.decoder != null) {
            return player.decoder.getLength();
        }
        return -1;
    }

    public synchronized String get_status() {
        if (player != null && player.decoder != null) {
            return player.decoder.getStatus();
        }
        return decodeString("");
    }

    public synchronized void seek_audio(int milliseconds)
    {
        if (player != null && player.decoder != null) {
            //Seek to number of seconds represented by milliseconds
            player.seekTo(milliseconds / 1000);
        }
    }

    public synchronized void seek_audio_percentage(double percent) {
        if (player != null && player.decoder != null) {
            int length = player.decoder.getLength();
            if (length > 0) {
                seek_audio((int) (percent * length));
            }
        }
    }

    public synchronized void stop_audio() {
        if (player != null) {
            controlPanel.enable(true);
            canvasMain.enable(true);
            canvasAux.enable(false);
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
        if (player == null && AudioStreamer.checkEnvironment()) {
            player = new AudioClipPlayerFrame(this, decodeString(""));
        }
        if (player != null) {
            hidePanel();
            if (playerState == 0) {
                messageDialog.showMessage(new StringBuffer()
                        .append(decodeString(""))
                        .append(getCodeBase()).toString());
                return;
            }
            controlPanel.setHighlight(false);
            controlPanel.stopAnimation();
            controlPanel.enable(false);
            canvasMain.enable(true);
            canvasAux.enable(true);
            progressBar.setFraction(0.0F);
            progressBar.enable(true);
            //Open the stream and start audio playback
            player.play();
        }
    }

    public synchronized void pause_audio() {
        if (player != null) {
            hidePanel();
            if (playerState >= 0) {
                controlPanel.enable(true);
                canvasMain.enable(false);
                canvasAux.enable(true);
                player.pause();
            } else {
                stop_audio();
            }
        }
    }

    public void set_callbackOnPlay(String jsfuncName) {
        playCallback = jsfuncName;
    }

    public void set_callbackOnTimer(String jsfuncName, double interval) {
        timerCallback = jsfuncName;
        timerInterval = interval;
    }

    public void set_callbackOnStop(String jsfuncName) {
        stopCallback = jsfuncName;
    }

    public synchronized String get_currentstreamurl() {
        if (player != null) {
            return aryAudioFiles[player.index];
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

    public synchronized void set_audiostreamurl(int index, String url) {
        if (index < aryAudioFiles.length) {
            aryAudioFiles[index] = url;
            //Resetup streaming if playing
            if (player != null) {
                player.prepareUrls();
            }
        }
    }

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
        if (embedded && millNow > i_lastfocustimemsec + 100L && !keyDown(evt, 27))
        {
            progressBar.refocus();
        }
        i_lastfocustimemsec = millNow;
        return true;
    }

    public int logPlayback(String id, URL url, int depth, int z, int direction)
    {
        if (logUrlPrefix != null) {
            pingUrl(new StringBuffer().append(decodeString("")).append(id).append(decodeString(""))
                    .append(URLEncoder.encode(url.toString())).append(decodeString("")).append(depth)
                    .append(decodeString("")).append(z).append("").append(direction)
                    .append(decodeString("")).append(sessionToken).toString());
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
                if (logUrlPrefix.indexOf("") == -1) {
                    request = new StringBuffer().append(logUrlPrefix).append("").append(strText).toString();
                } else {
                    request = new StringBuffer().append(logUrlPrefix).append("").append(strText).toString();
                }
                Date date = new Date();
                Long timestamp = new Long(date.getTime());
                String requestWithTime = new StringBuffer().append(request).append(decodeString(""))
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
            if (idx >= 0) {
                strText = segmentUrls[idx];
            } else if (segmentCount <= 0) {
                strText = fallbackUrl;
            }
            if (strText != null) {
                if (appendPlayState) {
                    String withState;
                    if (strText.indexOf("") == -1) {
                        withState = new StringBuffer().append(strText).append("").toString();
                    } else {
                        withState = new StringBuffer().append(strText).append("").toString();
                    }
                    if (player != null && player.currentSource != null && player.decoder != null) {
                        withState = new StringBuffer().append(withState).append(decodeString(""))
                                .append(player != null ? URLEncoder.encode(player.currentSource.toString()) : null)
                                .append(decodeString("")).append(get_pos()).toString();
                    }
                    strText = new StringBuffer().append(withState).append(decodeString("")).append(handler.lastX)
                            .append("").append(handler.lastY).toString();
                }
                url = new URL(getCodeBase(), strText);
                getAppletContext().showDocument(url, useFrameName);
            }
        } catch (MalformedURLException mue) {
            System.out.println(new StringBuffer().append(decodeString("")).append(strText)
                    .toString());
        }
        return idx;
    }

    /** Finds the playlist segment that contains the current position in seconds, or -1. */
    public int findSegmentIndex()
    {
        int seconds;
        if (get_pos() <= 0) {
            if (!stopWhenDone) {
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
            while (nextEventIndex < eventCount - 1 && position >= eventTimes[nextEventIndex + 1]) {
                nextEventIndex++;
            }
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
        int millis = -1;
        if (player != null && player.decoder != null) {
            int position = player.decoder.getPosition();
            if (position > 0) {
                return fireEvents(position);
            }
        }
        return false;
    }

    private static String decodeString(String s) {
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
