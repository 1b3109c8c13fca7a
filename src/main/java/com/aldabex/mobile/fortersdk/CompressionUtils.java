/*
 * Packs text into a short string drawn from a 64-character table, and unpacks it again. compress
 * grows a phrase dictionary and writes each code as a bit field of variable width, low bit first.
 * It packs those bits six per output character. decompress reads the same fields on the same width
 * schedule and rebuilds the dictionary to restore the text. Codes 0 and 1 announce an 8-bit or
 * 16-bit literal character, code 2 ends the stream, and phrase codes start at 3, so both sides
 * must begin with 2-bit codes and widen at the same points.
 */
package com.aldabex.mobile.fortersdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class CompressionUtils {

    /**
     * One entry per six-bit group: compress maps a value 0..63 to its character here, and
     * charIndex maps it back, so both methods depend on this exact order.
     */
    private static final char[] ALPHABET = "aKAmRIHjBy37LlMCTzxtpgVQb0DfU98wkdPJecYGFNhu6-so2+Er$S15viOZqn4XW".toCharArray();
    /**
     * Reverse lookup from a table character to its position, filled once when the class loads.
     */
    private static final HashMap<Character, Integer> charIndex = new HashMap<>(ALPHABET.length);
    static {
        for (int i=0; i<ALPHABET.length; ++i) {
            charIndex.put(ALPHABET[i], i);
        }
    }

    // LZW-style compression; every six output bits become one character of ALPHABET
    public static String compress(String input) {
        // Maps a six-bit value to its table character; every packed group goes through it.
        EncodeAlphabet ALPHABETE = new EncodeAlphabet() {
            @Override
            public final char alphabetChar(int n) {
                return ALPHABET[n];
            }
        };
        if (input == null) {
            return "";
        }
        // enc_dict gives codes from 3 upward to each new single character and each new phrase.
        // unknown_dict holds characters whose literal has not been written yet, so a character's
        // first output is a literal and later outputs use its code.
        HashMap<String, Integer> enc_dict = new HashMap<>();
        HashSet<String> unknown_dict = new HashSet<>();
        int enc_cnt = 3;
        StringBuilder ans = new StringBuilder(input.length() / 3);
        // bitun collects up to six bits, and bits counts how many are held minus one. n_bits is
        // the current code width, and tohit counts the entries left before that width grows by
        // one.
        int bitun = 0, bits = 0;
        // Starting at two bits with two entries to go matches the decoder's first 2-bit read and
        // its later switch to three bits.
        int n_bits = 2, tohit = 2;
        String ch, buf = "";
        for (int i = 0; i < input.length(); i++) {
            ch = String.valueOf(input.charAt(i));
            if (!enc_dict.containsKey(ch)) {
                enc_dict.put(ch, enc_cnt++);
                unknown_dict.add(ch);
            }
            // The phrase is extended while the longer string is already known; on the first miss,
            // buf is the longest known prefix and gets written out.
            String ntm = buf + ch;
            if (enc_dict.containsKey(ntm)) buf = ntm;
            else {
                if (unknown_dict.contains(buf)) {
                    // A literal is code 0 plus 8 bits for char values under 256, otherwise code 1
                    // plus 16 bits.
                    int cb = buf.charAt(0);
                    if (cb < 256) {
                        // Marker 0 is n_bits zero bits. When bits is already 5, the sixth bit has
                        // just arrived, so the group becomes one output character and both
                        // counters reset.
                        for (int n = 0; n < n_bits; n++) {
                            bitun <<= 1;
                            if (bits == 5) {
                                ans.append(ALPHABETE.alphabetChar(bitun));
                                bitun = bits = 0;
                            } else bits++;
                        }
                        // The character goes out low bit first, matching the decoder's mask that
                        // climbs from 1.
                        for (int n = 0; n < 8; n++) {
                            bitun = (bitun << 1) | (cb & 1);
                            if (bits == 5) {
                                ans.append(ALPHABETE.alphabetChar(bitun));
                                bitun = bits = 0;
                            } else bits++;
                            cb >>= 1;
                        }
                    } else {
                        // mark is 1 only for the first bit, which writes code 1 low bit first in
                        // n_bits bits.
                        int mark = 1;
                        for (int n = 0; n < n_bits; n++) {
                            bitun = (bitun << 1) | mark;
                            if (bits == 5) {
                                ans.append(ALPHABETE.alphabetChar(bitun));
                                bitun = bits = 0;
                            } else bits++;
                            mark = 0;
                        }
                        for (int n = 0; n < 16; n++) {
                            bitun = (bitun << 1) | (cb & 1);
                            if (bits == 5) {
                                ans.append(ALPHABETE.alphabetChar(bitun));
                                bitun = bits = 0;
                            } else bits++;
                            cb >>= 1;
                        }
                    }
                    // The literal adds a dictionary entry of its own, so the countdown runs here
                    // as well as after the pair entry below. For "ab", literal 'a' takes tohit
                    // from 2 to 1 and adding "ab" takes it to 0, so tohit becomes 4 and n_bits
                    // becomes 3.
                    if (--tohit == 0) {
                        tohit = 1 << (n_bits);
                        n_bits += 1;
                    }
                    // From now on this character is written as its code rather than as a literal.
                    unknown_dict.remove(buf);
                } else {
                    // For a known phrase, its dictionary code is written in n_bits bits, low bit
                    // first.
                    int n_out = enc_dict.get(buf);
                    for (int i2 = 0; i2 < n_bits; i2++) {
                        bitun = (bitun << 1) | (n_out & 1);
                        if (bits == 5) {
                            ans.append(ALPHABETE.alphabetChar(bitun));
                            bitun = bits = 0;
                        } else bits++;
                        n_out >>= 1;
                    }
                }
                if (--tohit == 0) {
                    tohit = 1 << (n_bits);
                    n_bits += 1;
                }
                // The new phrase gets the next code, and the current character starts the next
                // phrase.
                enc_dict.put(ntm, enc_cnt++);
                buf = ch;
            }
        }
        // The last pending phrase is flushed by the same rules; empty input skips this and writes
        // only the end marker.
        if (!buf.isEmpty()) {
            if (unknown_dict.contains(buf)) {
                int cb = buf.charAt(0);
                if (cb < 256) {
                    for (int n = 0; n < n_bits; n++) {
                        bitun <<= 1;
                        if (bits == 5) {
                            ans.append(ALPHABETE.alphabetChar(bitun));
                            bitun = bits = 0;
                        } else bits++;
                    }
                    for (int n = 0; n < 8; n++) {
                        bitun = (bitun << 1) | (cb & 1);
                        if (bits == 5) {
                            ans.append(ALPHABETE.alphabetChar(bitun));
                            bitun = bits = 0;
                        } else bits++;
                        cb >>= 1;
                    }
                } else {
                    int mark = 1;
                    for (int n = 0; n < n_bits; n++) {
                        bitun = (bitun << 1) | mark;
                        if (bits == 5) {
                            ans.append(ALPHABETE.alphabetChar(bitun));
                            bitun = bits = 0;
                        } else bits++;
                        mark = 0;
                    }
                    for (int n = 0; n < 16; n++) {
                        bitun = (bitun << 1) | (cb & 1);
                        if (bits == 5) {
                            ans.append(ALPHABETE.alphabetChar(bitun));
                            bitun = bits = 0;
                        } else bits++;
                        cb >>= 1;
                    }
                }
                if (--tohit == 0) {
                    tohit = 1 << (n_bits);
                    n_bits += 1;
                }
                unknown_dict.remove(buf);
            } else {
                int n_out = enc_dict.get(buf);
                for (int i2 = 0; i2 < n_bits; i2++) {
                    bitun = (bitun << 1) | (n_out & 1);
                    if (bits == 5) {
                        ans.append(ALPHABETE.alphabetChar(bitun));
                        bitun = bits = 0;
                    } else bits++;
                    n_out >>= 1;
                }
            }
            // Only the width matters after this point, so tohit is not reset.
            if (--tohit == 0) {
                n_bits += 1;
            }
        }
        // Code 2 marks the end of data and is written in the final width.
        int n_out = 2;
        for(int n=0; n<n_bits; n++)
        {
            bitun = (bitun << 1) | (n_out & 1);
            if (bits == 5) {
                ans.append(ALPHABETE.alphabetChar(bitun));
                bitun = bits = 0;
            } else bits++;
            n_out >>= 1;
        }
        // Zero bits pad until a group is full, and that group is emitted. This always appends one
        // more character, even right after a flush. For empty input the marker leaves bits 01 with
        // two held, four zeros follow, and the group is 010000, index 16.
        while (true) {
            bitun = (bitun << 1);
            if (bits == 5) {
                return ans.append(ALPHABETE.alphabetChar(bitun)).toString();
            } else bits++;
        }
    }

    public static String decompress(String input) {
        // Null or empty input gives null, while a stream whose first code is the end marker gives
        // an empty string.
        if (input == null || "".equals(input)) return null;
        // spaces in the input stand for '+' characters
        final String normalized = input.replace(' ', '+');
        final int length = normalized.length();
        DecodeAlphabet ALPHABETD = new DecodeAlphabet() {
            @Override
            public final char codeValue(int n) {
                // Reads past the end give 0, so trailing reads see zero bits. A character absent
                // from the table has no charIndex entry, and the unboxing then throws.
                return n < length ? (char) charIndex.get(normalized.charAt(n)).intValue() : 0;
            }
        };
        // SeedList fills indexes 0 to 2, so decoded entries line up with codes 3 and up. c2 always
        // equals dec_dict.size(), so add(c2++, ...) appends.
        ArrayList<String> dec_dict = new SeedList();
        StringBuilder sb = new StringBuilder();
        // enc_cnt counts entries left before the read width grows. Starting at 4 with width 3
        // matches the encoder's state after its first literal.
        int enc_cnt = 4;
        int c;
        int i;
        // st.current holds the six-bit value of the current character, st.mask the next bit to
        // read (32 down to 1), and st.index the next character position. When mask reaches 0, the
        // next character is loaded.
        DecodeState st = new DecodeState();
        st.current = ALPHABETD.codeValue(0);
        st.mask = 32;
        st.index = 1;
        String phrase;
        int mask;
        String w;
        c = 0;
        // Reads a 2-bit code; bits arrive low first, so each one is weighted by a mask that
        // doubles.
        for (mask = 1; mask != 1 << 2; mask <<= 1) {
            int tmp = st.current & st.mask;
            st.mask >>= 1;
            if (st.mask == 0) {
                st.mask = 32;
                st.current = ALPHABETD.codeValue(st.index++);
            }
            c |= (tmp > 0 ? 1 : 0) * mask;
        }
        switch (c) {
            case 0: {
                c = 0;
                for (mask = 1; mask != 1 << 8; mask <<= 1) {
                    int tmp = st.current & st.mask;
                    st.mask >>= 1;
                    if (st.mask == 0) {
                        st.mask = 32;
                        st.current = ALPHABETD.codeValue(st.index++);
                    }
                    c |= (tmp > 0 ? 1 : 0) * mask;
                }
                phrase = String.valueOf((char) c);
                break;
            }
            case 1: {
                c = 0;
                for (mask = 1; mask != 1 << 16; mask <<= 1) {
                    int tmp = st.current & st.mask;
                    st.mask >>= 1;
                    if (st.mask == 0) {
                        st.mask = 32;
                        st.current = ALPHABETD.codeValue(st.index++);
                    }
                    c |= (tmp > 0 ? 1 : 0) * mask;
                }
                phrase = String.valueOf((char) c);
                break;
            }
            // A leading 2 means nothing was encoded, and the remaining value 3 cannot start a
            // stream.
            case 2:
                return "";
            default:
                return null;
        }
        if (phrase == null)
            return null;
        int mask_bits = 3;
        // The first literal becomes entry 3 and the current phrase.
        dec_dict.add(3, phrase);
        sb.append(phrase);
        int c2 = 4;
        // Runs until every character is consumed; if no end marker comes first, the method returns
        // an empty string rather than partial text.
        while (!(st.index > length)) {
            c = 0;
            for (mask = 1; mask != 1 << mask_bits; mask <<= 1) {
                int tmp = st.current & st.mask;
                st.mask >>= 1;
                if (st.mask == 0) {
                    st.mask = 32;
                    st.current = ALPHABETD.codeValue(st.index++);
                }
                c |= (tmp > 0 ? 1 : 0) * mask;
            }
            switch (c) {
                case 0: {
                    c = 0;
                    for (mask = 1; mask != 1 << 8; mask <<= 1) {
                        int tmp = st.current & st.mask;
                        st.mask >>= 1;
                        if (st.mask == 0) {
                            st.mask = 32;
                            st.current = ALPHABETD.codeValue(st.index++);
                        }
                        c |= (tmp > 0 ? 1 : 0) * mask;
                    }
                    // A decoded literal is stored as a new entry and then used as the current
                    // code, so it also uses up one slot of enc_cnt.
                    dec_dict.add(c2++, String.valueOf((char) c));
                    i = c2 - 1;
                    enc_cnt--;
                    break;
                }
                case 1: {
                    c = 0;
                    for (mask = 1; mask != 1 << 16; mask <<= 1) {
                        int tmp = st.current & st.mask;
                        st.mask >>= 1;
                        if (st.mask == 0) {
                            st.mask = 32;
                            st.current = ALPHABETD.codeValue(st.index++);
                        }
                        c |= (tmp > 0 ? 1 : 0) * mask;
                    }
                    dec_dict.add(c2++, String.valueOf((char) c));
                    i = c2 - 1;
                    enc_cnt--;
                    break;
                }
                case 2: {
                    return sb.toString();
                }
                default:
                    // Any other value is a dictionary code.
                    i = c;
            }
            // Mirrors the encoder's countdown after a literal entry, so the next read uses the
            // same width the encoder wrote.
            if (enc_cnt == 0) {
                enc_cnt = 1 << mask_bits;
                mask_bits++;
            }
            // A code equal to c2 names the entry being built at this step, so it is rebuilt as
            // phrase plus its own first character. Any other unknown code means corrupt input and
            // gives null.
            if (i < dec_dict.size() && dec_dict.get(i) != null) {
                w = dec_dict.get(i);
            } else {
                if (i == c2) {
                    w = phrase + phrase.charAt(0);
                } else {
                    return null;
                }
            }
            sb.append(w);
            // Each step adds the previous phrase plus the first character of the current one, the
            // same entry the encoder added at this point.
            dec_dict.add(c2++, phrase + w.charAt(0));
            enc_cnt--;
            phrase = w;
            if (enc_cnt == 0) {
                enc_cnt = 1 << mask_bits;
                mask_bits++;
            }
        }
        return "";
    }

    /**
     * Supplies the output character for a six-bit group.
     */
    abstract static class EncodeAlphabet {
        public abstract char alphabetChar(int n);
    }

    /**
     * Supplies the six-bit value of the character at a given position.
     */
    abstract static class DecodeAlphabet {
        public abstract char codeValue(int n);
    }

    static final class DecodeState {
        public int mask;
        public int index;
        char current;
    }
}
