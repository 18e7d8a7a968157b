/*
 * Parses an ad-response XML document from a StringReader with one XmlPullParser and keeps what it
 * finds in fields that getters expose. The XmlParser constructor checks the root element and looks
 * at its first child. If that child is the error element it throws VastException, and if it is
 * neither that nor the ad element it throws InvalidVastXML; otherwise it walks the ad's children,
 * handing nested elements to the inner CompanionAdParser and Creative classes, which pass icons to
 * IconParser and parameter text to AdParamsParser. All of them move the same parser forward, so
 * each caller must leave it on the tag the next constructor expects, and each constructor returns
 * with it on an end tag for the caller's loop. Tag names, attribute names, map keys and log texts
 * are rebuilt at run time by each class's decodeString from that class's byte table.
 */
package com.ads.overlay;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class XmlParser {

    /**
     * Thrown by the XmlParser constructor when the root's first child is the error element; the
     * element's text becomes the message and one of its attributes becomes the int code.
     */
    public static class VastException extends IOException {
        /**
         * Left at the int default 0 when the constructor cannot parse the code text.
         */
        private int code;

        /**
         * The code arrives as text, so a failed parse is absorbed here. For example "303" gives
         * 303, while "abc" or null makes Integer.parseInt throw NumberFormatException, which is
         * caught, and the code stays 0.
         */
        public VastException(String message, String code) {
            super(message);
            try {
                this.code = Integer.parseInt(code);
            } catch (NumberFormatException e) {
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Thrown by the XmlParser constructor when the root's first child is neither the error element
     * nor the ad element; the message is a string rebuilt by decodeString.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String message) {
            super(message);
        }
    }

    /**
     * Static nested class, so it needs no XmlParser instance. Creative builds one from a
     * parameters element's text and then reads it only through the getters, since the fields are
     * set once in the constructor.
     */
    public static class AdParamsParser {

        /**
         * Each field below is assigned exactly once, by the constructor, from one JSON key or from
         * that key's fallback value.
         */
        private int refreshTime;
        private int closeRefreshTime;
        private int clickRefreshTime;
        private int doubleClick;
        private int contentBar;
        /**
         * The constructor overwrites these initial values in every case, using the same 180, 50
         * and 0 as fallbacks when the key is missing or holds JSON null.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int enableIframe = 0;
        private int tagTypeContentbar;
        private int tagTypeEndcard;
        private boolean sdkRedirect;
        private boolean addClose;
        /**
         * delay keeps the JSON number as read, while closeDelay keeps it multiplied by 1000, so
         * the two do not share a scale.
         */
        private long delay;
        private long closeDelay;
        private String adType;
        private String adParams;
        private String cicon;
        private String videoPlayerBg;
        private String trackUrl;

        /**
         * Parses the text as a JSON object and copies each key into its field, putting a fixed
         * fallback in place of a missing key or JSON null. Malformed text, or a present value that
         * org.json cannot convert to the requested type, throws JSONException, which Creative does
         * not catch.
         */
        public AdParamsParser(String adParams, boolean base64) throws JSONException {
            // When base64 is true, five chained replaceAll passes rewrite the text before JSON
            // parsing. Each pass takes a regular expression and a replacement built by
            // decodeString, and each pass sees the output of the one before, so their order
            // matters.
            if (base64) {
                adParams = adParams.replaceAll(decodeString(63, encodedTable[6], -encodedTable[3]), decodeString(-encodedTable[101], encodedTable[43], -encodedTable[3])).replaceAll(decodeString(77, encodedTable[10], -encodedTable[3]),
                    decodeString(-encodedTable[101], encodedTable[43], encodedTable[43] | 0x40)).replaceAll(decodeString(seed + 1, encodedTable[10], -encodedTable[3]),
                    decodeString(-encodedTable[101], encodedTable[43], seed & 0x1df)).replaceAll(decodeString(142, -encodedTable[166], -encodedTable[3]),
                    decodeString(seed & 0xb8, encodedTable[43], seed >>> 1)).replaceAll(decodeString(-encodedTable[100], -encodedTable[166], -encodedTable[3]),
                    decodeString(seed & 0xb8, encodedTable[43], encodedTable[20]));
            }

            // Throws JSONException unless the whole string is a single JSON object.
            JSONObject jObject = new JSONObject(adParams);
            // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
            // both cases take the fallback on the left of each conditional.
            this.adType = jObject.isNull(decodeString(145, encodedTable[10], -encodedTable[9])) ? null : jObject.getString(decodeString(145, encodedTable[10], -encodedTable[9]));
            // Missing or null refresh keys fall back to 45. This key and the next two are read
            // with getInt, which also accepts a numeric string.
            this.refreshTime = jObject.isNull(decodeString(encodedTable[121] + 1, encodedTable[75], encodedTable[21])) ? 45 : jObject.getInt(decodeString(encodedTable[121] + 1, encodedTable[75], encodedTable[21]));
            this.closeRefreshTime = jObject.isNull(decodeString(150, encodedTable[165], -encodedTable[135])) ? 45 : jObject.getInt(decodeString(150, encodedTable[165], -encodedTable[135]));
            this.clickRefreshTime = jObject.isNull(decodeString(122, -encodedTable[166], -encodedTable[135])) ? 45 : jObject.getInt(decodeString(122, -encodedTable[166], -encodedTable[135]));
            // A missing key gives true, while a present value must be a boolean or the strings
            // "true"/"false", or getBoolean throws.
            this.sdkRedirect = jObject.isNull(decodeString(encodedTable[14], encodedTable[4], encodedTable[165])) ? true : jObject.getBoolean(decodeString(encodedTable[14], encodedTable[4], encodedTable[165]));
            // Read with getLong and kept unscaled; a missing key gives 500.
            this.delay = jObject.isNull(decodeString(-encodedTable[141], encodedTable[165], -encodedTable[135])) ? 500 : jObject.getLong(decodeString(-encodedTable[141], encodedTable[165], -encodedTable[135]));
            this.doubleClick = jObject.isNull(decodeString(89, -encodedTable[166], -encodedTable[135])) ? 0 : jObject.getInt(decodeString(89, -encodedTable[166], -encodedTable[135]));
            // A missing key gives 1000 directly, while a present value is scaled: 3 becomes 3000,
            // and 0 becomes 0. The product is computed as a long because of 1000L, so a large int
            // value cannot overflow here.
            this.closeDelay = jObject.isNull(decodeString(encodedTable[112], encodedTable[165], -encodedTable[135])) ? 1000 : jObject.getInt(decodeString(encodedTable[112], encodedTable[165], -encodedTable[135])) * 1000L;
            // addClose, like sdkRedirect, defaults to true rather than false.
            this.addClose = jObject.isNull(decodeString(encodedTable[145], encodedTable[17], -encodedTable[9])) ? true : jObject.getBoolean(decodeString(encodedTable[145], encodedTable[17], -encodedTable[9]));
            this.contentBar = jObject.isNull(decodeString(-encodedTable[135], encodedTable[82], -encodedTable[135])) ? 0 : jObject.getInt(decodeString(-encodedTable[135], encodedTable[82], -encodedTable[135]));
            // This string is stored as-is; nothing in this class parses it further.
            this.adParams = jObject.isNull(decodeString(82, encodedTable[17], -encodedTable[9])) ? null : jObject.getString(decodeString(82, encodedTable[17], -encodedTable[9]));
            this.cicon = jObject.isNull(decodeString(152, encodedTable[6], -encodedTable[135])) ? null : jObject.getString(decodeString(152, encodedTable[6], -encodedTable[135]));
            this.videoPlayerBg = jObject.isNull(decodeString(136, -encodedTable[33], encodedTable[14])) ? null : jObject.getString(decodeString(136, -encodedTable[33], encodedTable[14]));
            this.tagTypeContentbar = jObject.isNull(decodeString(103, encodedTable[4], encodedTable[165])) ? 0 : jObject.getInt(decodeString(103, encodedTable[4], encodedTable[165]));
            this.tagTypeEndcard = jObject.isNull(decodeString(seed | 9, encodedTable[21], encodedTable[165])) ? 0 : jObject.getInt(decodeString(seed | 9, encodedTable[21], encodedTable[165]));
            // Only this assignment sets playerHeight, and it falls back to 180, matching the field
            // initializer.
            this.playerHeight = jObject.isNull(decodeString(-encodedTable[101], encodedTable[21], encodedTable[82])) ? 180 : jObject.getInt(decodeString(-encodedTable[101], encodedTable[21], encodedTable[82]));
            this.contentBarHeight = jObject.isNull(decodeString(seed & 0xb8, encodedTable[14], -encodedTable[135])) ? 50 : jObject.getInt(decodeString(seed & 0xb8, encodedTable[14], -encodedTable[135]));
            this.enableIframe = jObject.isNull(decodeString(92, encodedTable[21], -encodedTable[19])) ? 0 : jObject.getInt(decodeString(92, encodedTable[21], -encodedTable[19]));
            // trackUrl stays null when the key is absent, so callers must check for null before
            // using it.
            this.trackUrl = jObject.isNull(decodeString(156, encodedTable[150], -encodedTable[8])) ? null : jObject.getString(decodeString(156, encodedTable[150], -encodedTable[8]));
        }

        public String getAdtype() {
            return this.adType;
        }

        public String getAdparams() {
            return this.adParams;
        }

        public boolean isSdkRedirect() {
            return this.sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return this.videoPlayerBg;
        }

        public String getCicon() {
            return this.cicon;
        }

        public long getDelay() {
            return this.delay;
        }

        public int getRefreshTime() {
            return this.refreshTime;
        }

        public int getCloseRefreshTime() {
            return this.closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return this.clickRefreshTime;
        }

        public int getDoubleClick() {
            return this.doubleClick;
        }

        /**
         * Already in the ×1000 form computed by the constructor, unlike getDelay.
         */
        public long getCloseDelay() {
            return this.closeDelay;
        }

        public boolean isAddClose() {
            return this.addClose;
        }

        public int getContentBar() {
            return this.contentBar;
        }

        public int getTagTypeContentbar() {
            return tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return playerHeight;
        }

        public int getContentBarHeight() {
            return contentBarHeight;
        }

        public int getEnableIframe() {
            return enableIframe;
        }

        public String getTrackUrl() {
            return this.trackUrl;
        }

        /**
         * Read only by this class's decodeString. Each rebuilt string starts from a value derived
         * from the call's arguments, and its later bytes come from consecutive entries here, so
         * changing one entry changes every string whose run crosses it.
         */
        private static final byte[] encodedTable = new byte[]{95, 20, -123, -80, 1, -29, 11, -24, -2, -21, 10, -22, -10,
            -4, 0, -22, -11, 8, 0, -17, 56, 4, -66, 3, -10, -3, -24, 0, -3, -59, 22, 8, -6, -9, -42, 32, -6, -5, -23,
            -8, -9, -13, -20, 15, -29, 4, -51, 20, -5, -11, -8, 3, 3, -10, -3, -24, 0, -3, -59, 22, 8, -51, 20, -5,
            -11, -8, 3, 50, 3, -6, -62, -22, -8, 3, -22, 5, -20, 3, -20, -5, -17, 50, 6, -10, -5, -65, -6, 3, -24, 8,
            -26, 3, -3, 0, -17, -10, 0, -22, -8, 1, -16, -37, 20, 3, -26, 3, -17, 1, -8, -28, -3, -45, 35, -10, -3,
            -24, 0, -3, -27, -10, 8, 66, -5, -15, -4, -66, 0, -10, 0, 1, -8, -28, -3, -43, 32, -19, -10, -11, 8, -23,
            -22, -14, -8, 1, -54, 28, 61, -1, -66, -6, 7, -4, -18, -20, 6, -7, -3, -15, 3, -10, -11, -26, -7, -1, -21,
            13, -12, -15};

        /**
         * Mixed by bit operations into several decodeString arguments in the constructor; nothing
         * in this class assigns it, so those arguments stay the same on each call.
         */
        private static int seed = 116;

        // Rebuilds an obfuscated string by summing offsets taken from encodedTable
        private static String decodeString(int base, int offset, int key) {
            // The first output byte is 118 - key. Each later byte is the previous value plus
            // table[index] plus 9, with index starting at base + 4 and rising by one per byte.
            int value = 118 - key;
            int index = base + 4;
            // The output length is 16 - offset. For example, offset 13 yields a 3-byte string and
            // reads two table entries, at base + 4 and base + 5.
            int length = 16 - offset;
            byte[] table = encodedTable;
            byte[] out = new byte[length];
            int pos;
            if (table == null) {
                pos = 0;
                value = value + length + 9;
                index++;
            } else {
                pos = 0;
            }
            while (true) {
                // The int running value is narrowed to its low 8 bits on each store, so sums
                // outside the byte range wrap around.
                out[pos] = (byte) value;
                if (++pos == length) {
                    // The String(byte[], int) constructor with high byte 0 maps each byte to the
                    // char with the same low 8 bits. intern() then returns one shared instance for
                    // equal results, so repeated calls do not keep separate copies.
                    return new String(out, 0).intern();
                }
                value = table[index] + value + 9;
                index++;
            }
        }

    }

    private String title;
    private String description;
    private String eventName;
    private String eventUrl;
    /**
     * Replaced by a new map each time a matching element is read, so only the last such element's
     * attribute pair and text remain.
     */
    private HashMap<String, String> attributes;
    private String version;
    private String sourceText;
    /**
     * Null until the first extension element; then it grows by one map per element, in document
     * order.
     */
    private List<HashMap<String, String>> extensions;

    /**
     * Inner (non-static) class, so it can be built only through an XmlParser instance. The outer
     * constructor builds one for each accepted companion element, and it reads that element's
     * nested children from the shared parser.
     */
    public class CompanionAdParser {

        /**
         * Both sets are created on the first matching child only, so their getters return null
         * when no such child appeared.
         */
        private Set<String> companionClickTracking;
        private Set<String> trackingEvents;
        private String staticUrl;
        private String creativeType;
        private String iframeUrl;
        private String htmlUrl;
        private int width;
        private int height;
        private String altText;
        private String companionClickThrough;

        /**
         * The caller leaves the parser on the enclosing element's start tag. This constructor
         * steps to its first child, requires that child's name, then reads nested children until
         * the loop meets an end tag.
         */
        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            XmlParser.log(decodeString(encodedTable[361], encodedTable[69], -encodedTable[91]));
            // nextTag skips whitespace to the next start or end tag and throws
            // XmlPullParserException if other content comes first.
            parser.nextTag();
            // require throws unless the parser sits on a start tag with this name; the null
            // namespace matches any namespace.
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace, decodeString(seed & 0x7f, encodedTable[207], 285));
            // Each pass calls next() once and the loop stops on the first END_TAG it lands on.
            // Every branch that reads a child therefore leaves the parser on that child's end tag,
            // so the following next() moves past it and does not end the loop.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // The pull parser reports <x/> as a start tag followed by an end tag. nextTag
                    // moves onto that end tag so the loop's next() steps past it.
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(encodedTable[16] + 1, -encodedTable[213], 263) + tagName);
                        parser.nextTag();
                    } else if (tagName.equals(decodeString(seed & 0x7f, encodedTable[10], encodedTable[10] | 0x13b))) {
                        // A missing or non-numeric size attribute gives 0 through parseIntSafe;
                        // both values are read while the parser is still on this start tag.
                        this.width = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(-encodedTable[54], encodedTable[35], encodedTable[35] | 0xed)));
                        this.height = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(60, encodedTable[13], 110)));
                        XmlParser.log(decodeString(encodedTable[75], encodedTable[113], encodedTable[113] | 0xcd) + this.width + decodeString(encodedTable[35], encodedTable[18], 241) + this.height);
                        // This inner loop reads the children of the sized element in the same way
                        // as the outer one, stopping at the first END_TAG it meets.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String childName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    XmlParser.log(decodeString(encodedTable[16] + 1, -encodedTable[213], 263) + childName);
                                    parser.nextTag();
                                } else if (childName.equals(decodeString(28, encodedTable[207], seed))) {
                                    // readText returns the element's text and leaves the parser on
                                    // its end tag; a second child with the same name replaces the
                                    // earlier value.
                                    this.htmlUrl = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(28, encodedTable[18], encodedTable[26]) + this.htmlUrl);
                                } else if (childName.equals(decodeString(encodedTable[110] - 1, encodedTable[9], 213))) {
                                    this.iframeUrl = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(encodedTable[110] - 1, encodedTable[207], 93) + this.iframeUrl);
                                } else if (childName.equals(decodeString(-encodedTable[206], encodedTable[9], 358))) {
                                    // attributes are only readable while the parser still sits on the start tag
                                    this.creativeType = parser.getAttributeValue(XmlParser.namespace, decodeString(-encodedTable[21], encodedTable[207], 226));
                                    this.staticUrl = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(-encodedTable[21], encodedTable[9], 194) + this.creativeType + decodeString(encodedTable[35], encodedTable[9], encodedTable[35]) + this.staticUrl);
                                } else if (childName.equals(decodeString(encodedTable[90], encodedTable[113], -encodedTable[3]))) {
                                    // As with the other single-valued children, only the last
                                    // occurrence of this element is kept.
                                    this.altText = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(encodedTable[90], encodedTable[10], 137) + this.altText);
                                } else if (childName.equals(decodeString(seed & 0x7f, -encodedTable[160], encodedTable[20] - 1))) {
                                    this.companionClickThrough = XmlParser.readText(parser);
                                    XmlParser.log(decodeString(seed & 0x7f, -encodedTable[213], -encodedTable[213] | 0x61) + this.companionClickThrough);
                                } else if (childName.equals(decodeString(seed & 0x7f, encodedTable[7], 162))) {
                                    // Each occurrence adds its text to a HashSet, so a URL that
                                    // repeats is stored once and no document order is kept.
                                    String companionTracking = XmlParser.readText(parser);
                                    if (this.companionClickTracking == null) {
                                        this.companionClickTracking = new HashSet<>();
                                    }
                                    this.companionClickTracking.add(companionTracking);
                                    XmlParser.log(decodeString(seed & 0x7f, -encodedTable[27], 296) + companionTracking);
                                } else if (childName.equals(decodeString(encodedTable[85] - 1, encodedTable[9], 250))) {
                                    String eventName;
                                    String trackingUrl;
                                    String innerName;
                                    XmlParser.log(decodeString(encodedTable[110] - 1, encodedTable[110] - 1 - 2, 327));
                                    // Walks the tracking children of this container. Only
                                    // non-empty children with the matching name are read, and the
                                    // container's own end tag ends this loop.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            innerName = parser.getName();
                                            if (parser.isEmptyElementTag()) {
                                                XmlParser.log(decodeString(encodedTable[16] + 1, encodedTable[16] + 1 + 3, encodedTable[85]) + innerName);
                                                parser.nextTag();
                                            } else {
                                                if (innerName.equals(decodeString(encodedTable[85] - 1, encodedTable[39], encodedTable[39] | 0xb4))) {
                                                    if (this.trackingEvents == null) {
                                                        this.trackingEvents = new HashSet<>();
                                                    }
                                                    // The event attribute is read before readText moves
                                                    // the parser off the start tag, but it is used only
                                                    // in the log line below.
                                                    eventName = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[147] + 1, encodedTable[35], encodedTable[35] | 0xbe));
                                                    trackingUrl = XmlParser.readText(parser);
                                                    XmlParser.log(decodeString(seed & 0x7f, encodedTable[90], 371) + eventName + decodeString(encodedTable[35], encodedTable[113], seed & 0x3f9) + trackingUrl);
                                                    // Only the URL text is stored, so URLs of different
                                                    // events share one set, and a URL listed under two
                                                    // events appears once.
                                                    this.trackingEvents.add(trackingUrl);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        public String getStaticUrl() {
            return this.staticUrl;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getHtmlUrl() {
            return this.htmlUrl;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getAltText() {
            return this.altText;
        }

        public String getCompanionClickThrough() {
            return this.companionClickThrough;
        }

        public Set<String> getTrackingEvents() {
            // Returns the set itself, not a copy, so a caller's changes show up in this object.
            return this.trackingEvents;
        }

        public Set<String> getCompanionClickTracking() {
            return this.companionClickTracking;
        }

        public String getIframeUrl() {
            return this.iframeUrl;
        }

        /**
         * Read only by this class's decodeString, by the same rule as the other tables: a start
         * index and length come from the arguments, and consecutive entries supply the deltas.
         */
        private static final byte[] encodedTable = new byte[]{80, -66, 49, -104, 10, -53, -35, 17, -21, 9, 4, 65, -87,
            1, 4, 48, 24, -46, 5, -1, 74, -55, -31, 4, 48, 24, 13, -19, -3, 8, -7, 5, 69, -69, -14, 0, -5, 13, -15, 3,
            -8, -1, 76, -67, -5, -42, -5, -6, -7, 87, -86, 17, -8, 69, -75, -7, 76, -37, -46, 0, -5, 13, -15, 3, -8,
            -1, 76, -86, 0, 15, -4, -10, 0, -7, 5, 43, 24, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21,
            -22, -12, 1, -8, 12, -3, -31, -14, 15, -14, 6, 67, -87, 1, 4, 48, 24, -45, -10, 30, -19, -21, 2, 1, -6, 0,
            -3, -14, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8, 12, -3, 44, 24, -45,
            -10, 30, -19, -21, 2, 56, 24, 10, -87, 1, 4, 48, 24, -14, 5, -1, -8, -21, -16, 2, -8, 1, 13, -4, -46, 0,
            -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, -32, 15, -4, -10, 0, -7, 5,
            -19, 15, -11, -8, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, 41, 24, -20, 3, -18, 10, 44, 24, 1, -46, 15,
            -14, 6, 17, -21, -16, 2, -8, 1, 13, -4, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, 12, 3, -18, 10, 10,
            -74, 1, -6, 0, -3, -14, 56, 24, -32, 15, -4, -10, 0, -7, 5, 32, -51, 15, -11, -8, -1, -42, -5, -6, -7, 87,
            -86, 17, -8, 69, -75, -7, 76, -69, -17, 11, 2, -21, 9, -15, 15, 41, 24, -46, 0, -5, 13, -15, 3, -8, -1,
            43, -37, -17, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, 43, 24,
            -46, 0, -5, 13, -15, 3, -8, -1, -39, -7, 8, 3, -3, 67, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15,
            -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 68, -35, 17, -21, 9, 4, 15, -21, -16, 2, -8, 1, 13, -4, -46,
            0, -5, 13, -15, 3, -8, -1, 76, -54, -32, 15, -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 56, 24};

        /**
         * Mixed into many decodeString arguments with & 0x7f and similar masks in the constructor;
         * nothing in this class assigns it.
         */
        private static int seed = 151;

        // Rebuilds an obfuscated string by subtracting offsets taken from encodedTable
        private static String decodeString(int base, int offset, int key) {
            // Here the first byte is base + 44, the length is offset + 5, and deltas are read from
            // index key + 4 upward.
            int value = base + 44;
            int index = key + 4;
            byte[] table = encodedTable;
            // For example, offset 0 yields a 5-byte string and reads four table entries.
            int length = offset + 5;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos;
            if (table == null) {
                pos = 0;
                value = -last + index - 2;
                index++;
            } else {
                pos = 0;
            }
            while (true) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                pos++;
                // Each later byte is the previous value minus table[index] minus 2.
                value = -table[index] + value - 2;
                index++;
            }
        }

    }

    /**
     * Inner class built by the outer constructor for the creative element it accepts. It reads the
     * skip attribute and then that element's children: durations, tracking events, parameters,
     * click data and media files.
     */
    public class Creative {
        private AdParamsParser adParams;
        private String videoClickThrough;
        private String duration;
        private IconParser iconParser;
        /**
         * Lists of two-entry maps, created on first use; each map holds one click element's
         * attribute value and text.
         */
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        /**
         * Maps each tracking event attribute value to the set of URLs given for it. HashMap
         * accepts a null key, so entries with no event attribute are grouped under null.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        /**
         * Keyed by each media file's delivery attribute, with the file's attributes and text in
         * the inner map.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;
        /**
         * True only when the skip attribute is present and non-empty; skipOffSet then holds that
         * attribute's raw text, unparsed.
         */
        private boolean adLinearSkipable;
        private String skipOffSet;

        /**
         * Unlike the other parsers, this one starts on its own element's start tag: the caller has
         * already moved there and checked the name, and require repeats that check.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable {
            XmlParser.log(decodeString(encodedTable[66], 526, encodedTable[27] + 1));
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace, decodeString(encodedTable[56], encodedTable[56] | 0x241, seed & 0x38));
            String valToSkip = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[19], -encodedTable[138], -encodedTable[138]));
            // A missing attribute (null) and an empty string both count as not skippable, and
            // skipOffSet then stays null.
            if (valToSkip != null && !valToSkip.isEmpty()) {
                this.adLinearSkipable = true;
                this.skipOffSet = valToSkip;
                XmlParser.log(decodeString(encodedTable[22], encodedTable[22] | 0x240, encodedTable[21] + 1) + this.adLinearSkipable + decodeString(encodedTable[36], 597, encodedTable[81]) + this.skipOffSet);
            } else {
                this.adLinearSkipable = false;
                XmlParser.log(decodeString(encodedTable[22], encodedTable[22] | 0x240, encodedTable[21] + 1) + this.adLinearSkipable);
            }
            // The same stop-at-first-END_TAG loop as in CompanionAdParser, so each branch must
            // finish on its child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    XmlParser.log(decodeString(encodedTable[36], -encodedTable[607], encodedTable[213]) + tagName);
                    // An empty child holds no text or children, so it is only stepped over.
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(encodedTable[21] + 1, 416, encodedTable[503] - 1) + tagName);
                        parser.nextTag();
                    } else {
                        if (tagName.equals(decodeString(encodedTable[52], 498, encodedTable[586]))) {
                            try {
                                // IconParser receives the parser on this container's start tag and
                                // advances to its first child by itself.
                                this.iconParser = new IconParser(parser);
                            } catch (Exception e) {
                                // A failure while reading an icon is logged and dropped,
                                // iconParser stays null, and parsing continues from wherever the
                                // icon parser stopped.
                                AppLogger.logWarning(decodeString(encodedTable[66], 282, encodedTable[27] + 1) + e.getMessage());
                            }
                            // Moves to the next tag after the icon parser's last end tag;
                            // XmlPullParser.nextTag throws if non-whitespace text comes first.
                            parser.nextTag();
                        } else {
                            if (tagName.equals(decodeString(encodedTable[24], encodedTable[24] | 0x1b9, encodedTable[46]))) {
                                // The duration text is kept as it appears in the document; nothing
                                // here converts it to a number.
                                this.duration = XmlParser.readText(parser);
                                XmlParser.log(decodeString(encodedTable[19], encodedTable[19] | 0x234, encodedTable[46]) + this.duration);
                            } else {
                                String eventName;
                                String value;
                                if (tagName.equals(decodeString(encodedTable[12], 390, encodedTable[145]))) {
                                    XmlParser.log(decodeString(encodedTable[21], encodedTable[21] | 0x63, 61));
                                    // Walks the tracking children of this container. Each matching
                                    // child contributes one URL under its event attribute value.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            tagName = parser.getName();
                                            if (parser.isEmptyElementTag()) {
                                                XmlParser.log(decodeString(encodedTable[21] + 1, 140, encodedTable[503] - 1) + tagName);
                                                parser.nextTag();
                                            } else {
                                                if (tagName.equals(decodeString(encodedTable[24], seed >>> 1, encodedTable[145]))) {
                                                    if (this.trackingEventMap == null) {
                                                        this.trackingEventMap = new HashMap<>();
                                                    }
                                                    eventName = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[52], 162, -encodedTable[518]));
                                                    value = XmlParser.readText(parser);
                                                    XmlParser.log(decodeString(encodedTable[54], seed | 8, encodedTable[145]) + eventName + decodeString(encodedTable[4], encodedTable[224], encodedTable[81]) + value);
                                                    // Groups URLs by event. For example, children (E,
                                                    // u1), (E, u2) and (E, u1) leave {E=[u1, u2]},
                                                    // because the HashSet drops the repeated u1.
                                                    if (this.trackingEventMap.containsKey(eventName)) {
                                                        this.trackingEventMap.get(eventName).add(value);
                                                    } else {
                                                        Set<String> eventUrls = new HashSet<>();
                                                        eventUrls.add(value);
                                                        this.trackingEventMap.put(eventName, eventUrls);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (tagName.equals(decodeString(encodedTable[22], encodedTable[213] - 1, encodedTable[213] - 2))) {
                                    // Boolean.parseBoolean is true only for "true" in any letter
                                    // case, so a missing attribute or any other text passes the
                                    // parameters to AdParamsParser unchanged.
                                    boolean base64 = Boolean.parseBoolean(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[19], encodedTable[119], encodedTable[211] - 1)));
                                    String adParamsText = XmlParser.readText(parser);
                                    // A JSONException from AdParamsParser is not caught here and
                                    // aborts the whole Creative constructor; a later parameters
                                    // element replaces this object.
                                    this.adParams = new AdParamsParser(adParamsText, base64);
                                    XmlParser.log(decodeString(encodedTable[12], 502, encodedTable[21] + 1) + adParamsText + decodeString(encodedTable[12], 403, encodedTable[81]) + base64);
                                } else if (tagName.equals(decodeString(encodedTable[142], 611, -encodedTable[305]))) {
                                    // Walks the click container. A single click-through text is
                                    // kept, and the two tracking kinds are collected into separate
                                    // lists.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            tagName = parser.getName();
                                            if (parser.isEmptyElementTag()) {
                                                XmlParser.log(decodeString(encodedTable[21] + 1, 416, encodedTable[503] - 1) + tagName);
                                                parser.nextTag();
                                            } else if (tagName.equals(decodeString(encodedTable[22], encodedTable[63], encodedTable[213]))) {
                                                this.videoClickThrough = XmlParser.readText(parser);
                                                XmlParser.log(decodeString(encodedTable[213], 466, -encodedTable[305]) + this.videoClickThrough);
                                            } else {
                                                if (tagName.equals(decodeString(encodedTable[63], 378, encodedTable[213]))) {
                                                    // Despite the local names, value holds the element's
                                                    // attribute and eventName its text. The map stores
                                                    // them under the attribute's name and the element's
                                                    // name, and the list keeps duplicates and document
                                                    // order.
                                                    HashMap<String, String> map = new HashMap<>();
                                                    value = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[81], encodedTable[81] | 0x21, encodedTable[81] | 0x21 | 0x1c));
                                                    eventName = XmlParser.readText(parser);
                                                    map.put(decodeString(encodedTable[81], encodedTable[81] | 0x21, encodedTable[81] | 0x21 | 0x1c), value);
                                                    map.put(decodeString(encodedTable[63], 378, encodedTable[213]), eventName);
                                                    if (this.videoClickTracking == null) {
                                                        this.videoClickTracking = new ArrayList<>();
                                                    }
                                                    this.videoClickTracking.add(map);
                                                    XmlParser.log(decodeString(encodedTable[213], 621, -encodedTable[305]) + value + decodeString(encodedTable[4], encodedTable[224], encodedTable[81]) + eventName);
                                                } else if (tagName.equals(decodeString(encodedTable[142], 368, encodedTable[213]))) {
                                                    // Same layout as the previous branch, but for the
                                                    // custom click element, stored in its own list.
                                                    HashMap<String, String> map = new HashMap<>();
                                                    value = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[81], encodedTable[81] | 0x21, encodedTable[81] | 0x21 | 0x1c));
                                                    eventName = XmlParser.readText(parser);
                                                    map.put(decodeString(encodedTable[81], encodedTable[81] | 0x21, encodedTable[81] | 0x21 | 0x1c), value);
                                                    map.put(decodeString(encodedTable[142], 368, encodedTable[213]), eventName);
                                                    if (this.videoCustomClickTracking == null) {
                                                        this.videoCustomClickTracking = new ArrayList<>();
                                                    }
                                                    this.videoCustomClickTracking.add(map);
                                                    XmlParser.log(decodeString(encodedTable[117], 174, -encodedTable[305]) + value + decodeString(encodedTable[4], encodedTable[224], encodedTable[81]) + eventName);
                                                }
                                            }
                                        }
                                    }

                                } else if (tagName.equals(decodeString(encodedTable[19], encodedTable[10], encodedTable[10] & 0xf7))) {
                                    // Walks the media container. Each matching child becomes one
                                    // map of its attributes plus its text.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            tagName = parser.getName();
                                            if (parser.isEmptyElementTag()) {
                                                XmlParser.log(decodeString(encodedTable[277], 546, encodedTable[503] - 1) + tagName);
                                                parser.nextTag();
                                            } else if (tagName.equals(decodeString(encodedTable[62], 166, seed & 0x3f))) {

                                                // All attributes are fetched before readText,
                                                // because readText moves the parser off this start
                                                // tag.
                                                HashMap<String, Object> media = new HashMap<>();
                                                value = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[81], encodedTable[81] | 0x21, encodedTable[81] | 0x21 | 0x1c));
                                                eventName = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[24], 565, seed >>> 2));
                                                String delivery = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[119], encodedTable[8], encodedTable[324]));
                                                // The three bitrate values and the width and height
                                                // use parseIntSafe, so a missing or non-numeric
                                                // attribute stores 0 rather than failing.
                                                int bitrate = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[4], 336, -encodedTable[214])));
                                                int minBitrate = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[52], 261, -encodedTable[196])));
                                                int maxBitrate = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[56], encodedTable[107], 60)));
                                                // The boolean attributes use Boolean.parseBoolean,
                                                // so a missing attribute stores false.
                                                boolean scalable = Boolean.parseBoolean(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[24], encodedTable[24] | 0x128, -encodedTable[138])));
                                                boolean maintainAspectRatio = Boolean.parseBoolean(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[29], 94, encodedTable[224])));
                                                String apiFramework = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[22], 265, encodedTable[282]));
                                                String type = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[52], 462, -encodedTable[2]));
                                                int width = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[19], 327, encodedTable[224])));
                                                int height = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[19], 309, encodedTable[224])));
                                                // The element text, which is stored under the
                                                // element's own name, is read last because reading
                                                // it leaves the start tag.
                                                String src = XmlParser.readText(parser);
                                                XmlParser.log(decodeString(encodedTable[19], 438, seed & 0x3f) + value + decodeString(encodedTable[22], 515, encodedTable[81]) + eventName + decodeString(encodedTable[24], -encodedTable[112], encodedTable[81]) + delivery + decodeString(encodedTable[142], -encodedTable[2], encodedTable[81]) + bitrate + decodeString(encodedTable[62], 454, encodedTable[81]) + minBitrate + decodeString(encodedTable[19], encodedTable[19] | 0x136, encodedTable[81]) + maxBitrate + decodeString(encodedTable[22], 342, encodedTable[81]) + scalable + decodeString(encodedTable[54], 353, encodedTable[81]) + maintainAspectRatio + decodeString(encodedTable[54], 218, encodedTable[81]) + apiFramework + decodeString(encodedTable[62], 490, encodedTable[81]) + type + decodeString(encodedTable[12], encodedTable[12] | 0xc1, encodedTable[81]) + width + decodeString(encodedTable[12], 248, encodedTable[81]) + height + decodeString(encodedTable[4], 276, encodedTable[81]) + src);
                                                media.put(decodeString(encodedTable[81], encodedTable[81] | 0x21, encodedTable[81] | 0x21 | 0x1c), value);
                                                media.put(decodeString(encodedTable[24], 565, seed >>> 2), eventName);
                                                media.put(decodeString(encodedTable[119], encodedTable[8], encodedTable[324]), delivery);
                                                media.put(decodeString(encodedTable[4], 336, -encodedTable[214]), bitrate);
                                                media.put(decodeString(encodedTable[52], 261, -encodedTable[196]), minBitrate);
                                                media.put(decodeString(encodedTable[56], encodedTable[107], 60), maxBitrate);
                                                media.put(decodeString(encodedTable[24], encodedTable[24] | 0x128, -encodedTable[138]), scalable);
                                                media.put(decodeString(encodedTable[29], 94, encodedTable[224]), maintainAspectRatio);
                                                media.put(decodeString(encodedTable[22], 265, encodedTable[282]), apiFramework);
                                                media.put(decodeString(encodedTable[52], 462, -encodedTable[2]), type);
                                                media.put(decodeString(encodedTable[19], 327, encodedTable[224]), width);
                                                media.put(decodeString(encodedTable[19], 309, encodedTable[224]), height);
                                                media.put(decodeString(encodedTable[62], 166, seed & 0x3f), src);
                                                // Created on the first media file, so getMediaFiles
                                                // returns null when there was none.
                                                if (this.mediaFiles == null) {
                                                    this.mediaFiles = new HashMap<>();
                                                }
                                                // Keyed by the delivery attribute. For example, two
                                                // files that both have delivery D leave only the
                                                // second, and files with no delivery attribute share
                                                // the null key.
                                                this.mediaFiles.put(delivery, media);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Read only by this class's decodeString; the start index and length come from the
         * arguments, and consecutive entries supply the deltas.
         */
        private static final byte[] encodedTable = new byte[]{84, -45, -55, 58, 5, -9, -11, -11, -1, -39, 41, -11, 12,
            -11, 1, -1, 41, -3, -6, 8, -23, 20, 10, -3, 6, -14, 1, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, -5,
            -12, 84, 5, -9, -11, -43, -26, 24, -1, 5, -8, -27, 35, 3, -7, 14, -3, 4, -2, 1, 12, -12, 66, 7, 11, -2,
            -17, 19, -15, -43, -26, -12, 85, -3, -6, -50, -26, -8, -2, 7, -1, -9, 0, 13, -14, 15, 47, -13, -4, 19, -11,
            13, -17, -69, 46, 19, 12, -8, -43, -26, -12, 8, 5, 6, -19, 8, 5, -45, 50, -3, -11, -2, 17, -34, 15, 19,
            -11, 6, 30, -17, 2, 8, -2, 5, -7, 5, 5, -10, -5, 1, -69, 84, -2, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17,
            9, 6, -70, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 84, -2, -17, 2, 8, -2, 5, -7, -45, -26, 17, -17,
            9, 6, 24, -1, 5, -8, -27, 35, 3, -7, 19, -5, 1, 10, -79, 35, 50, -2, 1, -5, -2, -77, 67, 9, -3, -6, 8, -75,
            84, -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, -12, 77, -12, 23, -54, 39, 11, -2, -17, 19, -15, -43,
            -26, -12, 65, 15, -7, -35, 44, -17, 12, -8, 10, 8, -5, -7, -49, -26, 30, -17, 2, 8, -2, 5, -7, -71, 69, 17,
            -17, 9, 6, -58, -26, -12, 77, -4, 5, -44, 39, 11, -2, -17, 19, -15, -43, -26, -14, -5, 16, -12, 15, -7,
            -35, 44, -17, 12, -8, 18, -8, 3, -7, -12, 53, -3, -9, -15, -26, 17, 17, 1, -10, 5, -7, -71, 73, -6, 12, -1,
            -78, 70, -5, 8, 3, -7, -1, -42, -26, -16, -2, 11, -11, 1, 10, -7, -4, 5, -44, 39, 11, -2, -17, 19, -15,
            -12, 72, -3, 4, -2, 1, 12, -58, -26, -12, 23, -54, 39, 11, -2, -17, 19, -15, 7, 11, -2, -17, 19, -15, -12,
            83, -16, -2, 11, -11, 1, 10, -7, -43, -26, -12, 65, 18, -3, -11, -2, 17, -84, 82, -17, 19, -11, 6, -53,
            -26, 50, -2, 1, -5, -2, -42, 41, -3, -6, 8, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, 30, -17, 2, 8,
            -2, 5, -7, -34, 49, -17, 9, 6, -1, -12, 88, -11, -1, -39, 41, -11, 12, -11, 1, -1, -42, -26, 40, 3, 4, 5,
            -89, 84, -19, 6, -71, 73, 5, -78, 67, 15, -13, -4, 19, -11, 13, -17, -43, -26, 24, -1, 5, -8, -65, 73, -5,
            -42, -26, 49, -3, -17, 19, -11, 6, -1, -12, 87, -14, -5, 16, -12, -46, -26, 12, -11, 1, -2, 19, -5, 1, 10,
            -79, 67, 9, -3, -6, 8, -75, 84, -12, 10, -3, 6, -14, 1, -72, 85, -3, -6, -50, -26, -12, 67, 12, -11, 1,
            -2, -41, -26, 26, 12, -1, 5, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, -57, -26, -12, 68, 1, 7, -3, 13,
            -17, 13, 7, -63, -26, 17, 17, 1, -10, 5, -7, -71, 35, 47, -13, -4, 19, -11, 13, -17, -69, 68, -3, 19, -19,
            40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 77, -8, -1, 5, -8, -39, -26, 1, 7, -3, 13, -17, 13, 7, 49,
            -3, -17, 19, -11, 6, -1, -52, -26, 29, 5, -9, -4, 17, 35, -17, 24, -2, 7, -15, 1, 10, -7, -43, -26, -12,
            51, 24, -2, 7, -80, 79, -9, 0, 13, -14, 15, -58, -26, 19, -5, 1, 10, -44, 41, -3, -6, 8, 8, 19, -5, 1, 10,
            -79, 67, 9, -3, -6, 8, -75, 84, -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26};

        /**
         * Mixed into a few decodeString arguments with masks and shifts in the constructor;
         * nothing in this class assigns it.
         */
        private static int seed = 225;

        // Rebuilds an obfuscated string by adding offsets taken from encodedTable
        private static String decodeString(int otherShift, int checkShift, int sratValue) {
            byte[] table = encodedTable;
            // Here otherShift sets the length (otherShift + 2), sratValue the first byte
            // (sratValue + 44), and checkShift the start index.
            int index = checkShift + 4;
            int length = otherShift + 2;
            int value = sratValue + 44;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos;
            if (table == null) {
                pos = 0;
                value = last + index;
            } else {
                pos = 0;
            }
            while (true) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                // index is increased before the read, so the first delta comes from checkShift +
                // 5, not checkShift + 4.
                index++;
                byte delta = table[index];
                pos++;
                // Each later byte is the previous value plus the next table entry, with no extra
                // constant, unlike the other decodeString methods.
                value += delta;
            }
        }

        public boolean isAdLinearSkipable() {
            return this.adLinearSkipable;
        }

        public String getSkipOffSet() {
            return this.skipOffSet;
        }

        /**
         * Returns adId of the enclosing XmlParser. The outer constructor sets it from the ad
         * element before building any Creative, so all Creatives of one parser return the same
         * value.
         */
        public String getId() {
            return adId;
        }

        public IconParser getIconParser() {
            return this.iconParser;
        }

        public String getDuration() {
            return duration;
        }

        public HashMap<String, Set<String>> getTrackingEventMap() {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return this.adParams;
        }

        public String getVideoClickThrough() {
            return this.videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return this.videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return this.videoCustomClickTracking;
        }

        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            // Returns the live map, or null when no media file was read.
            return this.mediaFiles;
        }

    }

    /**
     * Inner class that Creative builds for an icon container. It reads the icon element's
     * attributes and its children: resource URLs, click-through, click tracking and view tracking.
     */
    public class IconParser {
        private int width;
        private int height;
        private String creativeType;
        private String staticUrl;
        private String htmlUrl;
        private String program;
        private String iconClickThrough;
        private Set<String> iconClickTracking;
        private Set<String> iconViewTracking;
        private String iframeUrl;
        private String duration;
        private String offset;
        private String xPosition;
        private String yPosition;
        private String apiFramework;

        /**
         * Like CompanionAdParser, it starts on the container's start tag, requires the first child
         * to be the icon element, and ends when its loop meets an end tag.
         */
        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            XmlParser.log(decodeString(228, encodedTable[12], encodedTable[4]));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace, decodeString(325, encodedTable[268], encodedTable[268] | 0x30));
            // A missing or non-numeric width or height reads as 0, as a media file's do.
            this.width = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(213, encodedTable[11], encodedTable[39])));
            this.height = parseIntSafe(parser.getAttributeValue(XmlParser.namespace, decodeString(-encodedTable[44], encodedTable[39], encodedTable[18])));
            // The remaining attributes are stored as raw strings, or null when absent; positions,
            // duration and offset are not parsed.
            this.program = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[21] + 1, encodedTable[15], encodedTable[200]));
            this.xPosition = parser.getAttributeValue(XmlParser.namespace, decodeString(98, encodedTable[173], encodedTable[11]));
            this.yPosition = parser.getAttributeValue(XmlParser.namespace, decodeString(encodedTable[268], encodedTable[173], encodedTable[268]));
            this.duration = parser.getAttributeValue(XmlParser.namespace, decodeString(347, encodedTable[97], encodedTable[97] | 0x11));
            this.apiFramework = parser.getAttributeValue(XmlParser.namespace, decodeString(217, encodedTable[16], encodedTable[152]));
            this.offset = parser.getAttributeValue(XmlParser.namespace, decodeString(281, encodedTable[39], encodedTable[7]));
            XmlParser.log(decodeString(162, encodedTable[200], encodedTable[148] - 1) + this.width + decodeString(243, encodedTable[28], encodedTable[66] - 1) + this.height + decodeString(encodedTable[16], encodedTable[23], encodedTable[66] - 1) + this.program + decodeString(269, encodedTable[200], encodedTable[200] | 0x44) + this.xPosition + decodeString(378, encodedTable[23], encodedTable[66] - 1) + this.duration + decodeString(131, encodedTable[9], encodedTable[66] - 1) + this.apiFramework + decodeString(261, encodedTable[173], encodedTable[173] | 0x48) + this.offset);
            // Reads the icon's children. The loop stops at the first END_TAG it lands on, so each
            // branch finishes on its child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    XmlParser.log(decodeString(121, encodedTable[23], encodedTable[148] - 1) + tagName);
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(encodedTable[20], encodedTable[100], encodedTable[71]) + tagName);
                        parser.nextTag();
                    } else {
                        if (tagName.equals(decodeString(354, encodedTable[7], 38))) {
                            // creativeType comes from this child's attribute and staticUrl from
                            // its text; a second such child replaces both.
                            this.creativeType = parser.getAttributeValue(XmlParser.namespace, decodeString(187, encodedTable[16], encodedTable[1] - 1));
                            this.staticUrl = XmlParser.readText(parser);
                            XmlParser.log(decodeString(388, encodedTable[7], 54) + this.creativeType + decodeString(38, encodedTable[7], encodedTable[66] - 1) + this.staticUrl);
                        } else {
                            if (tagName.equals(decodeString(-encodedTable[171], encodedTable[16], encodedTable[148]))) {
                                this.htmlUrl = XmlParser.readText(parser);
                                XmlParser.log(decodeString(-encodedTable[144], encodedTable[28], encodedTable[148]) + this.htmlUrl);
                            } else if (tagName.equals(decodeString(seed + 1, encodedTable[7], encodedTable[148] - 1))) {
                                // The iframe URL is stored without a log line, unlike the sibling
                                // branches.
                                this.iframeUrl = XmlParser.readText(parser);
                            } else {
                                if (tagName.equals(decodeString(252, encodedTable[28], encodedTable[148] - 1))) {
                                    // Walks the click container. The click-through text is
                                    // single-valued, while each click tracking text is added to a
                                    // set.
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            tagName = parser.getName();
                                            XmlParser.log(decodeString(367, encodedTable[16], encodedTable[148] - 1) + tagName);
                                            if (parser.isEmptyElementTag()) {
                                                XmlParser.log(decodeString(286, encodedTable[169], encodedTable[71]) + tagName);
                                                parser.nextTag();
                                            } else {
                                                if (tagName.equals(decodeString(106, encodedTable[12], encodedTable[12] << 2))) {
                                                    this.iconClickThrough = XmlParser.readText(parser);
                                                    XmlParser.log(decodeString(328, -encodedTable[174], -encodedTable[174] | 0x20) + this.iconClickThrough);
                                                } else if (tagName.equals(decodeString(309, encodedTable[51], encodedTable[148] - 1))) {
                                                    // A HashSet stores a repeated URL only once and does
                                                    // not keep document order.
                                                    String iconClick = XmlParser.readText(parser);
                                                    if (this.iconClickTracking == null) {
                                                        this.iconClickTracking = new HashSet<>();
                                                    }
                                                    this.iconClickTracking.add(iconClick);
                                                    XmlParser.log(decodeString(encodedTable[399], encodedTable[100], encodedTable[148] - 1) + iconClick);
                                                }
                                            }
                                        }
                                    }
                                } else if (tagName.equals(decodeString(198, encodedTable[12], encodedTable[12] << 2))) {
                                    // View tracking elements are direct children of the icon, not
                                    // of the click container, and repeats collapse in the set.
                                    String iconView = XmlParser.readText(parser);
                                    if (this.iconViewTracking == null) {
                                        this.iconViewTracking = new HashSet<>();
                                    }
                                    this.iconViewTracking.add(iconView);
                                    XmlParser.log(decodeString(145, encodedTable[123], encodedTable[148] - 1) + iconView);
                                }
                            }
                        }
                    }
                }
            }

        }

        public String getStaticUrl() {
            return this.staticUrl;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getHtmlUrl() {
            return this.htmlUrl;
        }

        public String getIframeUrl() {
            return this.iframeUrl;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getIconClickThrough() {
            return this.iconClickThrough;
        }

        public Set<String> getIconViewTracking() {
            return this.iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return this.iconClickTracking;
        }

        public String getDuration() {
            return this.duration;
        }

        public String getOffset() {
            return this.offset;
        }

        public String getxPosition() {
            return this.xPosition;
        }

        public String getyPosition() {
            return this.yPosition;
        }

        public String getApiFramework() {
            return this.apiFramework;
        }

        public String getProgram() {
            return program;
        }

        /**
         * Read only by this class's decodeString; start index and length come from the arguments,
         * and consecutive entries supply the deltas.
         */
        private static final byte[] encodedTable = new byte[]{81, 23, -122, 25, 41, -31, -4, 10, -11, 11, -6, 1, 12,
            -80, -2, 3, 8, -11, 17, -12, 51, 26, -44, 7, 1, 76, -53, -29, 6, 50, 26, -2, 3, 8, -11, 17, -12, 3, -4, 2,
            -1, -12, 12, -51, -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73,
            -5, 78, -73, 6, -12, 1, 52, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, -12,
            7, 1, -6, -19, -14, 4, -6, 3, 15, -2, 40, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 43, -41, 3, 6, -8, 23,
            -20, -10, 3, -6, 14, -1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, 12, -65, -15, 7, 35, -44, 17, -12, 8,
            -18, 8, -3, 7, 49, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, 6, -12, 1, 20, 26,
            -87, 14, 5, -16, 12, 46, 26, 3, -44, 17, -12, 8, 19, -19, -14, 4, -6, 3, 15, -2, -15, 13, 4, -19, 11, -13,
            17, 17, -37, 9, 11, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 14, 5, -16, 12, -15, 7,
            35, -44, 17, -12, 8, -18, 8, -3, 7, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -84, 19, -6, 12, -72,
            3, -4, 2, -1, -12, 58, 26, -26, -12, 1, 43, -41, 3, 6, -8, -8, 12, -79, 9, 0, -13, 14, -15, 58, 12, -88,
            40, -31, -4, 10, -11, 11, -6, 1, 52, 26, 9, 0, -13, 14, -15, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5,
            78, -73, 6, -12, 1, 11, -9, 3, 6, -8, 49, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5,
            7, -26, -12, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 46, 26, -17, 3, 17,
            -19, 11, -6, 1, -33, 19, -19, 11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1, 78, -67, -9, 3, 6, -8,
            49, 26, 12, -68, -17, 3, 17, -19, 11, -6, 1, 52, -47, 13, 4, -19, 11, -13, 17, 69, -84, -5, 9, 11, 43};

        /**
         * Used in one decodeString argument (seed + 1) in the constructor; nothing in this class
         * assigns it.
         */
        private static int seed = 173;

        // Rebuilds an obfuscated string by subtracting offsets taken from encodedTable
        private static String decodeString(int otherShift, int checkShift, int sratValue) {
            int index = otherShift + 4;
            byte[] table = encodedTable;
            // The first byte is 121 - sratValue, the length is checkShift + 4, and deltas are read
            // from otherShift + 4 upward.
            int value = 121 - sratValue;
            int length = checkShift + 4;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos;
            if (table == null) {
                pos = -1;
                value += -last;
                index++;
            } else {
                pos = -1;
            }
            while (true) {
                pos++;
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                // Each later byte is the previous value minus the next table entry. pos starts at
                // -1 and is increased before each store, so the first store goes to index 0.
                value += -table[index];
                index++;
            }
        }

    }

    /**
     * Text of the ad's system child; a later matching child replaces it.
     */
    private String adSystem;
    /**
     * Created by the constructor before parsing. Its values are CompanionAdParser or Creative
     * objects under rebuilt keys, and a later element with the same key replaces the earlier one.
     */
    private HashMap<String, Object> companionAds;

    /**
     * Read only by the outer decodeString; start index and length come from the arguments, and
     * consecutive entries supply the deltas.
     */
    private static final byte encodedTable[] = new byte[]{112, -41, -105, 23, -36, -19, 16, -14, -3, 10, -11, 13, 68,
        -79, 12, -13, 7, 42, 25, 20, -19, -2, 25, 25, -37, -4, -3, 12, -15, -1, 9, -7, 0, 77, -42, -28, 41, 25, -38,
        -9, 20, -12, 2, 4, 67, -87, 20, -19, -2, 83, -57, 10, -32, -3, 10, -2, -8, 11, -81, -3, 8, 5, -3, 42, 25, 4,
        -4, -6, 4, 41, 25, -37, -4, -3, 12, -15, -1, 9, -7, 0, 16, -14, -2, 9, -7, 0, -3, 10, -2, -8, 49, 25, -35, 2,
        -5, 16, -21, -35, 2, -5, 16, -21, 88, -54, 2, 8, 14, 25, -36, 67, -85, 10, -12, 7, 6, 42, 25, -13, 0, -7, 14,
        -10, -7, 17, 0, -18, -2, 18, -20, -2, 1, -36, 15, -22, -12, 7, 6, -36, -34, -15, 15, -16, 8, -8, -5, 10, -7,
        0, -34, -15, 15, 66, -27, 11, -86, 2, 8, 46, 25, -10, 9, 0, 1, -18, 13, -36, -19, 16, -14, -3, 10, -11, 13,
        -14, -19, 2, -1, 12, -10, 10, -23, -38, -6, 9, 4, -2, 68, -66, -4, 67, -85, 18, -7, -18, -18, -2, 9, -6, 6,
        70, -87, 20, -19, -2, 83, -57, -22, 0, 45, -1, -1, -1, -1, -1, -1, 15, -1, 20, -19, -2, -41, -4, -5, -6, 88,
        -53, -14, -7, 44, 25, -36, 26, 4, -48, 12, 3, -20, 10, -14, 16, -13, -1, 3, 53, 10, -1, -74, 10, 0, -5, -6, 8,
        -1, 61, -66, -4, 10, 55, -72, 68, 1, -54, -12, 11, 51, -56, 0, 3, -20, -2, 2, 12, -15, 68, -59, -13, 6, 0, 72,
        -78, -3, 2, 11, -3, -15, -1, 69, -66, 12, -13, 7, -15, 2, 14, -3, -3, -15, 11, -68, -19, 2, 55, 25, -36, 67,
        -38, -46, -1, 2, -4, 55, 25, -36, 16, -39, 4, 14, -9, 76, -87, 16, -14, -2, 9, -7, 0, 51, 25, -12, -19, -2,
        83, -87, 16, -14, -2, 9, -7, 0, 51, 25, 12, 4, -2, -11, -34, 18, -20, -2, 1, 56, 25, -36, 16, -39, 5, -2, 14,
        -9, -35, 8, 5, -7, -6, 6, -38, -46, -1, 2, -4, 55, 25, 11, -79, 12, -13, 7, 42, 25, -46, -1, 2, -4, -30, -6, 8,
        3, -18};


    /**
     * Mixed into several decodeString arguments and in one place added to one; nothing in this
     * class assigns it.
     */
    private static int seed = 167;
    /**
     * Null is passed as the namespace to every require and getAttributeValue call in this file;
     * require treats null as matching any namespace.
     */
    private static String namespace = null;
    private String adVerifications;
    /**
     * Set from the ad element's attribute before that element's children are read, and read by
     * every Creative through getId.
     */
    private String adId;

    /**
     * Prepends a rebuilt prefix and sends the line to AppLogger.logInfo; every parser class in
     * this file logs through here.
     */
    private static void log(CharSequence info) {
        AppLogger.logInfo(decodeString(encodedTable[243] - 1, encodedTable[106], -encodedTable[103]) + info);
    }

    // Rebuilds an obfuscated string by subtracting offsets taken from encodedTable
    private static String decodeString(int base, int offset, int key) {
        // The first byte is key + 32, and the length is 58 - base. For example, base 55 yields 3
        // bytes.
        int value = key + 32;
        int length = 58 - base;
        byte[] table = encodedTable;
        int index = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            value = -value + last - 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // index is increased before each read, so the first delta comes from offset + 5.
            index++;
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            // Each later byte is the previous value minus the table entry minus 1, narrowed to its
            // low 8 bits when stored.
            value = -table[index] + value - 1;
            pos = next;
        }
    }

    /**
     * Parses the whole document in the constructor, so a returned object is complete. Errors
     * surface as VastException, InvalidVastXML, XmlPullParserException, JSONException from ad
     * parameters, or IOException from the reader.
     */
    public XmlParser(StringReader inputStringReader) throws VastException, InvalidVastXML, XmlPullParserException, Exception, Throwable {
        AppLogger.logInfo(decodeString(seed & 0x79, 188, -encodedTable[233]));
        // Created before any parsing, so getCompanionAds returns an empty map rather than null
        // when no companion or creative was read.
        this.companionAds = new HashMap<>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // The factory is set to be namespace aware, and the next call sets one feature, named by a
        // decodeString result, to false on the new parser.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setFeature(decodeString(encodedTable[32], encodedTable[32] | 0xeb, encodedTable[278]), false);
        parser.setInput(inputStringReader);

        // Skips the XML declaration and whitespace to the root start tag; nextTag throws if the
        // document starts with other content.
        parser.nextTag();
        // Throws XmlPullParserException unless the root has the expected name; the null namespace
        // matches any namespace.
        parser.require(XmlPullParser.START_TAG, namespace, decodeString(-encodedTable[103], 212, -encodedTable[103]));

        // The version attribute is stored as text, or null when absent.
        this.version = parser.getAttributeValue(namespace, decodeString(encodedTable[264], encodedTable[318] - 1, -encodedTable[154]));
        AppLogger.logInfo(decodeString(encodedTable[228], 323, -encodedTable[103]) + this.version);
        // Moves to the root's first child element, which decides the three outcomes below.
        parser.nextTag();
        String tagName = parser.getName();
        // An error child ends parsing: its attribute is read before readText leaves the start tag,
        // and the two values become the VastException code and message.
        if (tagName.equals(decodeString(encodedTable[243], 374, -encodedTable[24]))) {
            String error = parser.getAttributeValue(namespace, decodeString(encodedTable[243] - 1, 121, encodedTable[49]));
            String errorString = readText(parser);
            XmlParser.log(decodeString(encodedTable[264] - 1, 340, encodedTable[264]) + error + decodeString(encodedTable[264] - 1, 360, encodedTable[32]) + errorString);
            throw new VastException(errorString, error);
        } else if (tagName.equals(decodeString(encodedTable[350], seed & 0x3dc, (seed & 0x3dc) >>> 2))) {
            XmlParser.log(decodeString(encodedTable[208], 176, encodedTable[36]));

            // With the parser on the ad's start tag, its attribute is saved before the loop moves
            // away from it.
            this.adId = parser.getAttributeValue(namespace, decodeString(encodedTable[350], encodedTable[350] + 4, encodedTable[278] + 1));
            // Only the ad's own end tag, or the document's end, ends this loop: an element that no
            // branch reads is passed over, its end tag too.
            int adDepth = parser.getDepth();
            // For example, with the ad element at depth 2, a child's end tag reports depth 3 and
            // fails only the first half of the test, so the loop goes on; the ad's own end tag, at
            // depth 2, ends it.
            while ((parser.next() != XmlPullParser.END_TAG || parser.getDepth() > adDepth)
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String childName = parser.getName();
                    // Empty children are only stepped over; nextTag moves onto the end tag the
                    // parser reports for them.
                    if (parser.isEmptyElementTag()) {
                        XmlParser.log(decodeString(encodedTable[157] + 1, 215, -encodedTable[24]) + childName);
                        parser.nextTag();
                    } else {
                        if (childName.equals(decodeString(encodedTable[243], 374, -encodedTable[24]))) {
                            this.adSystem = readText(parser);
                            XmlParser.log(decodeString(-encodedTable[233], 298, seed & 0x79) + this.adSystem);
                        } else {
                            if (childName.equals(decodeString(encodedTable[264] - 1, 347, seed & 0x79))) {
                                // eventName comes from the same attribute name that gives the
                                // root's version, and eventUrl from the element's text; a later
                                // element replaces both.
                                this.eventName = parser.getAttributeValue(namespace, decodeString(encodedTable[264], encodedTable[318] - 1, -encodedTable[154]));
                                this.eventUrl = readText(parser);
                                XmlParser.log(decodeString(encodedTable[36], 307, 33) + this.eventName + decodeString(encodedTable[264] - 1, 367, encodedTable[14]) + this.eventUrl);
                            } else {
                                if (childName.equals(decodeString(encodedTable[264], 126, seed & 0x79))) {
                                    this.title = readText(parser);
                                    XmlParser.log(decodeString(-encodedTable[233], 103, 33) + this.title);
                                } else {
                                    if (childName.equals(decodeString(encodedTable[157] + 1, seed & 0x3dd, -encodedTable[4]))) {
                                        this.description = readText(parser);
                                        XmlParser.log(decodeString(encodedTable[243] - 1, 143, -encodedTable[4]) + this.description);
                                    } else {
                                        if (childName.equals(decodeString(-encodedTable[233], seed & 0x3f8, seed & 0x79))) {
                                            this.adVerifications = readText(parser);
                                            XmlParser.log(decodeString(encodedTable[17], encodedTable[29], encodedTable[29] & 0x21) + this.adVerifications);
                                        } else {
                                            if (childName.equals(decodeString(encodedTable[243] - 1, -encodedTable[45], encodedTable[264]))) {
                                                this.sourceText = readText(parser);
                                                XmlParser.log(decodeString(encodedTable[157], encodedTable[157] << 1, encodedTable[264]) + this.sourceText);
                                            } else {
                                                if (childName.equals(decodeString(encodedTable[264], 354, -encodedTable[233]))) {
                                                    // A fresh map per element, holding two attribute
                                                    // values and the element text under their own names.
                                                    this.attributes = new HashMap<>();
                                                    String key = parser.getAttributeValue(namespace, decodeString(encodedTable[243], -encodedTable[233], encodedTable[33]));
                                                    String value = parser.getAttributeValue(namespace, decodeString(encodedTable[264] - 1, seed + 2, encodedTable[44]));
                                                    String text = readText(parser);
                                                    this.attributes.put(decodeString(encodedTable[243], -encodedTable[233], encodedTable[33]), key);
                                                    this.attributes.put(decodeString(encodedTable[264] - 1, seed + 2, encodedTable[44]), value);
                                                    this.attributes.put(decodeString(encodedTable[264], 354, -encodedTable[233]), text);
                                                    XmlParser.log(decodeString(encodedTable[264], -encodedTable[58], encodedTable[33]) + key + decodeString(encodedTable[264], 292, encodedTable[14]) + value + decodeString(encodedTable[90], encodedTable[90] + 3, encodedTable[14]) + text);
                                                } else {
                                                    if (childName.equals(decodeString(-encodedTable[233], encodedTable[151], encodedTable[36]))) {
                                                        if (this.extensions == null) {
                                                            this.extensions = new ArrayList<>();
                                                        }
                                                        // Each extension adds one map with its attribute
                                                        // value and text, so repeated extensions are all
                                                        // kept.
                                                        HashMap<String, String> ext = new HashMap<>();
                                                        String key = parser.getAttributeValue(namespace, decodeString(encodedTable[350], encodedTable[350] + 4, encodedTable[278] + 1));
                                                        String value = readText(parser);
                                                        ext.put(decodeString(encodedTable[350], encodedTable[350] + 4, encodedTable[278] + 1), key);
                                                        ext.put(decodeString(-encodedTable[233], encodedTable[151], encodedTable[36]), value);
                                                        this.extensions.add(ext);
                                                        XmlParser.log(decodeString(encodedTable[228] - 1, -encodedTable[5], encodedTable[36]) + key + decodeString(encodedTable[264], 148, encodedTable[14]) + value);
                                                    } else {
                                                        if (childName.equals(decodeString(encodedTable[264] - 1, 228, -encodedTable[92]))) {
                                                            // The attribute read here chooses how the element is
                                                            // handled: one of two values sends it to
                                                            // CompanionAdParser, and anything else, including
                                                            // null, makes the parser look for a creative child.
                                                            String altTextId = parser.getAttributeValue(namespace, decodeString(-encodedTable[103], 225, 33));
                                                            XmlParser.log(decodeString(encodedTable[243] - 1, encodedTable[253], encodedTable[253] + 4) + altTextId);
                                                            if (this.companionAds == null) {
                                                                this.companionAds = new HashMap<>();
                                                            }
                                                            // The null check comes first, so a missing attribute
                                                            // skips both comparisons. CompanionAdParser is given
                                                            // the parser on this start tag and moves into the
                                                            // element itself.
                                                            if (altTextId != null && altTextId.equals(decodeString(encodedTable[264], 154, encodedTable[286]))) {
                                                                this.companionAds.put(decodeString(encodedTable[264], 154, encodedTable[286]), new CompanionAdParser(parser));
                                                                // Moves from the end tag where CompanionAdParser
                                                                // stopped to the next tag, so the ad loop's next()
                                                                // continues from there.
                                                                parser.nextTag();
                                                            } else if (altTextId != null && altTextId.equals(decodeString(-encodedTable[233], encodedTable[0], encodedTable[44]))) {
                                                                this.companionAds.put(decodeString(-encodedTable[233], encodedTable[0], encodedTable[44]), new CompanionAdParser(parser));
                                                                parser.nextTag();
                                                            } else {
                                                                // Steps to this element's first child, which
                                                                // Creative requires to be its start tag.
                                                                parser.nextTag();
                                                                childName = parser.getName();
                                                                // getName is null when nextTag lands on an end tag,
                                                                // which the null check covers; a child with another
                                                                // name is left for the ad loop.
                                                                if (childName != null && childName.equals(decodeString(encodedTable[243] - 1, 378, encodedTable[228]))) {
                                                                    // Stored under a third key, different from the two
                                                                    // companion keys, so a caller must check each
                                                                    // value's type with instanceof before casting.
                                                                    this.companionAds.put(decodeString(encodedTable[243], 336, -encodedTable[154]), new Creative(parser));
                                                                    parser.nextTag();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Reached when the root's first child is neither the error element nor the ad element.
            throw new InvalidVastXML(decodeString(encodedTable[17], seed & 0x79, encodedTable[36]));
        }
    }

    /**
     * Reads one element's text and returns with the parser on that element's end tag, which the
     * parsing loops depend on.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        // Locks the parser object while reading; this only orders calls made by code that also
        // synchronizes on the same parser.
        synchronized (parser) {
            // nextText requires a start tag, returns "" for an element with no text, and throws
            // XmlPullParserException if the element holds a child element.
            result = parser.nextText();
            // Makes sure the parser finishes on an end tag before returning, whatever the parser
            // implementation leaves behind.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }
        return result;
    }

    /**
     * Turns an attribute string into an int, with 0 as the result for anything unparseable.
     */
    private static int parseIntSafe(String value) {
        try {
            // For example "12" gives 12, while null, "12px" and "99999999999" (beyond int range)
            // all throw, and the method returns 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        return 0;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Null when the ad had no extension element; otherwise the live list, in document order.
     */
    public final List<HashMap<String, String>> getExtensions() {
        return this.extensions;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getAdVerifications() {
        return this.adVerifications;
    }

    public final String getAdSystem() {
        return this.adSystem;
    }

    /**
     * Never null after construction. Values are CompanionAdParser or Creative objects, and the map
     * itself is returned, not a copy.
     */
    public final HashMap<String, Object> getCompanionAds() {
        return this.companionAds;
    }

}
