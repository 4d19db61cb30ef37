/*
 * Tests XMLParser.parse against a handler that records its callbacks: well-formed input must give
 * start, element, text and end calls in document order with entities decoded, and broken input
 * must throw.
 */
package com.zenvomex.bluray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class XMLParserTest
{
    /** Records the handler calls in order. */
    static final class Recorder implements XMLDocHandler
    {
        final List<String> calls = new ArrayList<String>();

        @SuppressWarnings("unchecked")
        public void startElement(String name, Hashtable attributes)
        {
            // The TreeMap sorts attributes by name, so the recorded string does not depend on
            // Hashtable iteration order.
            calls.add("<" + name + " " + new TreeMap<String, String>(attributes) + ">");
        }

        public void endElement(String name)
        {
            calls.add("</" + name + ">");
        }

        public void startDocument()
        {
            calls.add("start");
        }

        public void endDocument()
        {
            calls.add("end");
        }

        public void text(String text)
        {
            calls.add("text " + text);
        }
    }

    @Test
    public void callsTheHandlerInDocumentOrder() throws Exception
    {
        Recorder doc = new Recorder();
        XMLParser.parse(doc, new StringReader("""
            <?xml version="1.0"?>
            <!-- a <comment> -->
            <menu a="1" b = 'two &amp; &lt;3&gt;'>
              say &quot;hi&apos;
              <page/>
            </menu>
            """));
        // The declaration and comment give no calls, spaces around = are accepted, surrounding
        // whitespace is trimmed from text, whitespace-only runs give no call, and the self-closing
        // page gives a start and an end.
        assertEquals("[start, <menu {a=1, b=two & <3>}>, text say \"hi', <page {}>, </page>, </menu>, end]",
            doc.calls.toString());
    }

    @Test
    public void aDocumentThatBreaksOffOrAnUnquotedValueThrows()
    {
        // An unterminated tag, an unterminated comment, an unquoted value and an unclosed quote.
        String[] broken = { "<menu><page a=\"1\"", "<menu><!-- no end", "<menu a=1>", "<menu a=\"1>" };
        for (String xml : broken) {
            try {
                XMLParser.parse(new Recorder(), new StringReader(xml));
                fail("no exception for " + xml);
            } catch (Exception expected) {
            }
        }
    }
}
