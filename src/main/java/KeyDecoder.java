/*
 * Turns a base-32 key and an identifier string into a score. computeScore unpacks the key into
 * 32-bit words with base32ToInts, decrypts them with teaRounds, and reads bit fields from them.
 * These fields set a date window, how much of the identifier's host and path to keep, and an
 * address prefix length. The kept text is hashed with teaRounds and the host is resolved; failed
 * checks subtract a small time-derived penalty from the score. The alphabet field is the only
 * state kept between calls.
 */
import java.net.InetAddress;
import java.util.Date;

public class KeyDecoder
{
  public String alphabet = decodeText("");

  /**
   * Only a 32-character alphabet replaces the default, upper-cased, so each key character maps to
   * its index 0 to 31.
   */
  public KeyDecoder(String alphabet)
  {
    if ((alphabet != null) && (alphabet.length() == 32))
      this.alphabet = alphabet.toUpperCase();
  }

  /**
   * Packs 5 bits per character, most significant first, into b2i and returns the bit count; 26
   * characters give four full words plus 2 bits, returning 130. The partial word is always stored,
   * so b2i needs bits/32 + 1 slots.
   */
  private int base32ToInts(String kb, int kbstart, int[] b2i)
  {
    int kb_len = kb.length();

    int bit_offset = 0;
    int bit_fill = 0;
    int b2ii = 0;
    int tb = 0;
    int i = 0;
    int c = kbstart; int ci = 0; int cv = 0;

    int addl_bits = 5;

    while (c < kb.length())
    {
      cv = this.alphabet.indexOf(kb.charAt(c));

      addl_bits = 5;

      // A digit straddling a word boundary is split: at offset 30 its top 2 bits finish the word,
      // which is stored, and its low 3 bits start the next.
      if (bit_offset + addl_bits > 32)
      {
        addl_bits -= 32 - bit_offset;
        tb |= cv >> addl_bits;
        b2i[(b2ii++)] = tb;
        tb = bit_offset = 0;
      }

      if (bit_offset + addl_bits <= 32)
      {
        tb |= cv << 32 - addl_bits - bit_offset;
        bit_offset += addl_bits;
      }
      c++;
    }

    b2i[b2ii] = tb;

    return b2ii * 32 + bit_offset;
  }

  /**
   * Returns the text before the (n+1)th occurrence of separator, or all of base if there are
   * fewer; "a/b/c" with "/" and n = 1 gives "a/b".
   */
  private String substringBeforeNth(String base, String separator, int n)
  {
    int idx = 0; int found = 0;

    while ((idx = base.indexOf(separator, idx)) != -1)
    {
      found++;

      if (found > n)
      {
        if (idx == 0) {
          return "";
        }
        return base.substring(0, idx);
      }

      idx++;
    }

    return base;
  }

  /**
   * Returns the text after the (n+1)th occurrence counted from the end, or all of base if there
   * are fewer; "w.x.example.com" with "." and n = 1 gives "example.com".
   */
  private String substringAfterLastNth(String base, String separator, int n)
  {
    int idx = base.length(); int found = 0;

    while ((idx = base.lastIndexOf(separator, idx)) != -1)
    {
      found++;

      if (found > n)
      {
        return base.substring(idx + 1);
      }

      idx--;
    }

    return base;
  }

  /** TEA round operations */
  private void teaRounds(int[] v, int[] k, int voff, int koff, int rc)
  {
    // Runs rc rounds in place on the pair v[voff], v[voff+1], keyed by k[koff] to k[koff+3]; rc =
    // 0 leaves the pair unchanged.
    int v0 = v[(voff + 0)]; int v1 = v[(voff + 1)];

    int x = 930658718;
    int j = x * rc;
    // j starts at x times rc and drops by x each round, so with int wrap-around it reaches exactly
    // zero after rc rounds.
    while (j != 0) {
      v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ j + k[(koff + (j >> 11 & 0x3))];
      j -= x;
      v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ j + k[(koff + (j & 0x3))];
    }
    v[(voff + 0)] = v0;
    v[(voff + 1)] = v1;
  }
  private static int readIntBE(byte[] bytes, int start) {
    return 0xFF & bytes[start + 3] | 0xFF00 & bytes[(start + 2)] << 8 | 0xFF0000 & bytes[(start + 1)] << 16 | -16777216 & bytes[(start + 0)] << 24;
  }
  private static void writeIntBE(int val, byte[] bytes, int start) {
    bytes[(start + 0)] = ((byte)(val >> 24 & 0xFF));
    bytes[(start + 1)] = ((byte)(val >> 16 & 0xFF));
    bytes[(start + 2)] = ((byte)(val >> 8 & 0xFF));
    bytes[(start + 3)] = ((byte)(val >> 0 & 0xFF)); }

