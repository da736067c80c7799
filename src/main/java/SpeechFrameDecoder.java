/**
 * Decodes one compressed speech frame per call into 16-bit samples. The bit reader pulls eight
 * sign-extended coefficient codes, optionally four pitch delay and gain pairs, four 8-bit gain
 * codes, and unary residuals for four subframes. Each subframe's dequantized residual gets a
 * scaled copy of earlier excitation from the dL history. The frame then passes through
 * synthesisFilter and a one-pole de-emphasis and is clipped to short. dL, filterState,
 * oldCoefficients and emphasisState carry over between calls, so one instance must see a stream's
 * frames in order.
 */
public class SpeechFrameDecoder
{
  public int frameSize;
  public int sWindow;
  public int pDelayBitLength;
  public double emphasisFactor;
  public int bitsPerSecond;
  public boolean badFrame;
  public byte[] bytesBuffer;
  public int bitsLeft;
  public int currentByte;
  public int byteIndex;
  public boolean lowRate;
  public double rate;
  public static final int[] STEP_SHIFTS = {0, 1, 2, 3, 4, 5, 6, 7};
  public int[] bitMasks;
  public double[] newCoefficients;
  public double emphasisState;
  public double[] oldCoefficients;
  public double[] coefficientBuffer;
  public double[] dL;
  public double[] filterState;
  public double[] sampleBuffer;
  public int[] residual;
  public int[] coefficientCodes;
  public int[] pitchDelays;
  public int[] pitchGains;
  public int[] gainCodes;

  public SpeechFrameDecoder(int frameSize, int pDelayBitLength, int bitsPerSecond, double emphasisFactor, int sampleRate) { this.bitMasks = new int[32];
    this.emphasisState = 0.0D;
    this.filterState = new double[32];
    this.dL = new double[1024];
    this.lowRate = false;

    // bitMasks[i] holds the low i bits set; bitMasks[3] is 7.
    for (int i = 1; i < 32; i++)
      this.bitMasks[i] = (this.bitMasks[(i - 1)] << 1 | 0x1);
    this.bitsPerSecond = bitsPerSecond;
    // rate is residual bits per sample: bits per frame, minus 36 coefficient bits, minus gain bits
    // and pitch bits when present, divided by frameSize. At 8000 bps, frame 160 and 8000 Hz there
    // is no pitch: (160 - 36 - 32) / 160 = 0.575, so lowRate is set.
    if (pDelayBitLength == 0) {
      rate = (double)bitsPerSecond * frameSize / sampleRate;
      rate -= 36.0D;
      rate -= 32.0D;
      rate /= frameSize;
    } else {
      rate = (double)bitsPerSecond * frameSize / sampleRate;
      rate -= 36.0D;
      rate -= 4 * (11 + pDelayBitLength);
      rate /= frameSize;
    }
    this.lowRate = (rate < 1.4999999D);
    // frameSize is rounded down to a multiple of 4 and capped at 1024, so 162 gives 160 and a
    // 40-sample subframe. The dL history of four subframes then fits its 1024 slots.
    this.frameSize = ((frameSize & 0xFFFC) < 1024 ? frameSize & 0xFFFC : 1024); this.sWindow = (this.frameSize / 4);
    this.pDelayBitLength = pDelayBitLength;
    this.emphasisFactor = emphasisFactor;
    this.sampleBuffer = new double[this.frameSize];
    this.oldCoefficients = new double[9];
    this.newCoefficients = new double[9];
    this.coefficientBuffer = new double[9];
    this.coefficientCodes = new int[8];
    this.residual = new int[this.frameSize];
    this.pitchDelays = new int[4];
    this.pitchGains = new int[4];
    this.gainCodes = new int[4];
  }

