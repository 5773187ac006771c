/*
 * A document that the application's life cycle manages and that is saved as XML.
 */
package com.melsavia.util.app;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public interface IProject {

    Document xmlUnparse() throws ParserConfigurationException;
}
