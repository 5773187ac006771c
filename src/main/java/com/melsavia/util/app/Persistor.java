/*
 * Reads and writes project files. A file is checked against the XML schema before the factory
 * turns it into a project, so a file that does not follow the schema is refused.
 */
package com.melsavia.util.app;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;

public class Persistor<T extends IProject> {

    private final IProjectFactory<T> factory;
    private final Schema schema;

    /**
     * @param schemaResource classpath resource of the project schema
     */
    public Persistor(IProjectFactory<T> factory, String schemaResource) {
        this.factory = factory;
        try {
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                    .newSchema(Persistor.class.getResource(schemaResource));
        } catch (org.xml.sax.SAXException ex) {
            throw new IllegalStateException("Invalid schema " + schemaResource, ex);
        }
    }

    public T load(File file) throws Exception {
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        final Document document = builderFactory.newDocumentBuilder().parse(file);
        schema.newValidator().validate(new DOMSource(document));
        return factory.xmlParse(document);
    }

    public void save(T project, File file) throws Exception {
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(project.xmlUnparse()), new StreamResult(file));
    }
}
