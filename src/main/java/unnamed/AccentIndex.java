/*
 * Rewrites text by swapping whole words for replacements from a word table, using its own case
 * mapping for Latin, Latin Extended and Latin Extended Additional letters. replaceWords loads the
 * table lazily on first use through loadData, which feeds buildIndex. buildIndex can also be
 * called directly with caller-supplied lists, and it then clears the result cache. Keys given with
 * a leading "=" match case-sensitively and all other keys match case-insensitively. addDiacritics
 * memoizes replaceWords results in a shared Hashtable.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AccentIndex {
/**
 * When true, addDiacritics hands text back untouched.
 */
public static boolean enabled;
/**
 * Set before loading, so a failed or empty load is not retried on later calls.
 */
private static boolean initialized;
/**
 * Stripped keys sorted longest first; exactFlags runs parallel to it and is true for keys given
 * with a leading "=".
 */
private static String[] sourceWords;
private static boolean[] exactFlags;
/**
 * Maps a lowercased first char to an ascending int[] of sourceWords indices, so each bucket is
 * also ordered longest first.
 */
private static Hashtable indexByFirstChar;
/**
 * exactMap is keyed by the stripped key as written and foldedMap by its lowercase form; the same
 * word can sit in both.
 */
private static Hashtable exactMap, foldedMap;
private static final Hashtable cache=new Hashtable();
public static String addDiacritics(String text) {
    if (enabled||text==null||text.length()==0) return text;
    Object cached=cache.get(text);
    if (cached!=null) return (String) cached;
    String result=replaceWords(text);
    // Clearing before the put caps the cache at 600 entries.
    if (cache.size()>=600) cache.clear();
    cache.put(text, result);
    return result;
}
/**
 * Lowercases by code ranges. ASCII and Latin-1 capitals add 32, skipping 215. In the paired
 * extended blocks the capital maps to its neighbour, and 416 and 431 pair with 417 and 432. For
 * example 256 becomes 257, while 313 becomes 314 because that block pairs odd capitals with even
 * small letters.
 */
public static char toLowerChar(char c) {
    if (c<128) return c>= 'A'&&c<='Z' ? (char)(c+32) : c;
    if (c>=192&&c<=222&&c!=215) return (char)(c+32);
    if ((c>=256&&c<=311)||(c>=330&&c<=375)) return (c&1)==0 ? (char)(c+1) : c;
    if (c>=313&&c<=328) return (c&1)==1 ? (char)(c+1) : c;
    if (c==416||c==431) return (char)(c+1);
    if ((c>=7840&&c<=7929)||(c>=7680&&c<=7829)) return (c&1)==0 ? (char)(c+1) : c;
    return c;
}
/**
 * Inverse of toLowerChar over the same ranges, so 257 steps back to 256 and 314 to 313.
 */
public static char toUpperChar(char c) {
    if (c<128) return c>= 'a'&&c<='z' ? (char)(c-32) : c;
    if (c>=224&&c<=254&&c!=247) return (char)(c-32);
    if ((c>=257&&c<=311)||(c>=331&&c<=375)) return (c&1)==1 ? (char)(c-1) : c;
    if (c>=314&&c<=328) return (c&1)==0 ? (char)(c-1) : c;
    if (c==417||c==432) return (char)(c-1);
    if ((c>=7841&&c<=7929)||(c>=7681&&c<=7829)) return (c&1)==1 ? (char)(c-1) : c;
    return c;
}
public static boolean isLetter(char c) {
    if (c<128) return (c>= 'a'&&c<='z')||(c>='A'&&c<='Z');
    return c==170||c==181||c==186||
    (c>=192&&c<=591&&c!=215&&c!=247)||
    (c>=880&&c<=1023)||(c>=1024&&c<=1279)||(c>=7680&&c<=7935);
}
/**
 * Digits, underscore and combining marks 0x300 to 0x36f also count, so a match followed by one of
 * them is not taken as ending a word.
 */