  /**
   * The bit reader restarts at the start of bytes on each call; badFrame reports running out of
   * bytes or a lag that had to be capped.
   */
  public void decodeFrame(int aSize, byte[] bytes, short[] samples) {
    this.badFrame = false;
    this.bytesBuffer = bytes;
    this.bitsLeft = (this.byteIndex = this.currentByte = 0);
    // Widths run 6, 6, 5, 5, 4, 4, 3, 3, adding up to the 36 bits assumed by the constructor.
    for (int i = 0; i < 8; i++) {
      this.coefficientCodes[i] = readSignedBits(6 - i / 2);
    }
    int phase;
    if (this.pDelayBitLength > 0)
      for (int pos = 0; pos < 4; pos++) {
        this.pitchDelays[pos] = readBits(this.pDelayBitLength); this.pitchGains[pos] = readBits(3);
      }
    this.gainCodes[0] = readBits(8); this.gainCodes[1] = readBits(8); this.gainCodes[2] = readBits(8); this.gainCodes[3] = readBits(8);
    for (int i = 0; i < 4; i++) {
      int kf;
      // The top two gain bits choose decimation: 0 codes every sample, and 1 to 3 code only
      // samples at phase 0 to 2.
      if (this.gainCodes[i] >> 6 != 0) {
        kf = 1;
        phase = (this.gainCodes[i] >> 6) - 1;
      } else {
        kf = phase = 0;
      }
      for (int j = 0; j < this.sWindow; j++) {
        // Skipped samples are zero and consume no bits; low rate keeps every third sample and
        // other rates every second.
        if ((kf != 0) && (((this.lowRate) && (j % 3 != phase)) || ((!this.lowRate) && (j % 2 != phase))))
        {
          this.residual[(i * this.sWindow + j)] = 0;
        }
        else
        {
          // With decimation the magnitude is at least 1, so a sign bit is always read; otherwise a
          // zero reads no sign bit.
          this.residual[(i * this.sWindow + j)] = (kf + readUnary());

          if (((kf != 0) || (this.residual[(i * this.sWindow + j)] != 0)) && 
            (readBit() != 0)) {
            this.residual[(i * this.sWindow + j)] = (-this.residual[(i * this.sWindow + j)]);
          }
        }
      }
    }
    for (int i = 0; i < this.frameSize / this.sWindow; i++) {
      // lag is at least one subframe and at most four, so dL indexes stay between 0 and 4*sWindow
      // - 1. Without pitch bits the delays and gains stay 0, giving amplitude 0.
      int lag = this.sWindow + this.pitchDelays[i];
      if (lag > 4 * this.sWindow) {
        this.badFrame = true;
        lag = 4 * this.sWindow;
      }
      double amp;

      // Gain code 7 means 1.0 and 0 means none; code 3 gives (3 + 0.5) / 8 = 0.4375.
      if (this.pitchGains[i] == 7) amp = 1.0D;
      else
        amp = this.pitchGains[i] == 0 ? 0.0D : 
          (this.pitchGains[i] + 0.5D) / 8.0D;

      // Since + binds tighter than <<, the step is the low 3 bits shifted by bits 3–5; code 0x1D
      // gives 5 << 3 = 40.
      double step = (this.gainCodes[i] & 0x7) << 0 + STEP_SHIFTS[((this.gainCodes[i] & 0x38) >> 3)];
      int kf;
      if (this.gainCodes[i] >> 6 != 0) {
        kf = 1;
        phase = (this.gainCodes[i] >> 6) - 1;
      } else {
        kf = phase = 0;
      }
      for (int k = i * this.sWindow; k < (i + 1) * this.sWindow; k++) {
        int value = this.residual[k];
        if ((kf != 0) && 
          ((this.lowRate) && ((k - i * this.sWindow) % 3 != phase) || 
          (!this.lowRate) && ((k - i * this.sWindow) % 2 != phase))) {
          this.sampleBuffer[k] = 0.0D;
        }
        else {
          // Decimated samples sit half a step toward zero and others half a step away: with step
          // 40, value 2 gives 60 or 100.
          if (kf != 0) if (value > 0) this.sampleBuffer[k] = (value * step - step / 2.0D);
            else if (value < 0) this.sampleBuffer[k] = (value * step - -step / 2.0D); else
              this.sampleBuffer[k] = (value * step); else if (value > 0) this.sampleBuffer[k] = (value * step + step / 2.0D);
            else if (value < 0) this.sampleBuffer[k] = (value * step + -step / 2.0D); else {
              this.sampleBuffer[k] = (value * step);
            }
        }
      }
      for (int k = 0; k < this.sWindow; k++) {
        this.sampleBuffer[(k + i * this.sWindow)] += amp * this.dL[(4 * this.sWindow - lag + k)];
      }
      // Shifts dL left one subframe and appends this subframe's excitation, so later lags read the
      // most recent samples.
      for (int k = 0; k < 3 * this.sWindow; k++) {
        this.dL[k] = this.dL[(k + this.sWindow)];
      }
      for (int k = 0; k < this.sWindow; k++) {
        this.dL[(3 * this.sWindow + k)] = this.sampleBuffer[(k + i * this.sWindow)];
      }

    }

    this.newCoefficients[0] = ((this.coefficientCodes[0] * 512.0D - 0.0D) / 20480.0D);
    this.newCoefficients[1] = ((this.coefficientCodes[1] * 512.0D - 0.0D) / 20480.0D);
    this.newCoefficients[2] = ((this.coefficientCodes[2] * 512.0D - 2048.0D) / 20480.0D);
    this.newCoefficients[3] = ((this.coefficientCodes[3] * 512.0D + 2560.0D) / 20480.0D);
    this.newCoefficients[4] = ((this.coefficientCodes[4] * 512.0D - 94.0D) / 13964.0D);
    this.newCoefficients[5] = ((this.coefficientCodes[5] * 512.0D + 1792.0D) / 15360.0D);
    this.newCoefficients[6] = ((this.coefficientCodes[6] * 512.0D + 341.0D) / 8534.0D);
    this.newCoefficients[7] = ((this.coefficientCodes[7] * 512.0D + 1144.0D) / 9036.0D);
    for (int i = 0; i < 8; i++) {
      double mag = this.newCoefficients[i];
      mag = mag < 0.0D ? mag * -1.0D : mag;
      // Piecewise-linear expansion is continuous at both knees (0.675 and 0.95) and keeps the
      // sign; 0.5 becomes 0.8375.
      mag = mag < 0.3375D ? mag * 2.0D : mag < 0.6125D ? mag + 0.3375D : (mag / 4.0D + 0.796875D);
 
      this.newCoefficients[i] = (this.newCoefficients[i] < 0.0D ? -mag : mag);
    }

    // Input and output may be the same array, because each sample is read before its slot is
    // written.
    synthesisFilter(this.oldCoefficients, this.newCoefficients, this.frameSize, this.sampleBuffer, this.sampleBuffer, this.filterState);
    for (int i = 0; i < this.frameSize; i++) {
      // De-emphasis y[n] = x[n] + emphasisFactor * y[n-1], carried across frames through
      // emphasisState.
      double prev = this.emphasisState; this.emphasisState = (this.sampleBuffer[i] + prev * this.emphasisFactor); this.sampleBuffer[i] = this.emphasisState;
    }
    System.arraycopy(this.newCoefficients, 0, this.oldCoefficients, 0, 9);
    // aSize must not exceed frameSize; in-range values are truncated toward zero by the short
    // cast.
    for (int i = 0; i < aSize; i++)
      samples[i] = (this.sampleBuffer[i] > 32767.0D ? 32767 : this.sampleBuffer[i] < -32768.0D ? -32768 : (short)this.sampleBuffer[i]);
  }

