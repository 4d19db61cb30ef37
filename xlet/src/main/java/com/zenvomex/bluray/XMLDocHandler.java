/*
 * Declares callbacks for the start and end of a document, the start and end of each element, and
 * text, each allowed to throw any Exception.
 */
package com.zenvomex.bluray;

import java.util.Hashtable;

/**
 * Interface to provide a parser document handler
 */

public interface XMLDocHandler
{
    /**
     * The attribute table is a raw Hashtable, so implementers must cast its keys and values.
     */
    public void startElement(String sName, Hashtable hAtrb)
        throws Exception;

    public void endElement(String sName)
        throws Exception;

    public void startDocument()
        throws Exception;

    public void endDocument()
        throws Exception;

    public void text(String sText)
        throws Exception;

}
