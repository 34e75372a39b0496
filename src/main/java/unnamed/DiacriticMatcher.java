/*
 * Rewrites text through a replacement dictionary, matching whole words and phrases and carrying
 * the matched text's capitalisation over to the replacement. The dictionary is loaded from a
 * bundled binary resource on the first applyDictionary call, or installed directly through
 * buildIndex. buildIndex sorts keys longest first and buckets them by lowercased first character.
 * applyDictionary scans the input through that index, and translate wraps it in a bounded result
 * cache that buildIndex empties. The static case mapping and letter tests serve both the matching
 * and the case transfer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DiacriticMatcher {
    /**
     * When set, translate returns its input unchanged; applyDictionary ignores this flag.
     */
    public static boolean bypass;
    /**
     * Set before any reading, so a missing or broken resource is tried only once.
     */
    private static boolean dataLoaded;
    /**
     * Keys with any '=' prefix removed, longest first; keyCaseSensitive runs parallel and is true
     * for '='-prefixed entries.
     */
    private static String[] keys;
    private static boolean[] keyCaseSensitive;
    /**
     * Maps a lowercased first character to ascending indexes into keys, so each bucket keeps the
     * longest-first order.
     */
    private static Hashtable indexByFirstChar;
    /**
     * exactReplacements is keyed by the literal key text, foldedReplacements by the key lowercased
     * with toLowerChar.
     */
    private static Hashtable exactReplacements;
    private static Hashtable foldedReplacements;
    /**
     * Holds translated results keyed by input; emptied at 600 entries and whenever buildIndex
     * installs a new dictionary.
     */
    private static final Hashtable cache = new Hashtable();

    /**
     * A cache hit skips the scan. Otherwise the cache is cleared wholesale when full before the
     * result is stored, so it never holds more than 600 entries.
     */
    public static String translate(String s) {
        if (bypass || s == null || s.length() == 0) {
            return s;
        }
        Object cached = cache.get(s);
        if (cached != null) {
            return (String)cached;
        }
        String result = applyDictionary(s);
        if (cache.size() >= 600) {
            cache.clear();
        }
        cache.put(s, result);
        return result;
    }

    /**
     * Uses code point arithmetic. ASCII A-Z and 192..222 (except 215) add 32. In 256..311,
     * 330..375, 7680..7829 and 7840..7929 the uppercase form is even and its lowercase partner the
     * next odd code; 313..328 pair odd with even; 416 and 431 map to the next code. Example: 256
     * becomes 257, 313 becomes 314. Any other character is returned unchanged.
     */
    public static char toLowerChar(char code) {
        if (code < 128) {
            return code >= 65 && code <= 90 ? (char)(code + 32) : code;
        }
        if (code >= 192 && code <= 222 && code != 215) {
            return (char)(code + 32);
        }
        if (code >= 256 && code <= 311 || code >= 330 && code <= 375) {
            return (code & 1) == 0 ? (char)(code + 1) : code;
        }
        if (code >= 313 && code <= 328) {
            return (code & 1) == 1 ? (char)(code + 1) : code;
        }
        if (code == 416 || code == 431) {
            return (char)(code + 1);
        }
        if (code >= 7840 && code <= 7929 || code >= 7680 && code <= 7829) {
            return (code & 1) == 0 ? (char)(code + 1) : code;
        }
        return code;
    }

    /**
     * Inverse of toLowerChar over the same pairings, for example 257 to 256 and 314 to 313;
     * Latin-1 224..254 subtracts 32 but skips 247.
     */
    public static char toUpperChar(char code) {
        if (code < 128) {
            return code >= 97 && code <= 122 ? (char)(code - 32) : code;
        }
        if (code >= 224 && code <= 254 && code != 247) {
            return (char)(code - 32);
        }
        if (code >= 257 && code <= 311 || code >= 331 && code <= 375) {
            return (code & 1) == 1 ? (char)(code - 1) : code;
        }
        if (code >= 314 && code <= 328) {
            return (code & 1) == 0 ? (char)(code - 1) : code;
        }
        if (code == 417 || code == 432) {
            return (char)(code - 1);
        }
        if (code >= 7841 && code <= 7929 || code >= 7681 && code <= 7829) {
            return (code & 1) == 1 ? (char)(code - 1) : code;
        }
        return code;
    }

    /**
     * Covers ASCII letters, 170, 181, 186, 192..591 without 215 and 247, Greek and Coptic,
     * Cyrillic and Latin Extended Additional.
     */
    public static boolean isLetter(char code) {
        if (code < 128) {
            return code >= 97 && code <= 122 || code >= 65 && code <= 90;
        }
        return code == 170 || code == 181 || code == 186 || code >= 192 && code <= 591 && code != 215 && code != 247 || code >= 880 && code <= 1023 || code >= 1024 && code <= 1279 || code >= 7680 && code <= 7935;
    }

    /**
     * Digits, '_' and combining marks 768 to 879 count as word characters here, so a match cannot
     * start after or end before them.
     */
    private static boolean isWordChar(char code) {
        return DiacriticMatcher.isLetter(code) || code >= 48 && code <= 57 || code == 95 || code >= 768 && code <= 879;
    }

    /**
     * Case is defined by whether the mapping tables change the character, so digits, punctuation
     * and unmapped letters count as neither.
     */
    public static boolean isUpperCase(char code) {
        return DiacriticMatcher.toLowerChar(code) != code;
    }

    public static boolean isLowerCase(char code) {
        return DiacriticMatcher.toUpperChar(code) != code;
    }

    /**
     * Maps one character at a time, so the result has the same length as text.
     */
    public static String toLowerString(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            out.append(DiacriticMatcher.toLowerChar(text.charAt(i)));
        }
        return out.toString();
    }

    public static String toUpperString(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            out.append(DiacriticMatcher.toUpperChar(text.charAt(i)));
        }
        return out.toString();
    }

    /**
     * The resource holds an unsigned 16-bit count followed by that many key/value pairs of
     * modified UTF-8 strings. Any failure, including a missing resource, is swallowed. Pairs read
     * before the failure are kept, and buildIndex runs regardless, possibly with no entries.
     */
    private static void loadDictionary() {
        dataLoaded = true;
        Vector rawKeys = new Vector();
        Vector rawValues = new Vector();
        try {
            byte[] data = SpriteCache.readResource("/pk/chu.bin");
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; ++i) {
                    // The key is held in a local and appended only after its value is read, so
                    // both vectors stay the same length if reading stops midway.
                    String key = in.readUTF();
                    rawValues.addElement(in.readUTF());
                    rawKeys.addElement(key);
                }
            }
        }
        catch (Throwable t) {
        }
        DiacriticMatcher.buildIndex(rawKeys, rawValues);
    }

    /**
     * rawValues must have at least as many String elements as rawKeys. A leading '=' marks a
     * case-sensitive entry and is stripped before use.
     */
    public static void buildIndex(Vector rawKeys, Vector rawValues) {
        dataLoaded = true;
        int total = rawKeys.size();
        int[] order = new int[total];
        for (int i = 0; i < total; ++i) {
            order[i] = i;
        }
        // Sort entries by key length, longest first, so longer matches win
        for (int i = 1; i < total; ++i) {
            // Insertion sort on stripped length. Only strictly shorter entries shift right, so
            // equal lengths keep input order: 'ab', '=abc', 'x' sort to '=abc', 'ab', 'x'.
            int current = order[i];
            int len = DiacriticMatcher.stripEquals((String)rawKeys.elementAt(current)).length();
            int j = i - 1;
            while (j >= 0 && DiacriticMatcher.stripEquals((String)rawKeys.elementAt(order[j])).length() < len) {
                order[j + 1] = order[j];
                --j;
            }
            order[j + 1] = current;
        }
        exactReplacements = new Hashtable();
        foldedReplacements = new Hashtable();
        Vector sortedKeys = new Vector();
        Vector caseSensitiveFlags = new Vector();
        for (int idx = 0; idx < total; ++idx) {
            String rawKey = (String)rawKeys.elementAt(order[idx]);
            String rawValue = (String)rawValues.elementAt(order[idx]);
            String key = DiacriticMatcher.stripEquals(rawKey);
            // Empty keys, '' or a lone '=', are dropped. For a repeated exact text, or a repeated
            // lowercased text among the other entries, only the first in sorted order is kept.
            if (key.length() == 0) continue;
            boolean exactEntry = rawKey.startsWith("=");
            if (exactEntry) {
                if (exactReplacements.containsKey(key)) continue;
                exactReplacements.put(key, rawValue);
                caseSensitiveFlags.addElement(Boolean.TRUE);
            } else {
                String folded = DiacriticMatcher.toLowerString(key);
                if (foldedReplacements.containsKey(folded)) continue;
                foldedReplacements.put(folded, rawValue);
                caseSensitiveFlags.addElement(Boolean.FALSE);
            }
            sortedKeys.addElement(key);
        }
        int n = sortedKeys.size();
        keys = new String[n];
        keyCaseSensitive = new boolean[n];
        Hashtable buckets = new Hashtable();
        for (int i = 0; i < n; ++i) {
            keys[i] = (String)sortedKeys.elementAt(i);
            keyCaseSensitive[i] = (Boolean)caseSensitiveFlags.elementAt(i);
            // Case-sensitive keys are also bucketed by their lowercased first character, matching
            // the lowercased lookup in applyDictionary.
            Character first = new Character(DiacriticMatcher.toLowerChar(keys[i].charAt(0)));
            Vector list = (Vector)buckets.get(first);
            if (list == null) {
                list = new Vector();
                buckets.put(first, list);
            }
            list.addElement(new Integer(i));
        }
        indexByFirstChar = new Hashtable();
        Enumeration en = buckets.keys();
        while (en.hasMoreElements()) {
            Object first = en.nextElement();
            Vector list = (Vector)buckets.get(first);
            int[] ids = new int[list.size()];
            for (int i = 0; i < ids.length; ++i) {
                ids[i] = (Integer)list.elementAt(i);
            }
            indexByFirstChar.put(first, ids);
        }
        cache.clear();
    }

    private static String stripEquals(String key) {
        if (key.startsWith("=")) {
            return key.substring(1);
        }
        return key;
    }

    /**
     * Each character must be equal or, for case-insensitive keys, equal after toLowerChar on both
     * sides; a key running past the end never matches.
     */
    private static boolean matchesAt(String input, int pos, String key, boolean caseSensitive) {
        int keyLen = key.length();
        if (pos + keyLen > input.length()) {
            return false;
        }
        for (int j = 0; j < keyLen; ++j) {
            char input2 = input.charAt(pos + j);
            char key2 = key.charAt(j);
            if (input2 == key2) continue;
            if (!caseSensitive && DiacriticMatcher.toLowerChar(input2) == DiacriticMatcher.toLowerChar(key2)) continue;
            return false;
        }
        return true;
    }

    /**
     * Rules apply in order. An all-uppercase match of two or more characters uppercases the whole
     * replacement. Two or more space-separated words, each starting uppercase, capitalise every
     * word of the replacement. Otherwise an uppercase first character capitalises only the
     * replacement's first character. Example: 'Ab Cd' with 'x yz' gives 'X Yz'.
     */
    private static String matchCase(String input, String replacement) {
        if (replacement.length() == 0) {
            return replacement;
        }
        int wordCount = 1;
        int i = 0;
        while (i < input.length()) {
            if (input.charAt(i) == ' ') {
                ++wordCount;
            }
            ++i;
        }
        // A leading, trailing or doubled space yields an empty word, which rules out the per-word
        // rule.
        boolean allWordsCapitalized = false;
        if (wordCount >= 2) {
            allWordsCapitalized = true;
            int start = 0;
            i = 0;
            while (i <= input.length()) {
                if (i == input.length() || input.charAt(i) == ' ') {
                    if (i == start || !DiacriticMatcher.isUpperCase(input.charAt(start))) {
                        allWordsCapitalized = false;
                    }
                    start = i + 1;
                }
                ++i;
            }
        }
        // Non-letters are ignored, so 'A1' counts as all uppercase, but a match with no letters
        // never does.
        boolean hasLetter = false;
        boolean allUpper = true;
        for (int i2 = 0; i2 < input.length(); ++i2) {
            char code = input.charAt(i2);
            if (!DiacriticMatcher.isLetter(code)) continue;
            hasLetter = true;
            if (DiacriticMatcher.isUpperCase(code)) continue;
            allUpper = false;
        }
        if (hasLetter && allUpper && input.length() > 1) {
            return DiacriticMatcher.toUpperString(replacement);
        }
        if (allWordsCapitalized) {
            StringBuffer out = new StringBuffer(replacement.length());
            boolean capNext = true;
            i = 0;
            while (i < replacement.length()) {
                char code = replacement.charAt(i);
                out.append(capNext ? DiacriticMatcher.toUpperChar(code) : code);
                capNext = code == ' ';
                ++i;
            }
            return out.toString();
        }
        if (DiacriticMatcher.isUpperCase(input.charAt(0)) && DiacriticMatcher.isLowerCase(replacement.charAt(0))) {
            return DiacriticMatcher.toUpperChar(replacement.charAt(0)) + replacement.substring(1);
        }
        return replacement;
    }

    /**
     * Matches may start only where the previous character is not a word character. The bucket is
     * tried longest key first, and the first key that matches and is not followed by a word
     * character wins. Scanning resumes after the replaced text, so replacements are never
     * rescanned. The input object itself is returned when nothing was replaced.
     */
    public static String applyDictionary(String input) {
        if (input == null || input.length() == 0) {
            return input;
        }
        if (!dataLoaded) {
            DiacriticMatcher.loadDictionary();
        }
        if (keys == null || keys.length == 0) {
            return input;
        }
        StringBuffer out = null;
        int length = input.length();
        int outputStart = 0;
        int pos = 0;
        while (pos < length) {
            // Only start a match at a word boundary
            if (pos > 0) {
                char previous = input.charAt(pos - 1);
                if (DiacriticMatcher.isWordChar(previous)) {
                    ++pos;
                    continue;
                }
            }
            int matchedEnd = -1;
            int[] arr = (int[])indexByFirstChar.get(new Character(DiacriticMatcher.toLowerChar(input.charAt(pos))));
            if (arr != null) {
                for (int i = 0; i < arr.length; ++i) {
                    String key = keys[arr[i]];
                    if (!DiacriticMatcher.matchesAt(input, pos, key, keyCaseSensitive[arr[i]])) continue;
                    int end = pos + key.length();
                    // A match ending inside a word is rejected, and a shorter key from the same
                    // bucket is tried.
                    if (end < length && DiacriticMatcher.isWordChar(input.charAt(end))) continue;
                    matchedEnd = end;
                    break;
                }
            }
            if (matchedEnd < 0) {
                ++pos;
                continue;
            }
            // The literal text is looked up in the exact table first, then its lowercased form in
            // the folded table, whose values are recased. Example: with 'abc' mapped to 'xyz',
            // input 'ABC def' matches 0..3, the folded lookup finds 'xyz', and matchCase gives
            // 'XYZ def'.
            String original = input.substring(pos, matchedEnd);
            String replacement = (String)exactReplacements.get(original);
            if (replacement == null) {
                String folded = DiacriticMatcher.toLowerString(original);
                replacement = (String)foldedReplacements.get(folded);
                if (replacement == null) {
                    replacement = original;
                } else {
                    replacement = DiacriticMatcher.matchCase(original, replacement);
                }
            }
            // The buffer is created only on the first replacement, so input with no matches
            // allocates nothing.
            if (out == null) {
                out = new StringBuffer(length + 16);
            }
            out.append(input.substring(outputStart, pos)).append(replacement);
            outputStart = matchedEnd;
            pos = matchedEnd;
        }
        if (out == null) {
            return input;
        }
        out.append(input.substring(outputStart));
        return out.toString();
    }
}
