/*
 * Drives the applet from end to end: each test writes DNY files and an HTML page into a temp
 * folder, opens them through AppletHost, then checks the applet's fields, the lines the host and
 * script stubs print, and the out.wav file. All console output is teed into a buffer, and each
 * open marks its length so a test can search only what was printed since. Timing is checked by
 * polling with waitFor, and after every test close hides any dialog and shuts the host.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The applet's jobs, through the host stand-in on pages and DNY files made here. */
public class AudioclipstreamTest {
    /**
     * Written by the tee and read by output(); both lock on it because streamer threads print
     * while a test reads.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    File dir;
    AppletHost host;
    audioclipstream applet;
    int mark;

    @BeforeClass
    public static void teeOutput() throws Exception {
        PrintStream console = System.out;
        // Replaces System.out for the whole run, so whatever the stubs print (showDocument,
        // JSObject.eval, showStatus) becomes searchable, while still reaching the real console.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) { synchronized (out) { out.write(b); } console.write(b); }
        }, true));
        // one short file streamed over http first: a test's Thread.stop while a streamer's thread initializes
        // a class (the decoder, the player, the JDK's http) would break that class for the later tests
        try (ServerSocket server = serve(ok(dny('2', 0, 0.1)))) {
            URL http = new URL("http://localhost:" + server.getLocalPort() + "/");
            AudioStreamer warm = new AudioStreamer(http, http, null, "w.dny", null, 1, true, false, false, true);
            warm.resume();
            waitFor("warm-up stream ends", () -> warm.playerThread == null);
        }
    }

    /** A loopback server that answers its n-th connection with replies[n], the last one again after that. */
    static ServerSocket serve(byte[]... replies) throws Exception {
        // Port 0 takes any free port; binding to loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        // Closing the server makes accept throw, which ends this daemon thread through the empty
        // catch.
        Thread serve = new Thread(() -> {
            try {
                for (int n = 0; ; n++) try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[1000]);
                    // The request, up to 1000 bytes, is read and ignored; e.g. serve(a, b) answers
                    // a to the first connection, then b to every later one.
                    s.getOutputStream().write(replies[Math.min(n, replies.length - 1)]);
                }
            } catch (Exception e) { }
        });
        serve.setDaemon(true);
        serve.start();
        return server;
    }

    static byte[] ok(byte[] file) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Content-Length tells the client exactly where the file ends in an HTTP/1.0 reply.
        b.writeBytes(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length + "\r\n\r\n").getBytes());
        b.writeBytes(file);
        return b.toByteArray();
    }

    static String output() { synchronized (out) { return out.toString(); } }

    /** A DNY file of constant frames (160 samples at 8 kHz) holding one sample value. */
    static byte[] dny(char version, int sample, double seconds) {
        // 160 samples at 8000 Hz last 20 ms, so 50 frames a second; e.g. 2 seconds gives 100
        // frames.
        int frames = (int) (seconds * 50);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A 16-byte header plus 3 bytes a frame; e.g. 2 s gives 316 bytes and a bitrate of 316 * 8
        // / 2 = 1264. For 0 seconds the division by 0.0 is Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        int length = 16 + 3 * frames, bitrate = (int) (length * 8 / seconds);
        // Only the low 16 bits of the bitrate are stored, high byte first, e.g. 1264 gives 0x04,
        // 0xF0; 0x1f40 is 8000, and byte 15 is the index-entry count that
        // seekPastTheEndOfTheStreamEnds edits.
        b.writeBytes(new byte[] {'D', 'N', 'Y', (byte) version, 0, (byte) 160, 0, (byte) (bitrate >> 8), (byte) bitrate, 0x1f, 0x40, 0, 0, 0, 0, 0});
        // Each frame is a 3 byte followed by the sample, low byte first, e.g. 4224 gives 3, 0x80,
        // 0x10.
        for (int i = 0; i < frames; i++) b.writeBytes(new byte[] {3, (byte) sample, (byte) (sample >> 8)});
        return b.toByteArray();
    }

    AppletHost open(String codebase, byte[]... files) throws Exception {
        // Later searches of output() can start here, skipping what earlier tests printed.
        mark = output().length();
        dir = Files.createTempDirectory("page").toFile();
        // The codebase text goes into the tag as written, with its leading space; an empty string
        // leaves the code base at the page's folder.
        StringBuilder page = new StringBuilder("<applet code=\"audioclipstream\" width=300 height=80" + codebase + ">\n");
        for (int i = 0; i < files.length; i++) {
            Files.write(new File(dir, i + ".dny").toPath(), files[i]);
            // File i is given as the parameter named i + 2, e.g. 0.dny as "2".
            page.append("<param name=\"" + (i + 2) + "\" value=\"" + i + ".dny\">\n");
        }
        Files.writeString(new File(dir, "index.html").toPath(), page + "</applet>");
        host = AppletHost.open(new File(dir, "index.html").toURI().toURL());
        applet = (audioclipstream) host.applet;
        return host;
    }

    @After
    public void close() throws Exception {
        // Hides dialogs left by a refused file, so that dialogShown in the next test starts out
        // false.
        for (Window w : Window.getWindows()) if (w instanceof Dialog) w.setVisible(false);
        if (host != null) host.close();
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, then asserts the condition once more
        // so a timeout fails with the given message.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(what, done.getAsBoolean());
    }

    static void click(Component c, int x) {
        // A press and a release at (x, 0), which AWT turns into the components' mouseDown and
        // mouseUp calls.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, 0, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, 0, 1, false));
    }

    /** G.711 mu-law of a sample. */
    static byte mulaw(int sample) {
        // Clips the magnitude to 32635 and adds the bias 132; the exponent is the highest set bit
        // above bit 7, then four mantissa bits and the sign, all inverted. E.g. 4224 gives 4356,
        // 4356 >> 7 = 34, exponent 5, mantissa (4356 >> 8) & 15 = 1, so ~0x51 = 0xAE.
        int magnitude = Math.min(Math.abs(sample), 32635) + 132;
        int exponent = 31 - Integer.numberOfLeadingZeros(magnitude >> 7);
        return (byte) ~((sample < 0 ? 0x80 : 0) | exponent << 4 | (magnitude >> (exponent + 3) & 15));
    }

    /** Where a run of at least n bytes b starts in out.wav, or -1. */
    static int run(byte b, int n) throws Exception {
        byte[] wav = Files.readAllBytes(new File("out.wav").toPath());
        for (int i = 0, len = 0; i < wav.length; i++) {
            // Counts consecutive matching bytes and restarts at every mismatch; the first index
            // reaching n gives the run's start.
            len = wav[i] == b ? len + 1 : 0;
            if (len == n) return i - n + 1;
        }
        return -1;
    }

    @Test
    public void startShowsButtonsBarAndPicture() throws Exception {
        open("", dny('2', 100, 1));
        assertSame(applet, applet.controlPanel.getParent());
        assertSame(applet, applet.pauseButton.getParent());
        assertSame(applet, applet.stopButton.getParent());
        assertSame(applet, applet.progressBar.getParent());
        assertSame(applet, applet.infoPanel.getParent());
        assertNotNull("start() plays", applet.player);
    }

    @Test
    public void playsBothFilesInOrderToTheSoundCard() throws Exception {
        open("", dny('2', 4224, 2), dny('2', -2000, 2));
        waitFor("position grows", () -> applet.get_pos() > 500);
        waitFor("second file plays", () -> equalsUrl("1.dny"));
        Thread.sleep(2500);
        // 12000 bytes is 1.5 s at 8000 bytes a second, so each 2 s file must have reached the line
        // almost whole for its constant value to show.
        int first = run(mulaw(4224), 12000), second = run(mulaw(-2000), 12000);
        assertTrue("first file in out.wav", first > 0);
        assertTrue("second file after it", second > first);
        assertFalse("no page event opened", output().substring(mark).contains("showDocument"));
    }

    @Test
    public void pausePlayAndStopButtons() throws Exception {
        open("", dny('2', 300, 6));
        waitFor("playing", () -> applet.get_pos() > 1000);
        click(applet.pauseButton, 0);
        assertTrue("pause disables itself", !((ControlPanel) applet.pauseButton).enabledFlag);
        Thread.sleep(300);
        int paused = applet.get_pos();
        Thread.sleep(1000);
        // The position may differ by up to 150 while paused.
        assertEquals("holds still while paused", paused, applet.get_pos(), 150);
        click(applet.controlPanel, 0);
        Thread.sleep(1000);
        assertTrue("goes on after play", applet.get_pos() > paused + 500);
        click(applet.stopButton, 0);
        assertNull("stop ends the file", applet.player.player);
        assertEquals(0, applet.get_pos());
    }

    @Test
    public void barClickSeeksToThePointClicked() throws Exception {
        open("", dny('2', 500, 4));
        waitFor("playing", () -> applet.get_pos() > 300);
        // A known width makes x = 75 a fraction of 0.75, which in a 4 s file is second 3, the
        // value expected in playedFrom.
        applet.progressBar.setSize(100, 10);
        click(applet.progressBar, 75);
        waitFor("seek to second 3", () -> applet.player.playedFrom == 3);
        Thread.sleep(1200);
        assertTrue("position after seek not a second low: " + applet.get_pos(), applet.get_pos() >= 800);
    }

    @Test
    public void nextPreviousAndSetUrl() throws Exception {
        open("", dny('2', 700, 5), dny('2', 800, 5));
        waitFor("first", () -> equalsUrl("0.dny"));
        applet.fast_forward();
        waitFor("next", () -> equalsUrl("1.dny"));
        applet.fast_backward();
        waitFor("previous", () -> equalsUrl("0.dny"));
        // Replaces the second entry, so the following fast_forward from the first file plays the
        // new name.
        applet.set_audiostreamurl(1, "other.dny");
        applet.fast_forward();
        waitFor("set url", () -> equalsUrl("other.dny"));
    }

    @Test
    public void decoderRules() throws Exception {
        AudioStreamer streamer = new AudioStreamer(new URL("file:/"), new URL("file:/"), null, "x", null, 1, true, false, false, true);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(dny('2', 0, 0));
        // Two raw frames: 0x80, 0x10 gives 0x1080 = 4224, and 0x10, 0x80 gives 0x8010, negative as
        // a short.
        file.writeBytes(new byte[] {3, (byte) 0x80, 0x10, 3, 0x10, (byte) 0x80});
        // coded frame: 36 bits of zero coefficients, gain code 00 011 101 (step 5 << 3), then residual 1
        byte[] coded = new byte[29];
        // Only the bits the comment above names are set; every other bit of the coded frame stays
        // zero.
        coded[4] = 0x01; coded[5] = (byte) 0xd0; coded[8] = 0x08;
        file.write(30);
        file.writeBytes(coded);
        streamer.input = new ByteArrayInputStream(file.toByteArray());
        streamer.output = new LineHolder(false, 1);
        DnyInputStream stream = new DnyInputStream(streamer);
        assertTrue(stream.readHeader());
        assertTrue(stream.readBlock());
        // The last of the 160 samples carries the value, so a raw frame fills the whole block.
        assertEquals("low byte over 127", 4224, stream.samples[159]);
        assertTrue(stream.readBlock());
        assertEquals("negative high byte", (short) 0x8010, stream.samples[0]);
        assertTrue(stream.readBlock());
        assertEquals("first coded sample: residual 1 at step 40", 60, stream.samples[0]);
    }

    @Test
    public void seekPastTheEndOfTheStreamEnds() throws Exception {
        byte[] file = dny('2', 1000, 2);
        file[15] = 2; // two index entries: the first frame's bytes, so the second lies past the end
        dir = Files.createTempDirectory("page").toFile();
        Files.write(new File(dir, "cut.dny").toPath(), file);
        AudioStreamer local = new AudioStreamer(dir.toURI().toURL(), dir.toURI().toURL(), null, "cut.dny", null, 1, true, false, false, true);
        // the index, then a range response that ends before its headers do
        ServerSocket server = serve(ok(file), "HTTP/1.0 206".getBytes());
        URL http = new URL("http://localhost:" + server.getLocalPort() + "/");
        AudioStreamer remote = new AudioStreamer(http, http, null, "cut.dny", null, 1, true, false, false, true);
        try {
            // The test passes when both seeks end their player threads within the waitFor limit
            // rather than hanging on the missing bytes.
            local.seek(1);
            remote.seek(1);
            waitFor("file seek ends", () -> local.playerThread == null);
            waitFor("http seek ends", () -> remote.playerThread == null);
        } finally {
            // Runs even when a wait fails, so no streamer or server outlives the test.
            local.stop();
            remote.stop();
            server.close();
        }
    }

    @Test
    public void encryptedFileRefusedWithoutKey() throws Exception {
        // A version byte of '4' makes the file one the applet refuses without a key.
        open("", dny('4', 900, 2));
        waitFor("refused", () -> dialogShown());
        assertEquals("nothing decoded", 0, applet.player.player.buffer.sampleCount);
    }

    boolean equalsUrl(String url) {
        return url.equals(applet.get_currentstreamurl());
    }

    static boolean dialogShown() {
        // Any visible Dialog counts, whatever its text.
        for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isVisible()) return true;
        return false;
    }

    @Test
    public void hostedPageWithoutKeyRefused() throws Exception {
        byte[] file = dny('2', 1000, 2);
        ServerSocket server = serve(ok(file));
        // The codebase attribute points the page at the loopback server, so it counts as hosted
        // there.
        open(" codebase=\"http://localhost:" + server.getLocalPort() + "/\"", file);
        waitFor("message shown", () -> dialogShown());
        assertNull("file stopped", applet.player.player);
        assertFalse(applet.enabled);
        server.close();
    }

    @Test
    public void playStopAndTimerCallbacks() throws Exception {
        open("", dny('2', 1100, 4), dny('2', 1200, 4));
        applet.set_callbackOnPlay("onPlay()");
        applet.set_callbackOnStop("onStop()");
        applet.set_callbackOnTimer("onTimer()", 1);
        applet.fast_forward();
        // The JSObject stub prints each evaluated script, so a callback shows up in the output.
        waitFor("play callback", () -> output().contains("JSObject.eval: onPlay()"));
        waitFor("timer callback", () -> output().contains("JSObject.eval: onTimer()"));
        applet.stop_audio();
        waitFor("stop callback", () -> output().contains("JSObject.eval: onStop()"));
    }

    @Test
    public void pictureClickOpensFallbackLink() throws Exception {
        open("", dny('2', 1300, 2));
        click(applet.infoPanel, 0);
        // The fallback link is the code base itself, opened with an empty target.
        assertTrue(output().contains("showDocument: " + applet.getCodeBase() + " target ''"));
    }
}
