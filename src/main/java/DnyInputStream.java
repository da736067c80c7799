/*
 * Reads a 16-byte header and then length-prefixed frames from the streamer's input, decodes each
 * frame with SpeechFrameDecoder and queues the result in the streamer's circular pcmBuffer. The
 * queue is shared with consumers through context's availableBytes, readIndex, writeIndex and
 * bufferSize, and the synchronized methods hand it off with wait and notifyAll. When
 * context.output.line exists, samples go in as little-endian byte pairs through writeSample and
 * are drained by readDecoded into the output. Otherwise frames are resampled to 8000 Hz and mu-law
 * encoded one byte each through writeByte, for read and readByte to consume. readHeader must
 * succeed before readBlock, since it creates the decoder and the frame buffers.
 */
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class DnyInputStream extends FilterInputStream {

	public int bytesRead = 0;
	/**
	 * Value handed out while paused, and kept as the most recent byte returned.
	 */
	public byte lastByte = Byte.MAX_VALUE;
    /**
     * While this is 1, the next real read records firstReadPosition and lastReadTime; a paused
     * read sets it back to 1.
     */
    public volatile int firstReadFlag = 1;
    public volatile int firstReadPosition = 0;
    public volatile long lastReadTime = Long.MAX_VALUE;
    public boolean closed = false;
    public boolean headerParsed = false;
    /**
     * The reader and writer threads are recorded so each side can give up with an IOException once
     * the other thread has died.
     */
    public Thread readerThread = null;
    public Thread writerThread = null;
    public boolean hasChecksum = false;
    public byte[] magic = new byte[4];

	public int frameSize;
	public int pDelayBitLength;
	public int bitsPerSecond;
	public int sampleRate;
	public int checksum;
	public double emphasisFactor;

	public SpeechFrameDecoder decoder;
    public short[] samples;
    public byte[] rawBuffer;
    public int bytesConsumed = 0;
    public int blocksRead = 0;
    public int totalBytes = 0;
    public int framesRead = 0;
    public int sampleCount = 0;
    public AudioStreamer context;

    public DnyInputStream(AudioStreamer streamer) {
    	super(streamer.input);
        this.context = streamer;
    }

    public synchronized void close() throws IOException {
        super.close();
        closed = true;
        notifyAll();
    }

    public synchronized int readByte() throws IOException {
        int attempts;
        if (context.paused) {
            return 127;
        }
        // Waits in 50 ms slices while the queue is empty. Attempts are only counted once the
        // writer thread has died, so the IOException comes after about 200 further waits, roughly
        // ten seconds.
        for(attempts=200; context.availableBytes < 1; ) {
            readerThread = Thread.currentThread();
            if (writerThread != null && !writerThread.isAlive() && --attempts < 0) {
                throw new IOException(revealString(""));
            }
            if (closed) {
                return -1;
            }
            notifyAll();
            try {
                wait(50);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        lastByte = context.pcmBuffer[context.readIndex];
        bytesRead++;
        context.availableBytes--;
        context.readIndex = (context.readIndex + 1) % context.bufferSize;
        // The byte is returned sign-extended, so stored values above 127 come back negative.
        return lastByte;
    }

    public synchronized int read(byte [] buffer, int offset, int length) throws IOException {
        if (length < 1) {
            return 0;
        } else if (context.availableBytes < 1 && closed) {
            return -1;
        }
        // While paused, the caller gets length bytes of 127 and the queue is left untouched.
        if (context.paused) {
            firstReadFlag = 1;
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = Byte.MAX_VALUE;
            }
            return length;
        }
        // The first byte goes through readByte, which may block; the rest is copied only from what
        // is already queued, so the call never waits for more than one byte.
        buffer[offset++] = (byte)readByte();
        int toRead = length - 1;
        int n = context.availableBytes < toRead? context.availableBytes: toRead;
        if (n == 0) {
            return 1;
        }
        int currentOffset = n;
        int nrRead;
        // Copies in at most two chunks, split where the ring wraps. With bufferSize 100, readIndex
        // 95 and n 10, it copies 5 bytes up to the end, resets the index to 0 and then copies 5
        // more.
        while (currentOffset > 0) {
            nrRead = context.bufferSize - context.readIndex;
            if (currentOffset < nrRead) {
                nrRead = currentOffset;
            }
            System.arraycopy(context.pcmBuffer, context.readIndex, buffer, offset, nrRead);
            currentOffset -= nrRead;
            offset += nrRead;
            context.readIndex = (context.readIndex + nrRead) % context.bufferSize;
        }
        if (firstReadFlag == 1) {
            firstReadPosition = bytesRead;
            lastReadTime = System.currentTimeMillis();
        }
        firstReadFlag = 0;
        context.availableBytes -= n;
        bytesRead += n;
        lastByte = buffer[offset - 1];
        // Counts the byte from readByte plus the n bytes copied in bulk.
        return n + 1;
    }

    public synchronized void writeByte(byte value) throws IOException {
        writerThread = Thread.currentThread();
        // Blocks while the ring is full and throws if the reader thread has died. If the stream
        // has been closed, it returns without storing the byte.
        while (context.availableBytes >= context.bufferSize) {
            if (readerThread != null && !readerThread.isAlive()) {
                throw new IOException(revealString(""));
            }
            notifyAll();
            if (closed) {
                return;
            }
            try {
                wait(1000);
            } catch (InterruptedException e2) {
                throw new InterruptedIOException();
            }
        }
        context.pcmBuffer[context.writeIndex] = value;
        context.availableBytes++;
        context.writeIndex = (context.writeIndex + 1) % context.bufferSize;
    }

    public int readDecoded() {
        if (context.output.line != null) {
            int share = context.output.getAvailable();
            if (share < 1) {
                return 0;
            } else if (context.availableBytes < 1 && closed) {
                return -1;
            }
            if (context.paused) {
                return 0;
            }
            // Takes no more than the output reports as available, so writeSamples is not asked for
            // more than it can accept.
            int totalToRead = context.availableBytes < share? context.availableBytes: share;
            if (totalToRead == 0) {
                return 0;
            }
            int currentOffset = totalToRead;
            int totalRead = 0;
            while (currentOffset > 0) {
                int nrRead = context.bufferSize - context.readIndex;
                if (currentOffset < nrRead) {
                    nrRead = currentOffset;
                }
                // In this path indices count samples, so byte offsets and lengths are twice the
                // sample counts.
                context.output.writeSamples(context.pcmBuffer, context.readIndex * 2, nrRead * 2);
                currentOffset -= nrRead;
                totalRead += nrRead;
                context.readIndex += nrRead;
                context.readIndex %= context.bufferSize;
            }
            if (firstReadFlag == 1) {
                firstReadPosition = bytesRead;
                lastReadTime = System.currentTimeMillis();
            }
            firstReadFlag = 0;
            context.availableBytes -= totalToRead;
            bytesRead += totalToRead;
            return totalToRead;
        }
        return 0;
    }

    public synchronized void writeSample(short sample) throws IOException {
        while(context.availableBytes >= context.bufferSize) {
            notifyAll();
            if (closed) {
                return;
            }
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        // The sample is stored low byte first, and writeIndex advances by one sample, which is two
        // bytes.
        context.pcmBuffer[context.writeIndex * 2] = (byte)(sample & 255);
        context.pcmBuffer[context.writeIndex * 2 + 1] = (byte)(sample >> 8 & 255);
        context.availableBytes++;
        context.writeIndex++;
        context.writeIndex %= context.bufferSize;
    }

	// Reads a big-endian 16-bit value; sign-extends it unless unsigned is set
	private int readInt16(InputStream input, boolean unsigned) throws IOException {
		int result = 0;
		for (int i = 0; i < 2; i++) {
			// The shift is 0 on the first pass and 8 on the second, giving b0 << 8 | b1. Bytes
			// 0x80 and 0x01 give 0x8001, which sign-extends to -32767.
			result = result << (i << 3) | input.read();
		}
		if (!unsigned && (result & '\u8000') == '\u8000') {
			result |= 0xffff0000;
		}
		return result;
	}

	private int readInt32(InputStream input, boolean signed) throws IOException {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			// Each byte is masked to 8 bits and shifted in most significant first.
			result = result << 8 | input.read() & 255;
		}
		return result;
	}

	/**
	 * Decodes an already-read header with the same layout readHeader reads from the stream:
	 * frameSize at bytes 4-5, pDelayBitLength at 6, bitsPerSecond at 7-8, sampleRate at 9-10 and
	 * emphasis percent at 11. It leaves checksum unset and marks the header parsed so that
	 * readHeader skips the stream.
	 */
	public boolean parseHeader(byte[] header) {
		frameSize = header[4] << 8 & 65280 | header[5] & 255;
		pDelayBitLength = header[6] & 255;
		bitsPerSecond = header[7] << 8 & '\uff00' | header[8] & 255;
		sampleRate = header[9] << 8 & '\uff00' | header[10] & 255;
		emphasisFactor = .01 * (header[11] & 255);
		hasChecksum = header[3] == '4';
		headerParsed = true;
		return true;
	}

    public boolean readHeader() throws IOException {
		Math.log(System.currentTimeMillis());
        // True when any of the four flag words is non-zero.
        boolean hasFlags = context.flags[0] != 0 || context.flags[1] != 0 || context.flags[2] != 0 || context.flags[3] != 0;
        if (!headerParsed) {
            in.read(magic);
            if (magic[0] != 68) {
                return false;
            }
            if (magic[1] != 78) {
                return false;
            }
            if (magic[2] != 89) {
                return false;
            }
            // The fourth byte must be 50 or 52; 52 is the character '4', which turns on checksum
            // checking and block decryption.
            if (magic[3] != 50 && magic[3] != 52) {
                return false;
	}

			// These reads take 12 bytes after the 4 magic bytes, which is where bytesConsumed = 16
			// comes from.
			frameSize = readInt16(in, true);
			pDelayBitLength = in.read();
			int tmpBitsPerSecond = readInt16(in, true);
			sampleRate = readInt16(in, true);
			emphasisFactor = .01 * in.read();
			checksum = readInt32(in, false);
			hasChecksum = magic[3] == '4';

			if (hasChecksum) {
				int keySum = context.flags[0] ^ context.flags[1] ^ context.flags[2] ^ context.flags[3];
				// Folds the 32-bit XOR of the flags to 16 bits by XORing its halves; 0x12345678
				// becomes 0x1234 ^ 0x5678 = 0x444C.
				keySum = (keySum >> 16 ^ keySum) & 65535;
				if (keySum != checksum || !hasFlags) {
					MessageDialog.showMessage(revealString(""));
					return false;
				}
			} else if (hasFlags) {
				MessageDialog.showMessage(revealString(""));
				return false;
			}
			// bitsPerSecond is only assigned once the checks pass.
			bitsPerSecond = tmpBitsPerSecond;
		}
		bytesConsumed = 16;
		// Runs even when parseHeader supplied the fields; rawBuffer holds two bytes per sample of
		// a frame.
		decoder = new SpeechFrameDecoder(frameSize, pDelayBitLength, bitsPerSecond, emphasisFactor, sampleRate);
		rawBuffer = new byte[frameSize * 2];
		samples = new short[frameSize];
		return true;

	}

	public boolean readBlock() throws IOException {
		// The first byte is the block length including itself. A value of 0, or -1 at end of
		// stream, ends reading.
		int local_size = in.read();
		if (local_size < 1) {
			return false;
		}
		if (local_size - 1 > rawBuffer.length) {
			throw new IOException();
		}
		blocksRead++;
		bytesConsumed++;
		totalBytes += local_size;
		int offset = 0;
		int remaining = local_size - 1;
		// Loops because a single read may return fewer bytes than requested.
		while (remaining > 0) {
			int read = in.read(rawBuffer, offset, remaining);
			if (read == -1) {
				System.out.println(revealString("") + blocksRead + revealString("") + totalBytes + revealString("") + local_size + revealString("") + offset + revealString("") + remaining);
				throw new IOException(revealString(""));
			}
			bytesConsumed += read;
			remaining -= read;
			offset += read;
		}
		if (hasChecksum) {
			// Blocks are processed at 32-byte steps while the step start is below payload length
			// minus 16. A 40-byte payload gives a limit of 24, so only i = 0 is processed, at
			// offsets 4 and then 0.
			int limit = offset - 16;
			for (int i = 0; i < limit; i += 32) {
				KeyDecoder.teaDecrypt(rawBuffer, context.flags, i + 4, 0, 17);
				KeyDecoder.teaDecrypt(rawBuffer, context.flags, i, 0, 17);
			}
		}
		// A block of length 3 or less carries one little-endian sample, which is repeated across
		// the whole frame.
		if (local_size <= 3) {
			samples[0] = (short)(rawBuffer[1] << 8 | rawBuffer[0] & 0xff);
			for (int i = 1; i < frameSize; i++) {
				samples[i] = samples[0];
			}
		} else {
			decoder.decodeFrame(decoder.frameSize, rawBuffer, samples);
		}
		if (context.output.line != null) {
			// Sleeps in 200 ms steps until a whole frame fits, so the writeSample calls that
			// follow do not block mid-frame; pausing skips the wait.
			while (context.availableBytes + frameSize > context.bufferSize && !context.paused) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			for (int i = 0; i < frameSize; i++) {
				writeSample(samples[i]);
			}
			sampleCount += decoder.frameSize;
		} else {
			sampleCount += writeResampled(samples);
		}
		framesRead++;
		return true;
	}

	public int writeResampled(short[] buffer) throws IOException {
		// Output count is the input duration times 8000. 160 samples at 16000 Hz give 0.01 s and
		// 80 outputs, and each output i takes input index 2i, rounded down with no interpolation.
		double inputLength = (double) buffer.length / (double) sampleRate;
		double samplePeriod = 1.0 / (double) sampleRate;
		double outputPeriod = 1.0 / 8000.0;
		int samplesWritten = (int) (inputLength * 8000.0);
		try {
			while (context.availableBytes + frameSize > context.bufferSize && !context.paused) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			for (int i = 0; i < samplesWritten; i++) {
				writeByte(encodeMuLaw((int) buffer[(int) (outputPeriod * (double) i / samplePeriod)]));
			}
			return samplesWritten;
		} catch (IOException e) {
			System.out.println(revealString(""));
			throw e;
		}
	}

	private byte encodeMuLaw(int sample) {
		boolean negative = false;
		if (sample < 0) {
			negative = true;
			sample = -sample;
		}
		// Magnitudes are clipped so that adding the bias of 132 stays within 32767; for example
		// -40000 becomes 32635 + 132 = 32767 with the sign flag set.
		if (sample > 32635) {
			sample = 32635;
		}
		sample += 132;
		int value = context.bitCounts[sample >> 7 & 255];
		// The sign bit, the segment value from context.bitCounts at bits 4-6 and four mantissa
		// bits taken just below the segment are packed and then inverted, following the G.711
		// mu-law layout.
		int newSample = ~((negative ? 0x80 : 0) | value << 4 | sample >> value + 3 & 15) & 255;
		// A zero code is replaced with 2, so this encoder never emits 0.
		if (newSample == 0) {
			newSample = 2;
		}
		return (byte) newSample;
	}

	// XORs each character with a rotating five-value key
	private static String revealString(String s) {
		char[] carray = s.toCharArray();
		int len = carray.length;

		for (int i = 0; i < len; i++) {
			// The key byte depends on i % 5, so the same character encodes differently at
			// different positions; applying the method twice restores the input.
			carray[i] = (char) (carray[i] ^ ((i % 5 == 0) ? (int) '\013' : ((i % 5 == 1) ? (int) '3' : ((i % 5 == 2) ? (int) '-' : ((i % 5 == 3) ? (int) 'N' : (int) '\011')))));
		}

		return new String(carray);
	}

}