private static boolean isWordChar(char c) {
    return isLetter(c)||(c>='0'&&c<='9')||c=='_'||(c>=0x300&&c<=0x36f);
}
public static boolean isUpperCase(char c) {
    return toLowerChar(c)!=c;
}
public static boolean isLowerCase(char c) {
    return toUpperChar(c)!=c;
}
public static String toLowerString(String s) {
    StringBuffer sb=new StringBuffer(s.length());
    for (int i=0; i<s.length(); i++) sb.append(toLowerChar(s.charAt(i)));
    return sb.toString();
}
public static String toUpperString(String s) {
    StringBuffer sb=new StringBuffer(s.length());
    for (int i=0; i<s.length(); i++) sb.append(toUpperChar(s.charAt(i)));
    return sb.toString();
}
/**
 * Reads an unsigned short count, then that many UTF key and replacement pairs. Any read error is
 * swallowed, and the pairs read so far are still indexed.
 */
private static void loadData() {
    initialized=true;
    Vector src=new Vector(), rep=new Vector();
    try {
        byte[] raw=SpriteCache.readResource("/pk/chu.bin");
        if (raw!=null) {
            DataInputStream in=new DataInputStream(new ByteArrayInputStream(raw));
            int cnt=in.readUnsignedShort();
            for (int i=0; i<cnt; i++) {
                String key=in.readUTF();
                rep.addElement(in.readUTF());
                src.addElement(key);
            }
        }
    } catch (Throwable e) {}
    buildIndex(src, rep);
}
/**
 * Both vectors hold Strings at matching indices. The insertion sort keeps equal lengths in input
 * order, so for a duplicate key the earliest entry wins. Empty keys are dropped.
 */
public static void buildIndex(Vector src, Vector rep) {
    initialized=true;
    int n=src.size();
    int[] order=new int[n];
    for (int i=0; i<n; i++) order[i]=i;
    // sort by key length, longest first, so longer matches win
    for (int i=1; i<n; i++) {
        int idx=order[i];
        int len=stripEqualsPrefix((String) src.elementAt(idx)).length();
        int j=i-1;
        while (j>=0&&stripEqualsPrefix((String) src.elementAt(order[j])).length()<len) {
            order[j+1]=order[j];
            j--;
        }
        order[j+1]=idx;
    }
    exactMap=new Hashtable();
    foldedMap=new Hashtable();
    Vector wl=new Vector(), fl=new Vector();
    for (int i=0; i<n; i++) {
        String raw=(String) src.elementAt(order[i]);
        String r=(String) rep.elementAt(order[i]);
        String key=stripEqualsPrefix(raw);
        if (key.length()==0) continue;
        if (raw.startsWith("=")) {
            if (exactMap.containsKey(key)) continue;
            exactMap.put(key, r);
            fl.addElement(Boolean.TRUE);
        } else {
            String lower=toLowerString(key);
            if (foldedMap.containsKey(lower)) continue;
            foldedMap.put(lower, r);
            fl.addElement(Boolean.FALSE);
        }
        wl.addElement(key);
    }
    sourceWords=new String[wl.size()];
    exactFlags=new boolean[sourceWords.length];
    Hashtable tmp=new Hashtable();
    for (int i=0; i<sourceWords.length; i++) {
        sourceWords[i]=(String) wl.elementAt(i);
        exactFlags[i]=((Boolean) fl.elementAt(i)).booleanValue();
        Character fc=new Character(toLowerChar(sourceWords[i].charAt(0)));
        Vector v2=(Vector) tmp.get(fc);
        if (v2==null) {
            v2=new Vector();
            tmp.put(fc, v2);
        }
        v2.addElement(new Integer(i));
    }
    indexByFirstChar=new Hashtable();
    Enumeration en=tmp.keys();
    while (en.hasMoreElements()) {
        Object k=en.nextElement();
        Vector v2=(Vector) tmp.get(k);
        int[] arr=new int[v2.size()];
        for (int i=0; i<arr.length; i++) arr[i]=((Integer) v2.elementAt(i)).intValue();
        indexByFirstChar.put(k, arr);
    }
    cache.clear();
}
private static String stripEqualsPrefix(String s) {
    return s.startsWith("=") ? s.substring(1) : s;
}
/**
 * Compares char by char. With exact false, two chars also match when toLowerChar maps them to the
 * same char, so "Ab" matches the key "aB".
 */
