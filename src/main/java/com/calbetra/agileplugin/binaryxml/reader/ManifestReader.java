/*
 * Turns a compiled binary AndroidManifest.xml into a flat list of start and end tags and serves it
 * through XmlResourceParser. open() reads the whole stream at once: the string pool fills
 * mStrings, each element chunk becomes a Tag whose names and attribute values are looked up in
 * that pool, and every other chunk is skipped. next() then only moves mIndex along mTags, and
 * every getter reads the Tag at mIndex without touching the stream again. Typed attribute getters
 * parse the stored text back, so they see only what value() wrote.
 */
package com.calbetra.agileplugin.binaryxml.reader;

import android.content.res.XmlResourceParser;

import com.calbetra.agileplugin.io.BinaryReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull parser over the binary AndroidManifest.xml of an apk (the compiled xml of aapt): the
 * string pool, namespaces and element start and end chunks. open() reads the whole document;
 * next() then walks its tags. Attribute values are given as text: strings as written, integers
 * in decimal, booleans as true/false and references as @0x........
 */
public class ManifestReader implements XmlResourceParser {
    /**
     * Chunk type codes of the compiled xml format; besides the string pool, only element chunks
     * are kept.
     */
    private static final int CHUNK_XML = 0x0003;
    private static final int CHUNK_STRING_POOL = 0x0001;
    private static final int CHUNK_START_ELEMENT = 0x0102;
    private static final int CHUNK_END_ELEMENT = 0x0103;
    /**
     * Value types of an attribute's typed data; value() prints any other type as a decimal
     * integer.
     */
    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_FLOAT = 0x04;
    private static final int TYPE_INT_HEX = 0x11;
    private static final int TYPE_BOOLEAN = 0x12;

    /** One start or end tag of the document. */
    private static class Tag {
        /**
         * START_TAG or END_TAG; a start tag and its matching end tag carry the same depth.
         */
        int event;
        int depth;
        int line;
        String namespace;
        String name;
        /**
         * Kept in chunk order, so attribute indexes follow the binary file; the namespace slot is
         * null for attributes without one.
         */
        List<String[]> attributes = new ArrayList<String[]>(); // {namespace, name, value}
    }

    private final List<Tag> mTags = new ArrayList<Tag>();
    /**
     * Replaced by each string pool read; string() answers out-of-range indexes, such as the -1
     * used for a missing name or namespace, with null.
     */
    private String[] mStrings = new String[0];
    /**
     * Starts at -1 so the first next() moves to tag 0; while it points at no tag, getters return
     * null or defaults.
     */
    private int mIndex = -1;
    private int mEvent = START_DOCUMENT;

