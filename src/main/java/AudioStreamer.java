/*
 * Streams a DNY audio file from a URL on a background thread. The constructor first checks a token
 * against the base URL. startThread or seek then starts run, which opens the stream. For a seek,
 * run first reads the file's frame table to find where to start. It wraps the data in a
 * DnyInputStream, pre-buffers it, and plays it through a LineHolder line or sun.audio's
 * AudioPlayer. Other threads read progress, paused and the getters, and set stopFlag. cleanup
 * releases the stream and clears playerThread when playback ends.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.audio.AudioPlayer;

/*
Streams DNY audio from a URL on its own thread, with seeking,
pre-buffering and optional looping.
 */

public class AudioStreamer implements Runnable {
    /**
     * Non-null while a playback thread exists; startThread checks it so only one thread runs, and
     * cleanup sets it back to null.
     */
    public Thread playerThread = null;
    public boolean done = false;
    public String path;
    public URL baseUrl;
    public URL referrerUrl;
    public Vector allowedHosts;
    /**
     * Stream length in bytes, taken from the content length or from the server's header lines;
     * after a socket seek the skipped offset is added back, and a negative value makes run give
     * up.
     */
    public int totalBytes = 0;
    /**
     * Measured download rate as 8 * bytes consumed / elapsed milliseconds, i.e. bits per
     * millisecond, which getDownloadBitsPerSecond scales by 1000.
     */
    public long bitrate = 0;
    /*
    Result of checkSource: 1 accepted, 0 rejected, -1 no token
     */
    public int state = 0;
    /**
     * Start position in seconds, used directly as an index into offsets and reset to 0 after each
     * pass or on stop.
     */
    public int seekSecond = 0;
    /**
     * Fraction from 0 to 1 of the current buffering phase; each phase ends by setting it to 1.0.
     */
    public double progress = 0.0;
    public LineHolder output = null;
    /**
     * Volatile so the loops in run see a value written by another thread; any non-zero value ends
     * them.
     */
    public volatile int stopFlag = 0;

    /**
     * Filled by KeyDecoder.computeScore in checkSource; entries 0 to 3 decide whether the referrer
     * check runs and are zeroed whenever the source is rejected.
     */
    public int[] flags = new int[16];
    public InputStream input;
    public DnyInputStream buffer = null;

    public boolean retry;
    public boolean looping;
    public boolean nullToken = false;

    public boolean tagged = false;
    public boolean fixedName = true;

    public String suffix = null;

    /**
     * First 16 bytes of the file: bytes 0 to 2 hold the DNY magic and bytes 14 and 15 a big-endian
     * frame count.
     */
    public byte[] header = new byte[16];
    /**
     * Byte position where each frame starts, accumulated from the 2-byte sizes that follow the
     * header.
     */
    public int[] offsets;
    public int frameCount;

    public final int SAMPLE_RATE = 8000;
    public byte[] bitCounts = new byte[256];

    /**
     * Decoded PCM buffer of bufferSize bytes, doubled when a javax.sound line is open; run resets
     * readIndex, writeIndex and availableBytes on each start, and endPos holds the sample count
     * reached at end of stream for looping.
     */
    public byte[] pcmBuffer;
    public int bufferSize;
    public int readIndex;
    public int writeIndex;
    public int availableBytes;
    public int endPos;
    /**
     * Set by startThread before the thread starts, by pause, and by run while it stalls to buffer;
     * getStatus reports from it.
     */
    public boolean paused = false;

    /**
     * bufferLen is in seconds at 8000 bytes per second, so 4 gives a 32000-byte buffer. The token
     * check runs here, seeded with the current time, so state is known before any thread starts.
     */
    public AudioStreamer(URL base_arg, URL referrer, Vector hosts, String path_arg, String token, int bufferLen, boolean retryFix, boolean tag, boolean isLoop, boolean fixedName) {
        bufferSize = bufferLen * SAMPLE_RATE;
        pcmBuffer = new byte[bufferSize];

        path = path_arg;
        baseUrl = base_arg;
        looping = isLoop;
        retry = fixedName;
        referrerUrl = referrer;
        allowedHosts = hosts;
        if (token == null)
            nullToken = true;
        state = checkSource(new Date().getTime(), base_arg, token);

        // Fills bitCounts with floor(log2(i)), with 0 at index 0: indexes 2 and 3 get 1, indexes 4
        // to 7 get 2, and indexes 128 to 255 get 7, as border doubles up to 256.
        int index = 0, val = 0, border = 2;
        while (border <= 256) {
            for (; index < border; index++) {
                bitCounts[index] = (byte) val;
            }
            border <<= 1;
            val++;
        }
    }

