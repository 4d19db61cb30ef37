package com.zenvomex.bluray;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Small XML parser that hands a document to an XMLDocHandler, element by element.
 * A BD-J player's Java has no javax.xml, so the menu carries its own.
 */
public final class XMLParser
{
    /**
     * Entity and replacement in pairs, applied in this order. Numeric references such as &#60; are
     * left as they are.
     */
    private static final String[] ENTITIES =
    {
        "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'", "&amp;", "&"
    };

    /**
     * Reads the whole document and calls the handler in document order. A document that breaks
     * off inside a tag or a comment, or an attribute without a quoted value, throws.
     */
    public static void parse(XMLDocHandler doc, Reader r) throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        char[] chunk = new char[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = r.read(chunk)) > 0)
            buffer.append(chunk, 0, n);
        // The reader is closed here, though the caller supplied it. It stays open if a read
        // throws.
        r.close();
        String s = buffer.toString();

        doc.startDocument();
        int pos = 0;
        while (pos < s.length())
        {
            int lt = s.indexOf('<', pos);
            if (lt < 0)
                lt = s.length();
            // Text is trimmed, so whitespace-only text between tags is never reported.
            String text = s.substring(pos, lt).trim();
            if (text.length() > 0)
                doc.text(decode(text));
            if (lt == s.length())
                break;

            // Comments and processing instructions such as <?xml ...?> are skipped without a
            // handler call. Anything else, including <!DOCTYPE, is read as a start tag.
            if (s.startsWith("<!--", lt))
                pos = skipPast(s, "-->", lt + 4);
            else if (s.startsWith("<?", lt))
                pos = skipPast(s, "?>", lt + 2);
            else if (s.startsWith("</", lt))
            {
                pos = skipPast(s, ">", lt + 2);
                // pos is just past '>', so pos - 1 ends the name. For example, "</page >" yields
                // "page".
                doc.endElement(s.substring(lt + 2, pos - 1).trim());
            }
            else
                pos = parseStartTag(doc, s, lt + 1);
        }
        doc.endDocument();
    }

    /**
     * Reads a start tag from just after its '<' and returns the position after its '>'.
     */
    private static int parseStartTag(XMLDocHandler doc, String s, int pos) throws Exception
    {
        int start = pos;
        // A name ends at whitespace or any of = > / " '. An empty name such as "<>" is not
        // rejected.
        pos = skipName(s, pos);
        String name = s.substring(start, pos);
        Hashtable attributes = new Hashtable();
        while (true)
        {
            pos = skipSpace(s, pos);
            if (pos >= s.length())
                throw new Exception("XML breaks off in tag <" + name);
            if (s.charAt(pos) == '>')
            {
                doc.startElement(name, attributes);
                return pos + 1;
            }
            if (s.startsWith("/>", pos))
            {
                doc.startElement(name, attributes);
                doc.endElement(name);
                return pos + 2;
            }

            start = pos;
            pos = skipName(s, pos);
            String key = s.substring(start, pos);
            pos = skipSpace(s, pos);
            // This also rejects a bare attribute such as <x selected>.
            if (key.length() == 0 || !s.startsWith("=", pos))
                throw new Exception("XML attribute without value in tag <" + name);
            pos = skipSpace(s, pos + 1);
            if (pos >= s.length() || (s.charAt(pos) != '"' && s.charAt(pos) != '\''))
                throw new Exception("XML attribute " + key + " without quoted value");
            // The closing quote must match the opening one, so a value may hold the other kind.
            // For example, title="it's" gives it's.
            int end = skipPast(s, s.substring(pos, pos + 1), pos + 1);
            // A repeated attribute name keeps its last value.
            attributes.put(key, decode(s.substring(pos + 1, end - 1)));
            pos = end;
        }
    }

    private static int skipName(String s, int pos)
    {
        while (pos < s.length() && "=>/\"'".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos)))
            pos++;
        return pos;
    }

    private static int skipSpace(String s, int pos)
    {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
            pos++;
        return pos;
    }

    private static int skipPast(String s, String marker, int pos) throws Exception
    {
        int found = s.indexOf(marker, pos);
        if (found < 0)
            throw new Exception("XML breaks off: no " + marker);
        // Returns the index just after the marker. For example, "-->" found at 10 gives 13.
        return found + marker.length();
    }

    private static String decode(String s)
    {
        // &amp; comes last, so "&amp;lt;" becomes "&lt;" and not "<".
        for (int i = 0; i < ENTITIES.length; i += 2)
            s = s.replace(ENTITIES[i], ENTITIES[i + 1]);
        return s;
    }
}