    /**
     * Resets the cursor first so one reader can parse several documents; an IOException leaves the
     * tags read so far in mTags.
     */
    public void open(InputStream is) throws IOException {
        mTags.clear();
        mIndex = -1;
        mEvent = START_DOCUMENT;
        BinaryReader reader = new BinaryReader(is, false);
        int type = reader.readShort();
        reader.readShort();
        // Positions count from where this reader began, so the outer chunk's size doubles as the
        // end offset of the loop.
        int fileSize = reader.readInt();
        if (type != CHUNK_XML) {
            throw new IOException("not a binary xml, chunk type: " + type);
        }
        int depth = 0;
        while (reader.getPosition() < fileSize) {
            int chunkStart = reader.getPosition();
            int chunkType = reader.readShort();
            // The header size is taken from the chunk, not assumed, so chunks with longer headers
            // are still read at the right offsets.
            int headerSize = reader.readShort();
            int chunkSize = reader.readInt();
            if (chunkType == CHUNK_STRING_POOL) {
                readStringPool(reader, chunkStart, headerSize, chunkSize);
            } else if (chunkType == CHUNK_START_ELEMENT || chunkType == CHUNK_END_ELEMENT) {
                Tag tag = new Tag();
                tag.line = reader.readInt();
                reader.skipInt(); // comment
                // Jumps past any header bytes not read, to the element's own fields: namespace and
                // name string indexes.
                reader.skip(chunkStart + headerSize - reader.getPosition());
                tag.namespace = string(reader.readInt());
                tag.name = string(reader.readInt());
                if (chunkType == CHUNK_START_ELEMENT) {
                    tag.event = START_TAG;
                    // Pre-increment here and post-decrement at the end tag give both tags of an
                    // element the same depth: <manifest><application/></manifest> yields start 1,
                    // start 2, end 2, end 1.
                    tag.depth = ++depth;
                    reader.readShort(); // attribute start
                    int attributeSize = reader.readShort();
                    int attributeCount = reader.readShort();
                    reader.skip(6); // id, class and style indexes
                    for (int i = 0; i < attributeCount; i++) {
                        String namespace = string(reader.readInt());
                        String name = string(reader.readInt());
                        int raw = reader.readInt();
                        reader.readShort(); // value size
                        reader.readByte(); // res0
                        int dataType = reader.readByte();
                        int data = reader.readInt();
                        // Each attribute record is attributeSize bytes and 20 were read
                        // (4+4+4+2+1+1+4), so the rest is skipped to reach the next record.
                        reader.skip(attributeSize - 20);
                        tag.attributes.add(new String[]{namespace, name, value(raw, dataType, data)});
                    }
                } else {
                    tag.event = END_TAG;
                    tag.depth = depth--;
                }
                mTags.add(tag);
            }
            // Seeks to the next chunk by its declared size whatever was read, which skips
            // namespace and other chunk types as well as any trailing bytes of element chunks.
            reader.skip(chunkStart + chunkSize - reader.getPosition());
        }
    }