    /**
     * run reads these naming options when it picks the file suffix; the retry argument is stored
     * in tagged.
     */
    public void setFlags(boolean fixedName, boolean retry, String extension) {
        this.fixedName = fixedName;
        tagged = retry;
        suffix = extension;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Returns 0 until run has created the DnyInputStream.
     */
    public int getBitsPerSecond() {
        if (buffer != null) {
            return buffer.bitsPerSecond;
        } else {
            return 0;
        }
    }

    public int getDownloadBitsPerSecond() {
        return (int) bitrate * 1000;
    }

    /**
     * Estimates position as the seek offset plus decoded bytes at 8 bytes per millisecond. It
     * extrapolates from the last read time and clamps to bytesRead; Long.MAX_VALUE means nothing
     * has been read yet. Example: seekSecond 3, firstReadPosition 800 and 50 ms since the last
     * read give 800 + 400 = 1200 bytes, which is 3150 ms when bytesRead is at least 1200.
     */
    public int getPlayedMillis() {
        if (buffer != null && buffer.lastReadTime != Long.MAX_VALUE) {
            int val = buffer.firstReadPosition +
                    (int) (System.currentTimeMillis() - buffer.lastReadTime) * 8;
            if (val > buffer.bytesRead)
                return seekSecond * 1000 + (buffer.bytesRead / 8);
            else
                return seekSecond * 1000 + (val / 8);
        } else {
            return seekSecond * 1000;
        }
    }

    /**
     * Length in milliseconds as 8000 * totalBytes / bitsPerSecond, e.g. 16000 bytes at 64000 bit/s
     * gives 2000 ms; -1 while the rate is still unknown.
     */
    public int getLength() {
        if (buffer != null && buffer.bitsPerSecond > 0) {
            return (int) (8000.0 * totalBytes / buffer.bitsPerSecond);
        } else {
            return -1;
        }
    }

    /**
     * Picks one message by checking, in order: whether a thread exists, whether the stream is
     * open, and, when paused, whether nothing is decoded yet (split by token state) or buffering
     * is still under way.
     */
    public synchronized String getStatus() {
        if (playerThread == null) {
            return unscramble("");
        } else if (buffer == null) {
            return unscramble("");
        } else if (paused) {
            if (buffer.bytesRead == 0) {
                if (state == 1) {
                    return unscramble("");
                } else {
                    return unscramble("");
                }
            } else if (progress < 0.9999) {
                return unscramble("");
            } else {
                return unscramble("");
            }
        } else {
            return unscramble("");
        }
    }

    /**
     * Reads one CRLF-terminated line byte by byte and drops CR and LF from the result. stage
     * advances on CR and then LF, and a CR followed by anything else restarts the search. A read
     * of -1 casts to 0xFFFF and throws EOFException.
     */
    private String readLine(final InputStream in)
            throws IOException {
        StringBuffer s = new StringBuffer();
        for (int stage = 0; stage < 2; ) {
            char c = (char) in.read();
            if (c == (char) -1)
                throw new EOFException();
            if (stage == 0) {
                if (c == '\r')
                    stage++;
            } else if (stage == 1) {
                if (c == '\n')
                    stage++;
                else
                    stage = 0;
            }
            if (c != '\r' && c != '\n')
                s.append(c);
        }
        return s.toString();
    }

    public void run() {
        // run is also re-entered by a recursive call and repeated by the loop, so the buffer
        // positions start empty each time.
        endPos = 0;
        availableBytes = 0;
        writeIndex = 0;
        readIndex = 0;
        try {
            // Each pass plays the file once; the loop repeats only when looping is set and no stop
            // was requested.
            while (true) {

                // When naming is not fixed and a retry or tag option is set, the file extension is
                // replaced by the chosen suffix; the recursive run call switches files this way.
                if (suffix != null &&
                        !fixedName &&
                        (retry || tagged) &&
                        !path.endsWith("" + suffix)) {
                    int lastIndex = path.lastIndexOf("");
                    String startPath = path.substring(0, lastIndex + 1);
                    path = startPath + suffix;
                }

                // A seek first fetches the header and frame-size table to find the byte offset of
                // the target second.
                if (seekSecond > 0) {

                    URL temp = new URL(baseUrl, path + "");
                    URLConnection conn = temp.openConnection();

                    byte temp2[] = new byte[2];
                    InputStream headerStream = conn.getInputStream();
                    headerStream.read(header);

                    // Without the DNY magic there is no frame table, so the seek falls back to the
                    // start of the file.
                    int code = ((header[0] == 'D' && header[1] == 'N' &&
                            header[2] == 'Y') ? 0 : -1);
                    int framePos = 16;

                    if (code == 0) { // got a header

                        // Big-endian count, e.g. header bytes 0x01 and 0x2C give 300 frames.
                        frameCount =
                                ((int) (header[14] << 8) & 0xff00) |
                                        ((int) (header[15]) & 0xff);
                        offsets = new int[frameCount];
                        // Each entry is a 2-byte little-endian frame length added to a running
                        // position from byte 16; lengths 100 and 120 give offsets 16 and 116.
                        for (int i = 0; i < frameCount; ++i) {
                            headerStream.read(temp2);
                            offsets[i] = framePos;
                            framePos += ((int) (temp2[1] << 8) & 0xff00) |
                                    ((int) (temp2[0]) & 0xff);
                        }
                    } else { // reset to start
                        seekSecond = 0;
                        frameCount = 0;
                    }
                    headerStream.close();
                    // A seek past the end is clamped to the last frame, or to 0 when there are no
                    // frames.
                    if (seekSecond >= frameCount)
                        seekSecond = Math.max(frameCount - 1, 0);
                }

                URL url = new URL(baseUrl, path);

                URLConnection conn = null;
                // With a host, a request carrying the file path, frame offset and host is written
                // straight to a socket, defaulting to port 80, so the reply starts at the offset.
                // Without a host, the stream is read and discarded up to the offset.
                if (seekSecond > 0 && seekSecond < frameCount) {
                    System.out.println(
                            unscramble("") +
                                    seekSecond + "" + frameCount + unscramble("") + offsets[seekSecond] +
                                    unscramble("") + path + "");

                    String host = url.getHost();
                    int port = url.getPort();
                    if (port == -1)
                        port = 80;
                    if (host.length() > 0) {
                        Socket s = new Socket(host, port);
                        String msg = unscramble("") + url.getFile() +
                                unscramble("") +
                                unscramble("") + offsets[seekSecond] +
                                unscramble("") +
                                unscramble("") +
                                url.getHost() + unscramble("") +
                                unscramble("") +
                                unscramble("");
                        input = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        out.write(msg.getBytes());
                        out.flush();

                        // Header lines are read until a short one ends the headers. A line holding
                        // the length key sets totalBytes from the text 16 characters past the key.
                        // The frame offset is then added, so totalBytes covers the whole file.
                        int line_count = 0;
                        int length = 0;
                        String type = "";
                        while (true) {
                            String temp2 = readLine(input);
                            ++line_count;

                            String temp3 = temp2.toLowerCase();
                            int index = temp3.indexOf(unscramble(""));
                            if (temp2.length() < 3) {
                                totalBytes += offsets[seekSecond];
                                break;
                            } else if (index >= 0) {
                                totalBytes = Integer.
                                        parseInt(temp2.substring(16 + index));
                            }
                        }
                    } else {
                        URLConnection temp = url.openConnection();
                        totalBytes = temp.getContentLength();
                        input = temp.getInputStream();

                        // Reads 1024-byte chunks while a whole chunk still fits before the offset,
                        // then single bytes. For offset 2500 with full reads, it stops chunking at
                        // 2048 and then reads 452 single bytes.
                        int bytesSkipped = 0;
                        int readBytes;
                        byte[] chunk = new byte[1024];
                        while (bytesSkipped + 1024 < offsets[seekSecond]) {
                            readBytes = input.read(chunk);
                            if (readBytes < 0)
                                break;
                            bytesSkipped += readBytes;
                        }
                        while (bytesSkipped < offsets[seekSecond]) {
                            readBytes = input.read();
                            ++bytesSkipped;
                        }
                    }
                } else {
                    URLConnection conn2 = url.openConnection();
                    totalBytes = conn2.getContentLength();
                    input = conn2.getInputStream();
                }
                // A negative length means the size is unknown; a message is shown and playback is
                // abandoned.
                if (totalBytes < 0) {
                    MessageDialog.showMessage(unscramble("") +
                            path + unscramble(""));
                    cleanup();
                    return;
                }

                buffer = new DnyInputStream(this);

                // load in the header if applicable
                if (seekSecond > 0 && seekSecond < frameCount) {
                    // After a seek the data starts mid-file, so the decoder gets the header read
                    // earlier.
                    buffer.parseHeader(header);
                }

                // The buffer length is passed in seconds; with a line the PCM buffer is doubled,
                // matching the line's 2-byte samples.
                output = new LineHolder(false, bufferSize / 8000);
                if (output.line != null)
                    pcmBuffer = new byte[bufferSize * 2];

                if (buffer.readHeader() && buffer.readBlock()) {

                    // playback thresholds
                    int halfBuffer = bufferSize / 2;
                    // Pre-buffering aims for the buffer size less one frame; halfBuffer is the
                    // level the playback loop waits down to.
                    int fillLimit = bufferSize - buffer.frameSize;
                    int bytesSinceFast = 0;
                    int prevBytes = 0;
                    Date prevTime, now;
                    prevTime = now = new Date();

                    // estimate the bitrate to choose a file extension
                    if (!nullToken) {
                        while (buffer.readBlock() &&
                                buffer.sampleCount < 4 * SAMPLE_RATE &&
                                now.getTime() - prevTime.getTime() < 4000) {
                            if (totalBytes > 0) {
                                progress = (float) buffer.sampleCount / (4 * SAMPLE_RATE);
                                now = new Date();
                            }
                        }
                        progress = 1.0;
                        if (suffix == null) {
                            long time = new Date().getTime() - prevTime.getTime();
                            // Example: 40000 bytes consumed in 4000 ms give 8 * 40000 / 4000 = 80,
                            // which is above 64.
                            bitrate =
                                    8 * buffer.bytesConsumed;
                            if (time > 0)
                                bitrate /= time;
                            suffix = bitrate > 64 ? unscramble("") :
                                    unscramble("");
                            if (!fixedName && (retry || tagged) &&
                                    suffix.compareTo(unscramble("")) != 0) {
                                output.stopStream(buffer);
                                buffer.close();
                                run();
                                return;
                            }
                        }
                    }
                    // pre-buffer until the buffer is nearly full
                    while (buffer.readBlock() &&
                            buffer.sampleCount < fillLimit &&
                            buffer.bitsPerSecond > bitrate * 100 * 8) {
                        Date next = new Date();
                        if (!next.equals(prevTime)) {
                            bitrate =
                                    8 * buffer.bytesConsumed /
                                            (next.getTime() - prevTime.getTime());
                        }
                        progress = (float) buffer.sampleCount /
                                fillLimit;
                    }
                    progress = 1.0;

                    // Playback starts only if checkEnvironment passes; otherwise the stream is
                    // released.
                    if (!checkEnvironment()) {
                        cleanup();
                        return;
                    }
                    if (output.line != null)
                        output.play(buffer);
                    else
                        AudioPlayer.player.start(buffer);
                    stopFlag = 0;
                    long totalPlayMillis = new Date().getTime();
                    long iteration = -1;
                    double totalLength = buffer.bitsPerSecond / 64000.0;

                    // play music and pre-buffer
                    while (stopFlag == 0 && buffer.readBlock()) {
                        long sleep = 0;
                        while (stopFlag == 0 &&
                                output.adjustForBuffered(availableBytes) > halfBuffer) {
                            buffer.readDecoded();
                            Thread.sleep(10);
                        }
                        // bytesSinceFast and prevTime record the consumed count and time when the
                        // buffer last crossed half full; they are the baseline for the download
                        // speed measured below.
                        if (bytesSinceFast == 0) {
                            if (availableBytes < halfBuffer) {
                                bytesSinceFast = buffer.bytesConsumed;
                                prevTime = new Date();
                            }
                        } else {
                            if (availableBytes >= halfBuffer) {
                                bytesSinceFast = buffer.bytesConsumed;
                                prevTime = new Date();
                            }
                        }

                        // pause to buffer more when the download is slower than playback
                        if (availableBytes < SAMPLE_RATE &&
                                totalBytes > 0) {
                            now = new Date();
                            double speed = (buffer.bytesConsumed - bytesSinceFast) /
                                    (double) (now.getTime() - prevTime.getTime());
                            double realLengthSeconds =
                                    (totalBytes - buffer.bytesConsumed) * 8.0 / buffer.bitsPerSecond;
                            double loadingSeconds = (totalBytes - buffer.bytesConsumed) / speed / 1000;
                            if (loadingSeconds > realLengthSeconds) {
                                paused = true;
                                int length = (int) ((loadingSeconds -
                                        realLengthSeconds) * 8000);
                                int count = 0;
                                // Stops early when the buffer nearly fills, the stream ends, or
                                // the download rate in bits per second reaches the stream's rate.
                                while (count < length &&
                                        availableBytes < fillLimit
                                        && buffer.readBlock()) {
                                    now = new Date();
                                    bitrate = (8 * (buffer.bytesConsumed - bytesSinceFast) /
                                            (now.getTime() - prevTime.getTime()));
                                    if (buffer.bitsPerSecond <= bitrate * 1000)
                                        break;
                                    count += buffer.frameSize;
                                    progress = (float) count / length;
                                }
                                progress = 1.0;
                                bytesSinceFast = 0;
                                paused = false;
                            }
                        }
                    }
                    // Records how much was decoded so looping can replay it from memory.
                    endPos = buffer.sampleCount;
                    // Drains: waits while samples remain, a stall is in progress, or the estimated
                    // play position has not caught up with bytesRead.
                    while (stopFlag == 0 && (availableBytes > 0 || paused ||
                            (buffer.firstReadPosition +
                                    ((System.currentTimeMillis() - buffer.lastReadTime) * 8) <
                                    buffer.bytesRead))) {
                        buffer.readDecoded();
                        Thread.sleep(50);
                    }
                    // If the whole file fit in the buffer, looping replays it from memory. The
                    // buffer is shrunk to endPos and refilled every 200 ms, and readDecoded tops
                    // up the line when fewer than 8000 frames are queued.
                    if (looping &&
                            endPos <= bufferSize) {
                        bufferSize = endPos;
                        writeIndex = 0;
                        readIndex = 0;
                        while (stopFlag == 0) {
                            availableBytes = endPos;
                            if (output.line != null &&
                                    output.line.getBufferedFrames() < 8000)
                                buffer.readDecoded();
                            Thread.sleep(200);
                        }
                    }
                    buffer.close();
                    output.stopStream(buffer);

                }
                // Later passes start from the beginning.
                seekSecond = 0;
                if (stopFlag != 0 || !looping)
                    break;
            }
        } catch (InterruptedException e) {
            // Each caught error is printed and ends the loop; cleanup then runs in every case.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            MessageDialog.showMessage(unscramble(""));
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        cleanup();
    }

    /**
     * Sets paused first so status reports buffering until resume; a call while a thread exists
     * does nothing.
     */
    public synchronized void startThread() {
        if (playerThread == null) {
            paused = true;
            playerThread = new Thread(this);
            playerThread.start();
        }
    }

    /**
     * seekSecond always changes, but no new thread is started while one exists.
     */
    public synchronized void seek(int second) {
        seekSecond = second;
        startThread();
    }

    /**
     * Starts a thread if needed, then clears the paused flag that startThread sets.
     */
    public synchronized void resume() {
        startThread();
        paused = false;
    }

    /**
     * Returns false, changing nothing, until a thread and decoder both exist.
     */
    public synchronized boolean pause() {
        if (playerThread != null && buffer != null) {
            paused = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing playerThread lets startThread create a new thread; if close throws, the error is
     * printed and buffer stays set.
     */
    private synchronized void cleanup() {
        if (buffer != null) {
            if (output != null)
                output.stopStream(buffer);
            try {
                buffer.close();
                buffer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        playerThread = null;
    }

    /**
     * The running thread is killed with Thread.stop wherever it is, and cleanup then releases the
     * stream.
     */
    public synchronized void stop() {
        if (playerThread != null) {
            seekSecond = 0;
            playerThread.stop();
        }
        cleanup();
    }

    /**
     * Reads three system properties. Only when the first two lack their given text and the third
     * sorts below a given value does it start an AudioPlayerThread, returning true if that thread
     * is still alive after 250 ms. Every other case returns true, as does a security or argument
     * exception.
     */
    public static boolean checkEnvironment() {
        boolean result = false;
        try {
            if (System.getProperty(unscramble("")).indexOf(unscramble("")) == -1 &&
                    System.getProperty(unscramble("")).indexOf(unscramble("")) == -1 &&
                    System.getProperty(unscramble("")).
                            compareTo(unscramble("")) < 0) {
                Thread audioThread = new AudioPlayerThread();
                audioThread.start();
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                }
                if (audioThread != null && audioThread.isAlive()) {
                    audioThread.stop();
                    result = true;
                } else {
                    System.out.println(unscramble(""));
                }
                audioThread = null;
            } else {
                result = true;
            }
        } catch (java.lang.SecurityException | IllegalArgumentException e) {
            result = true; // accept the command
        }
        return result;
    }

    /**
     * A base URL with no host, such as a local file, is accepted at once; a missing token gives
     * -1. Otherwise each token is tried until one's score minus ln(seed) is within 0.00009 of
     * 1398.
     */
    public int checkSource(long seed, URL base, String token) {
        int tokenResult = 0;
        String host = base.getHost();
        StringTokenizer stringTokenizer = null;
        String tokenBlock = null;
        double value = 0;
        KeyDecoder Decoder = new KeyDecoder(unscramble(""));
        if (host.length() == 0) {
            state = 1;
        } else if (token == null) {
            state = -1;
        } else {
            state = 0;
            stringTokenizer = new StringTokenizer(token, unscramble(""));
            while (state != 1 &&
                    stringTokenizer.hasMoreTokens()) {
                int tokenNum = 0;
                tokenBlock = stringTokenizer.nextToken();
                tokenNum =
                        tokenBlock.toUpperCase().indexOf("") == 0 ? 2 : 1;
                value = Decoder.computeScore(tokenBlock.substring(tokenNum),
                        base.toString(), flags);
                if (flags[0] == 0 &&
                        flags[1] == 0 &&
                        flags[2] == 0 &&
                        flags[3] == 0) {
                    tokenResult = 1;
                } else
                    tokenResult = 2;
                if (Math.abs(value - Math.log(seed) - 1398.0) < 0.00009) {
                    state = 1;
                } else {
                    state = 0;
                }
            }
            // If the accepted token set any of flags 0 to 3, or the base URL contains a given
            // text, the referrer is checked. This reads the fields, so the constructor sets
            // baseUrl and referrerUrl before calling here. A host or prefix mismatch shows a
            // message but still accepts, setting flags 0 to 3 to 1.
            if (state == 1 &&
                    (tokenResult == 2 || base.toString().toLowerCase().
                            indexOf(unscramble("")) != -1)) {
                state = baseUrl.getHost().equals(referrerUrl.getHost()) ? 1 : 0;
                String allowedPrefix = referrerUrl.toString().toLowerCase();
                for (int i = 0;
                     state == 0 && i < allowedHosts.size();
                     ++i) {
                    String allowedHost = (String)
                            allowedHosts.elementAt(i);
                    if (allowedPrefix.indexOf(allowedHost) == 0)
                        state = 1;
                }
                if (state == 0) {
                    MessageDialog.showMessage(
                            unscramble("") +
                                    referrerUrl + unscramble("") +
                                    baseUrl);
                    state = 1;
                    flags[0] = flags[1] = flags[2] = flags[3] = 1;
                }
            }
        }
        if (state != 1)
            flags[0] = flags[1] = flags[2] = flags[3] = 0;
        return state;
    }

    // Decodes an XOR-scrambled string constant.
    private static String unscramble(String buffer) {

        // Each character is XORed with one of five keys chosen by its position mod 5, so applying
        // the method twice returns the input.
        char[] tokens = buffer.toCharArray();
        int length = tokens.length;

        for (int i = 0; i < length; i++) {
            char token = tokens[i];
            int decipher;
            switch (i % 5) {
                case 0:
                    decipher = 0x68;
                    break;
                case 1:
                    decipher = 0x55;
                    break;
                case 2:
                    decipher = 0x1C;
                    break;
                case 3:
                    decipher = 0x69;
                    break;
                default:
                    decipher = 0x22;
                    break;
            }
            token ^= decipher;
            tokens[i] = token;
        }
        return new String(tokens);
    }

}