  /**
   * Same rounds as teaRounds on 8 big-endian bytes at voff, written back in place; the key is
   * always k[0] to k[3].
   */
  public static void teaDecrypt(byte[] v, int[] k, int voff, int koff, int rc) {
    int v0 = readIntBE(v, voff); int v1 = readIntBE(v, voff + 4);
    int x = 930658718;
    int j = x * rc;
    while (j != 0) {
      v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ j + k[(j >> 11 & 0x3)];
      j -= x;
      v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ j + k[(j & 0x3)];
    }
    writeIntBE(v0, v, voff);
    writeIntBE(v1, v, voff + 4);
  }

  public double computeScore(String targetCode, String bundleIdentifier, int[] cb)
  {
    int[] b = new int[16]; int[] s = new int[16]; int[] k = new int[16]; int[] cbk = new int[32];
    double penalty = 0.0D;
    double score = 0.0D;
    Date now = new Date();

    k[0] = 305419896; k[1] = -1412567295; k[2] = 591751049; k[3] = -1126240238;

    score = 1398.0D + Math.log(now.getTime());
    // The penalty is the low 6 bits of the time in milliseconds times a small factor, at most
    // about 0.0085. It is negated when bit 10 of the time is clear, so a failed check can lower,
    // keep or raise the score.
    penalty = 0.000135478951D * (now.getTime() & 0x3FL);
    if ((now.getTime() & 1024L) == 0L) penalty = -penalty;

    int bc = 0;

    // Keys longer than 26 characters carry a second block from character 26 on. When cb is given,
    // the whole key is also unpacked into cb, and the first two decrypted words form a repeated
    // four-word key for it.
    if (targetCode.length() > 26)
    {
      int c2 = 26; int c2r = 0;
      bc = base32ToInts(targetCode, c2, b);
      if (bc >= 96) {
        teaRounds(b, k, 1, 0, 17);
      }
      teaRounds(b, k, 0, 0, 17);

      if (cb != null)
      {
        base32ToInts(targetCode, c2r, cb);
        cbk[0] = (cbk[2] = b[0]);
        cbk[1] = (cbk[3] = b[1]);
      }
    }
    else
    {
      bc = base32ToInts(targetCode, 0, b);
    }
    int bigBit = 0;

    // Keys of 96 bits or more get extra rounds on words 1 and 2 around the main pass on words 0
    // and 1.
    bigBit = bc >= 96 ? 1 : 0;

    if (bigBit != 0) teaRounds(b, k, 1, 0, 41);
    teaRounds(b, k, 0, 0, 41);
    if (bigBit != 0) teaRounds(b, k, 1, 0, 41);

    int usevar = b[0];
    // Fields: rn0 is the low 5 bits of b[0]; from b[2], rn3 is bits 0–4, rn2 5–8, rn1 9–18, rn4
    // 19–23, rn5 24–27 and rn6 28–31; rn7 and rn8 are bits 5–6 and 7 of b[0].
    int rn0 = usevar >> 0 & 0x1F; usevar = b[2];
    int rn1 = usevar >> 9 & 0x3FF; int rn2 = usevar >> 5 & 0xF; int rn3 = usevar >> 0 & 0x1F; int rn4 = usevar >> 19 & 0x1F; int rn5 = usevar >> 24 & 0xF; int rn6 = usevar >> 28 & 0xF;
    usevar = b[0];
    int rn7 = usevar >> 5 & 0x3; int rn8 = usevar >> 7 & 0x1;

    int y = 1900 + rn1; int M = rn5 - 1; int d = rn3;
    try
    {
      // The window starts in year 2000 + rn1, month rn5, day rn3, since Date counts years from
      // 1900 and months from 0. It ends rn6 years later, in month rn2 on day rn4.
      Date d1 = new Date(y = 2000 + rn1 - 1900, M, d);
      y += rn6; M = rn2 - 1; d = rn4;
      Date d2 = new Date(y, M, d);

      if (bigBit != 0)
        if ((now.before(d1)) || (now.after(d2)))
        {
          score -= penalty;
        }
    }
    catch (Exception e) {
    }
    int uurlfi = bundleIdentifier.indexOf(decodeText(""));
    int uurlli = -1;
    if (uurlfi == -1)
      uurlfi = 0;
    else uurlfi += 3;
    int uurliouffs = bundleIdentifier.indexOf("", uurlfi);
    if (uurliouffs == -1) uurlli = bundleIdentifier.length(); else
      uurlli = uurliouffs;
    String bundleViruj = bundleIdentifier.substring(uurlfi, uurlli);
    int sluuri;
    // A port after a colon is dropped, so only the host is hashed and resolved.
    if ((sluuri = bundleViruj.indexOf(':')) != -1) bundleViruj = bundleViruj.substring(0, sluuri);
    String uuripath;
    if (uurliouffs != -1) uuripath = bundleIdentifier.substring(uurliouffs); else {
      uuripath = null;
    }
    String urll = bundleViruj;
    // rn8 picks how much of the host's end is kept and rn7 how much of the path is appended.
    bundleViruj = substringAfterLastNth(bundleViruj, "", rn8 + 1);
    if (uuripath != null) {
      uuripath = substringBeforeNth(uuripath, "", rn7);
      bundleViruj += uuripath;
    }
    bundleViruj = bundleViruj.toLowerCase();
    int sluurlen = bundleViruj.length();
    // Packs the lower-cased text four characters per int, 8 bits each. slui2 ends as the count of
    // full words and is raised to at least 4, so one pass always runs.
    int[] sluur = new int[4 + sluurlen / 4];
    int slui = 0; int slui2 = 0;
    for (; slui < sluurlen; slui++) {
      sluur[slui2] = (sluur[slui2] << 8 | bundleViruj.charAt(slui));
      if ((slui + 1) % 4 == 0) slui2++;
    }
    if (slui2 < 4) slui2 = 4;

    s[0] = 779999848; s[1] = -1008293463;
    // Each pass keys the rounds with four consecutive words; 20 characters give slui2 = 5 and two
    // passes, at offsets 0 and 1.
    for (int cw = 0; cw <= slui2 - 4; cw++) {
      teaRounds(s, sluur, 0, cw, 37);
    }
    int uusalt = 0xFFFFFF00 & s[0];
    byte[] uuri_p;
    try {
      InetAddress sluuri_port = InetAddress.getByName(urll);
      uuri_p = sluuri_port.getAddress();
    }
    catch (Exception e) {
      uuri_p = null;
      uuri_p = new byte[4];
      uuri_p[3] = ((byte)(0 >> 0 & 0xFF));
      uuri_p[2] = ((byte)(0 >> 8 & 0xFF));
      uuri_p[1] = ((byte)(0 >> 16 & 0xFF));
      uuri_p[0] = ((byte)(0 >> 24 & 0xFF));
    }

    // rn0 = 8 gives mask 0xFFFFFF00, so only the first three address bytes are compared; an
    // unresolved host counts as 0.0.0.0.
    int caddrmask = 0xFFFFFFFF << rn0;

    int uuri_b_msk = (uuri_p[0] & 0xFF) << 24 | (uuri_p[1] & 0xFF) << 16 | (uuri_p[2] & 0xFF) << 8 | (uuri_p[3] & 0xFF) << 0;
    uuri_b_msk &= caddrmask;

    caddrmask = 0xFFFFFFFF << rn0;
    b[1] &= caddrmask;

    // The penalty is taken only when both the top 24 bits of the hash and the masked address
    // differ from the key.
    if ((uusalt != (b[0] & 0xFFFFFF00)) && (uuri_b_msk != b[1])) score -= penalty;

    if (rn0 > 16) {
      score -= penalty;
    }

    // Decrypts overlapping word pairs of cb in place, first with the key built from b, then with a
    // fixed key.
    if ((targetCode.length() > 26) && (cb != null))
    {
      teaRounds(cb, cbk, 0, 0, 33);
      teaRounds(cb, cbk, 1, 0, 35);
      teaRounds(cb, cbk, 2, 0, 37);
      teaRounds(cb, cbk, 1, 0, 39);
      teaRounds(cb, cbk, 0, 0, 41);

      cbk[2] = 305419896; cbk[0] = 305419896; cbk[3] = -1413405883; cbk[1] = -1413405883;
      teaRounds(cb, cbk, 2, 0, 37);
      teaRounds(cb, cbk, 1, 0, 37);
      teaRounds(cb, cbk, 0, 0, 37);
    }

    return score;
  }

  /**
   * XORs each character with a repeating five-character key, so applying it twice returns the
   * input.
   */
  private static String decodeText(String key)
  {
    char[] s = key.toCharArray();

    for (int n = s.length; n-- > 0; )
      s[n] = ((char)(s[n] ^ "o'c/\024".charAt(n % 5)));
    return new String(s);
  }
}