    private void readStringPool(BinaryReader reader, int chunkStart, int headerSize, int chunkSize) throws IOException {
        int count = reader.readInt();
        reader.readInt(); // style count
        int flags = reader.readInt();
        int stringsStart = reader.readInt();
        reader.readInt(); // styles start
        reader.skip(chunkStart + headerSize - reader.getPosition());
        // Each offset is relative to the start of string data, and stringsStart gives that start
        // relative to the chunk start.
        int[] offsets = reader.readIntArray(count);
        int dataStart = chunkStart + stringsStart;
        reader.skip(dataStart - reader.getPosition());
        // Reads to the end of the chunk, so any style data after the strings comes along unused.
        byte[] data = reader.readBytes(chunkStart + chunkSize - dataStart);
        // Flag bit 8 marks a UTF-8 pool; without it the strings are UTF-16LE.
        boolean utf8 = (flags & (1 << 8)) != 0;
        mStrings = new String[count];
        for (int i = 0; i < count; i++) {
            int p = offsets[i];
            if (utf8) {
                // A UTF-8 entry begins with its length in characters, one byte or two when the
                // first has its high bit set; only the byte length that follows is used.
                p += (data[p] & 0x80) != 0 ? 2 : 1; // length in chars
                int len = data[p] & 0xFF;
                if ((len & 0x80) != 0) {
                    // Two-byte length: the high bit is cleared and joined with the next byte, e.g.
                    // 0x81 0x2C gives (1 << 8) | 0x2C = 300 bytes.
                    len = ((len & 0x7F) << 8) | (data[p + 1] & 0xFF);
                    p += 2;
                } else {
                    p += 1;
                }
                mStrings[i] = new String(data, p, len, "UTF-8");
            } else {
                // UTF-16 length in 16-bit units, little-endian; with bit 15 set it continues into
                // the next unit, e.g. 0x8001 then 0x0000 gives 1 << 16 = 65536 units.
                int len = (data[p] & 0xFF) | ((data[p + 1] & 0xFF) << 8);
                p += 2;
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7FFF) << 16) | (data[p] & 0xFF) | ((data[p + 1] & 0xFF) << 8);
                    p += 2;
                }
                // Each unit is two bytes, so a length of 5 decodes 10 bytes.
                mStrings[i] = new String(data, p, len * 2, "UTF-16LE");
            }
        }
    }

    /**
     * Index -1 (0xFFFFFFFF in the file) and any index past the pool give null.
     */
    private String string(int index) {
        return index >= 0 && index < mStrings.length ? mStrings[index] : null;
    }

    private String value(int raw, int dataType, int data) {
        // A raw string index other than -1 wins over the typed data, so an attribute written as
        // text comes back exactly as written.
        if (raw != -1) {
            return string(raw);
        }
        switch (dataType) {
            case TYPE_STRING:
                return string(data);
            case TYPE_BOOLEAN:
                return data != 0 ? "true" : "false";
            case TYPE_REFERENCE:
                // Eight hex digits after @, e.g. data 255 gives @0x000000ff, which
                // getAttributeResourceValue parses back.
                return String.format("@0x%08x", data);
            case TYPE_INT_HEX:
                return String.format("0x%08x", data);
            case TYPE_FLOAT:
                return String.valueOf(Float.intBitsToFloat(data));
            default:
                // Plain and other integer types print in decimal, e.g. 5 gives "5";
                // getAttributeIntValue parses both this and the 0x form back.
                return String.valueOf(data);
        }
    }

    /**
     * The tag at mIndex, or null before the first next() and after the last tag.
     */
    private Tag current() {
        return mIndex >= 0 && mIndex < mTags.size() ? mTags.get(mIndex) : null;
    }

    @Override
    public int next() {
        // END_DOCUMENT is sticky: mIndex stops advancing once the tags run out.
        if (mEvent == END_DOCUMENT) {
            return mEvent;
        }
        mIndex++;
        Tag tag = current();
        // Only start and end tags are stored, so next() only ever returns START_TAG, END_TAG and
        // finally END_DOCUMENT.
        mEvent = tag == null ? END_DOCUMENT : tag.event;
        return mEvent;
    }

    @Override
    public int nextToken() {
        return next();
    }

    @Override
    public int getEventType() {
        return mEvent;
    }

    @Override
    public int getDepth() {
        Tag tag = current();
        if (tag == null) {
            return 0;
        }
        return tag.depth;
    }

    @Override
    public String getName() {
        Tag tag = current();
        return tag == null ? null : tag.name;
    }

    @Override
    public String getNamespace() {
        Tag tag = current();
        // Gives an empty string rather than null for no namespace, as XmlPullParser requires.
        return tag == null || tag.namespace == null ? "" : tag.namespace;
    }

    @Override
    public int getAttributeCount() {
        Tag tag = current();
        return tag == null || tag.event != START_TAG ? -1 : tag.attributes.size();
    }

    @Override
    public String getAttributeNamespace(int index) {
        // Needs a current tag and an index below getAttributeCount(); otherwise the list access
        // throws.
        String ns = current().attributes.get(index)[0];
        return ns == null ? "" : ns;
    }

    @Override
    public String getAttributeName(int index) {
        return current().attributes.get(index)[1];
    }

    @Override
    public String getAttributeValue(int index) {
        return current().attributes.get(index)[2];
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        Tag tag = current();
        if (tag == null) {
            return null;
        }
        for (String[] attribute : tag.attributes) {
            // A null namespace matches the name in any namespace; name itself must not be null.
            if (name.equals(attribute[1]) && (namespace == null || namespace.equals(attribute[0]))) {
                return attribute[2];
            }
        }
        return null;
    }

    @Override
    public String getPositionDescription() {
        Tag tag = current();
        return "binary manifest line " + (tag == null ? -1 : tag.line);
    }

    @Override
    public int getLineNumber() {
        Tag tag = current();
        return tag == null ? -1 : tag.line;
    }

    /**
     * Leaves the parser at END_DOCUMENT, so next() keeps returning it until open() is called
     * again.
     */
    @Override
    public void close() {
        mTags.clear();
        mIndex = -1;
        mEvent = END_DOCUMENT;
    }

    @Override
    public int getAttributeNameResource(int index) {
        return 0;
    }

    @Override
    public String getAttributeType(int index) {
        return "CDATA";
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return false;
    }

    @Override
    public String getAttributePrefix(int index) {
        return null;
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        return getAttributeListValue(indexOf(namespace, attribute), options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        return getAttributeBooleanValue(indexOf(namespace, attribute), defaultValue);
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        return getAttributeResourceValue(indexOf(namespace, attribute), defaultValue);
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        return getAttributeIntValue(indexOf(namespace, attribute), defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        return getAttributeIntValue(indexOf(namespace, attribute), defaultValue);
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        return getAttributeFloatValue(indexOf(namespace, attribute), defaultValue);
    }

    /**
     * Index of the first attribute matching by the same rule as getAttributeValue(namespace,
     * name), or -1, which the typed getters turn into their default.
     */
    private int indexOf(String namespace, String attribute) {
        Tag tag = current();
        if (tag != null) {
            for (int i = 0; i < tag.attributes.size(); i++) {
                String[] a = tag.attributes.get(i);
                if (attribute.equals(a[1]) && (namespace == null || namespace.equals(a[0]))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        // Returns the position of the value in options, e.g. value "b" with options {a, b} gives
        // 1.
        if (index < 0 || options == null) {
            return defaultValue;
        }
        String value = getAttributeValue(index);
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return defaultValue;
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        // Only the exact text true counts: a present attribute holding anything else gives false,
        // not defaultValue.
        return index < 0 ? defaultValue : "true".equals(getAttributeValue(index));
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        String value = index < 0 ? null : getAttributeValue(index);
        // Only reference values qualify; parsing as a long and then casting keeps all 32 bits,
        // e.g. @0xffffffff gives -1.
        return value != null && value.startsWith("@0x") ? (int) Long.parseLong(value.substring(3), 16) : defaultValue;
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        String value = index < 0 ? null : getAttributeValue(index);
        try {
            // Hex text from TYPE_INT_HEX goes through a long so 0xffffffff gives -1; text such as
            // true or @0x... fails to parse and yields defaultValue.
            return value == null ? defaultValue : value.startsWith("0x")
                    ? (int) Long.parseLong(value.substring(2), 16) : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        return getAttributeIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        String value = index < 0 ? null : getAttributeValue(index);
        try {
            return value == null ? defaultValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getIdAttribute() {
        return getAttributeValue(null, "id");
    }

    @Override
    public String getClassAttribute() {
        return getAttributeValue(null, "class");
    }

    @Override
    public int getIdAttributeResourceValue(int defaultValue) {
        return getAttributeResourceValue(null, "id", defaultValue);
    }

    @Override
    public int getStyleAttribute() {
        return getAttributeResourceValue(null, "style", 0);
    }

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        throw new XmlPullParserException("setFeature not supported");
    }

    @Override
    public boolean getFeature(String name) {
        return false;
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        throw new XmlPullParserException("setProperty not supported");
    }

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        throw new XmlPullParserException("setInput not supported, use open");
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        try {
            open(inputStream);
        } catch (IOException e) {
            throw new XmlPullParserException(e.toString());
        }
    }

    @Override
    public String getInputEncoding() {
        return null;
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        throw new XmlPullParserException("defineEntityReplacementText not supported");
    }

    @Override
    public int getNamespaceCount(int depth) {
        return 0;
    }

    @Override
    public String getNamespacePrefix(int pos) {
        return null;
    }

    @Override
    public String getNamespaceUri(int pos) {
        return null;
    }

    @Override
    public String getNamespace(String prefix) {
        return null;
    }

    @Override
    public int getColumnNumber() {
        return -1;
    }

    @Override
    public boolean isWhitespace() {
        return false;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        return null;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public boolean isEmptyElementTag() {
        return false;
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException {
        // Checks the event and, when given, the name; the namespace is not compared.
        if (type != mEvent || (name != null && !name.equals(getName()))) {
            throw new XmlPullParserException("expected " + XmlPullParser.TYPES[type] + " " + name + ", " + getPositionDescription());
        }
    }

    @Override
    public String nextText() {
        // Text content is never stored, so this gives an empty string and leaves the position
        // unchanged.
        return "";
    }

    @Override
    public int nextTag() throws XmlPullParserException {
        int event = next();
        // Since only tags are stored, this throws only once next() has reached END_DOCUMENT.
        if (event != START_TAG && event != END_TAG) {
            throw new XmlPullParserException("expected a tag, " + getPositionDescription());
        }
        return event;
    }
}
