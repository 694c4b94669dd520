package app.xml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A node holding its content as events in document order: child elements, text and the other
 * tokens an XmlPullParser reports, each with its event type.
 */
public class XmlNode {
    /** The event type of each child, parallel to {@link #children}. */
    protected Vector types;
    /** Each child: an {@link XmlElement} for START_TAG, else the token's text. */
    protected Vector children;

    /**
     * The element for a start tag with this namespace and name. An element hands the call to its
     * parent, so the root decides what elements the tree is built of.
     */
    public XmlElement findElement(String namespace, String name) {
        XmlElement element = new XmlElement();
        element.namespace = namespace == null ? "" : namespace;
        element.name = name;
        return element;
    }

    /** Appends one event; an element becomes a child of this node. */
    public void addEvent(int type, Object child) {
        if (children == null) {
            children = new Vector();
            types = new Vector();
        }
        if (child instanceof XmlElement) {
            ((XmlElement) child).setParent(this);
        }
        types.addElement(type);
        children.addElement(child);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * Reads events up to the end tag that closes this node (or the end of the document), leaving
     * the parser on it.
     */
    public void parse(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        while (true) {
            int type = xmlParser.getEventType();
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            if (type == XmlPullParser.START_TAG) {
                XmlElement element = findElement(xmlParser.getNamespace(), xmlParser.getName());
                addEvent(XmlPullParser.START_TAG, element);
                // Leaves the parser after the element's end tag.
                element.parse(xmlParser);
            } else {
                if (xmlParser.getText() != null) {
                    // An entity reference is kept as the text it stands for.
                    addEvent(type == XmlPullParser.ENTITY_REF ? XmlPullParser.TEXT : type,
                            xmlParser.getText());
                }
                xmlParser.nextToken();
            }
        }
    }

    /** Writes the children in order. */
    public void serializeChildren(XmlSerializer xmlSerializer) throws IOException {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int type = (Integer) types.elementAt(i);
            Object child = children.elementAt(i);
            switch (type) {
                case XmlPullParser.START_TAG:
                    ((XmlElement) child).serialize(xmlSerializer);
                    break;
                case XmlPullParser.TEXT:
                    xmlSerializer.text((String) child);
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                    xmlSerializer.ignorableWhitespace((String) child);
                    break;
                case XmlPullParser.CDSECT:
                    xmlSerializer.cdsect((String) child);
                    break;
                case XmlPullParser.COMMENT:
                    xmlSerializer.comment((String) child);
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    xmlSerializer.processingInstruction((String) child);
                    break;
                case XmlPullParser.DOCDECL:
                    xmlSerializer.docdecl((String) child);
                    break;
                default:
                    break;
            }
        }
    }
}