private static boolean matchAt(String text, int offset, String word, boolean exact) {
    int wl=word.length();
    if (offset+wl>text.length()) return false;
    for (int i=0; i<wl; i++) {
        char c1=text.charAt(offset+i);
        char c2=word.charAt(i);
        if (c1!=c2&&(exact||toLowerChar(c1)!=toLowerChar(c2))) return false;
    }
    return true;
}
/**
 * Copies the casing of the matched text onto the replacement. An all-capital source longer than
 * one char uppercases the whole target. Two or more space-separated words that each start with a
 * capital give each target word a capital. Otherwise only a leading capital carries over. For
 * example, "Ab Cd" with target "xy zw" gives "Xy Zw", and "AB" with "xy" gives "XY".
 */
private static String matchCase(String source, String target) {
    if (target.length()==0) return target;
    int wc=1;
    for (int i=0; i<source.length(); i++) if (source.charAt(i)== ' ') wc++;
    boolean everyWordCapital=wc>=2;
    if (everyWordCapital) {
        int start=0;
        for (int i=0; i<=source.length(); i++) {
            if (i==source.length()||source.charAt(i)== ' ') {
                if (i==start||!isUpperCase(source.charAt(start))) everyWordCapital=false;
                start=i+1;
            }
        }
    }
    boolean hasAlpha=false, allUnused=true;
    for (int i=0; i<source.length(); i++) {
        char c=source.charAt(i);
        if (isLetter(c)) {
            hasAlpha=true;
            if (!isUpperCase(c)) allUnused=false;
        }
    }
    if (hasAlpha&&allUnused&&source.length()>1) return toUpperString(target);
    if (everyWordCapital) {
        StringBuffer sb=new StringBuffer(target.length());
        boolean startWord=true;
        for (int i=0; i<target.length(); i++) {
            char c=target.charAt(i);
            sb.append(startWord ? toUpperChar(c) : c);
            startWord=c== ' ';
        }
        return sb.toString();
    }
    if (isUpperCase(source.charAt(0))&&isLowerCase(target.charAt(0))) {
        return new StringBuffer().append(toUpperChar(target.charAt(0))).append(target.substring(1)).toString();
    }
    return target;
}
/**
 * Tries a match only where the previous char is not a letter or underscore. It takes the first,
 * and therefore longest, bucket word that ends at the end of the string or before a non-word char.
 * Matched spans are skipped, so replacements are never rescanned, and text with no match comes
 * back as the same String.
 */
public static String replaceWords(String s) {
    if (s==null||s.length()==0) return s;
    if (!initialized) loadData();
    if (sourceWords==null||sourceWords.length==0) return s;
    StringBuffer sb=null;
    int len=s.length();
    int last=0, i=0;
    while (i<len) {
        if (i>0) {
            char c=s.charAt(i-1);
            if (isLetter(c)||c== '_') {
                i++;
                continue;
            }
        }
        int mEnd=-1;
        int[] bucket=(int[]) indexByFirstChar.get(new Character(toLowerChar(s.charAt(i))));
        if (bucket!=null) {
            for (int i2=0; i2<bucket.length; i2++) {
                int wi=bucket[i2];
                String w=sourceWords[wi];
                if (matchAt(s, i, w, exactFlags[wi])) {
                    int end=i+w.length();
                    if (end>=len||!isWordChar(s.charAt(end))) {
                        mEnd=end;
                        break;
                    }
                }
            }
        }
        if (mEnd<0) {
            i++;
            continue;
        }
        String word=s.substring(i, mEnd);
        // A hit in exactMap on the text as written wins. Otherwise the folded entry is recased
        // with matchCase, and if neither map has the word the matched text is kept.
        String r=(String) exactMap.get(word);
        if (r==null) {
            String r2=(String) foldedMap.get(toLowerString(word));
            r=r2==null ? word : matchCase(word, r2);
        }
        if (sb==null) sb=new StringBuffer(len+16);
        sb.append(s.substring(last, i)).append(r);
        i=mEnd;
        last=mEnd;
    }
    if (sb==null) return s;
    sb.append(s.substring(last));
    return sb.toString();
}
}