  /**
   * Eight-stage lattice all-pole filter over state[0..8]; state persists across frames, so the
   * output continues smoothly.
   */
  private void synthesisFilter(double[] oldc, double[] newc, int length, double[] input, double[] output, double[] state)
  {
    double[] coeffs = new double[32];

    int delta = length / 4;
    for (int i = 0; i < 8; i++)
      coeffs[i] = newc[i];
    int pos = 0;
    for (int i = length; i-- > 0; ) {
      int j;
      // blend old and new coefficients over the first quarter of the frame
      if (i > length - delta) {
        for (j = 0; j < 8; j++)
          coeffs[j] = ((oldc[j] * (i - length + delta) + newc[j] * (length - i)) / delta);
      }
      double sample = input[(pos++)];
      for (j = 8; j-- > 0; ) {
        sample -= coeffs[j] * state[j];
        state[(j + 1)] = (sample * coeffs[j] + state[j]);
      }
      state[0] = sample;
      output[(pos - 1)] = sample;
    }
  }

  public int readSignedBits(int count)
  {
    int val = readBits(count);
    // Sign-extends from the top read bit: 6 bits 111110 (62) become -2.
    if ((val & 1 << count - 1) != 0) val |= -1 << count;
    return val;
  }

  /**
   * Bits come most significant first; past the end zero bytes are supplied and badFrame is set.
   */
  public int readBit() {
    if (this.bitsLeft == 0) {
      if (this.byteIndex < this.bytesBuffer.length) {
        this.currentByte = this.bytesBuffer[(this.byteIndex++)];
      } else {
        this.currentByte = 0;
        this.badFrame = true;
      }
      this.bitsLeft = 8;
    }
    int val = (this.currentByte & 0x80) == 0 ? 0 : 1;
    this.currentByte <<= 1;
    this.bitsLeft -= 1;
    return val;
  }

  public int readBits(int count) {
    int val = 0;
    for (int i = count; i > 0; i--) {
      if (this.bitsLeft == 0) {
        if (this.byteIndex < this.bytesBuffer.length) {
          this.currentByte = this.bytesBuffer[(this.byteIndex++)];
        } else {
          this.currentByte = 0;
          this.badFrame = true;
        }
        this.bitsLeft = 8;
      }
      val = val << 1 | ((this.currentByte & 0x80) == 128 ? 1 : 0);
      this.currentByte <<= 1;
      this.bitsLeft -= 1;
    }
    return val;
  }

  /**
   * Counts 1 bits up to the first 0; because past-end reads return 0, the loop always stops.
   */
  public int readUnary() {
    int val = 0;
    while (readBit() != 0) val++;
    return val;
  }
}
