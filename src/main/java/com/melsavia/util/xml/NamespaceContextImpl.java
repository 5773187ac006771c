/*
 * A NamespaceContext filled by add(prefix, uri), so XPath expressions can use the prefixes.
 */
package com.melsavia.util.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Maps prefixes to namespace URIs for XPath; add returns the context, so bindings can be chained.
 */
public class NamespaceContextImpl implements NamespaceContext {

    private final Map<String, String> uris = new HashMap<>();

    public NamespaceContextImpl add(String prefix, String namespaceURI) {
        // Adding a prefix again replaces its URI.
        uris.put(prefix, namespaceURI);
        return this;
    }

    @Override
    public String getNamespaceURI(String prefix) {
        // An unknown prefix gives the empty no-namespace URI, not null.
        return uris.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        // A linear scan; with several prefixes on one URI, the hash map's order picks which is
        // returned.
        for (Map.Entry<String, String> entry : uris.entrySet()) {
            if (entry.getValue().equals(namespaceURI)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        final String prefix = getPrefix(namespaceURI);
        // Yields at most one prefix.
        return (prefix == null ? java.util.List.<String>of() : java.util.List.of(prefix)).iterator();
    }
}
