package torrera;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {
    /**
     * Parses a classpath resource found by FileUtil.getFileUrl. Prints a message and returns null
     * when it is missing or malformed.
     */
    public static Element loadDocumentElement(String path) {
        URL url = FileUtil.getFileUrl(path);
        if (url == null) {
            System.out.println("Couldn't find XML file " + path);
            return null;
        }
        try (InputStream in = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getDocumentElement();
        } catch (Exception e) {
            System.out.println("Couldn't load XML file " + path + ": " + e);
            return null;
        }
    }

    /** All child nodes, text included. */
    public static List<Node> nodes(Element element) {
        List<Node> out = new ArrayList<Node>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            out.add(children.item(i));
        }
        return out;
    }

    /** The child elements with the given tag. */
    public static List<Node> nodes(Element element, String tag) {
        List<Node> out = new ArrayList<Node>();
        for (Node node : nodes(element)) {
            if (node instanceof Element && node.getNodeName().equals(tag)) {
                out.add(node);
            }
        }
        return out;
    }

    /**
     * Stores each child element's trimmed text under its name: whole numbers as Integer, other
     * text as String.
     */
    public static void readIntoAttributes(Node node, Attributes attributes) {
        for (Node child : nodes((Element) node)) {
            if (child instanceof Element) {
                String value = child.getTextContent().trim();
                try {
                    attributes.set(child.getNodeName(), Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    attributes.set(child.getNodeName(), value);
                }
            }
        }
    }
}
