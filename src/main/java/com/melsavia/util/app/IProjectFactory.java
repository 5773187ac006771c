/*
 * Makes projects: empty ones, and ones read from an XML document.
 */
package com.melsavia.util.app;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public interface IProjectFactory<T extends IProject> {

    T create();

    T xmlParse(Document xmlDocument) throws XPathExpressionException;
}
