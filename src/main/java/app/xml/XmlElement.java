/*
 * Models one XML element with its name, namespace, attributes and namespace declarations, relying
 * on XmlNode for children. parse reads the element from an XmlPullParser on its start tag: it
 * collects declarations and attributes, calls onAttributesParsed, reads children through XmlNode
 * and consumes the end tag. serialize writes the same parts back in that order. Attributes and
 * declarations are String arrays held in Vectors created on first use.
 */
package app.xml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlElement extends XmlNode {
    protected String namespace;
    protected String name;
    protected Vector attributes;
    protected XmlNode parent;
    protected Vector namespaces;

    public void addNamespace(String prefix,String ns)
    {
        if(namespaces == null) {
            namespaces = new Vector();
        }
        // Each declaration is a two-element array of prefix then URI, read back by index through
        // getNamespacePrefix and getNamespaceUri.
        String[] ns_desc = new String[2];
        ns_desc[0]=prefix;
        ns_desc[1]=ns;
        namespaces.addElement(ns_desc);
    }
    public void addAttribute(String attrNsmp,String attrNm,String attrValue) {
        if(attributes == null) {
            attributes = new Vector();
        }
        // Turning a null namespace into an empty string keeps slot 0 of every stored entry
        // non-null, so the equals call below never runs on null.
        if(attrNsmp == null) {
            attrNsmp ="";
        }
        // an existing attribute is replaced, or removed when the new value is null
        for(int i = attributes.size()-1; i >= 0; --i) {
            String[] s = (String[]) attributes.elementAt(i);
            if(s[0].equals(attrNsmp) && s[1].equals(attrNm)) {
                if(attrValue == null) {
                    attributes.removeElementAt(i);
                } else {
                    s[2] = attrValue;
                }
                return;
            }
        }
        // Slots hold namespace, name and value, in that order.
        String[] attr = new String[3];
        attr[0]=attrNsmp;
        attr[1]=attrNm;
        attr[2]=attrValue;
        attributes.addElement(attr);
    }
    public int getAttributeCount() {
        if(attributes == null) {
            return 0;
        }
        return attributes.size();
    }
    /**
     * pos must be below getAttributeCount(); with no attributes the Vector is null and no index is
     * valid.
     */
    public String getAttributeNamespace(int pos) {
        String[] element = (String[]) attributes.elementAt(pos);
        return element[0];
    }
    public String getAttributeName(int pos) {
        String[] element = (String[]) attributes.elementAt(pos);
        return element[1];
    }
    public String getAttributeValue(int pos) {
        String[] element = (String[]) attributes.elementAt(pos);
        return element[2];
    }
    public String getNamespacePrefix(int pos)
    {
        String[] element = (String[]) namespaces.elementAt(pos);
        return element[0];
    }
    public String getNamespaceUri(int pos) {
        String[] element = (String[]) namespaces.elementAt(pos);
        return element[1];
    }
    public String getName() {
        return name;
    }
    public String getNamespace() {
        return namespace;
    }

    protected void setParent(XmlNode parent) {
        this.parent = parent;
    }

    @Override
    public XmlElement findElement(String namespace,String name){
        // The lookup is handed to the parent, so it runs from the top of the parent chain rather
        // than from this element.
        if(parent == null){
            return super.findElement(namespace,name);
        }else{
            return parent.findElement(namespace,name);
        }

    }

    @Override
    public void parse(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        int curDepth;
        int startNsmpCnt;
        int cntI;
        curDepth=xmlParser.getDepth();
        // Namespace counts are cumulative by depth, so the range from depth-1 to depth holds only
        // the declarations on this tag: with counts 2 and 3, only index 2 is added.
        startNsmpCnt=xmlParser.getNamespaceCount(curDepth - 1);
        for(cntI=startNsmpCnt;cntI< xmlParser.getNamespaceCount(curDepth);cntI++){
            addNamespace(xmlParser.getNamespacePrefix(cntI), xmlParser.getNamespaceUri(cntI));
        }
        for(cntI=0;cntI< xmlParser.getAttributeCount();cntI++){
            addAttribute(xmlParser.getAttributeNamespace(cntI),xmlParser.getAttributeName(cntI)
                    ,xmlParser.getAttributeValue(cntI));
        }
        // The hook runs after the attributes are stored and before any child is read.
        onAttributesParsed();
        if (xmlParser.isEmptyElementTag()) {
            // For a self-closing tag, the next token is the matching END_TAG.
            xmlParser.nextToken();
        } else {
            xmlParser.nextToken();
            // XmlNode reads the children; when none were recorded, an empty ignorable-whitespace
            // event is added.
            super.parse(xmlParser);
            if(getChildCount()==0){
                addEvent(XmlPullParser.IGNORABLE_WHITESPACE,"");
            }
        }
        // require throws XmlPullParserException unless the parser is on an END_TAG matching this
        // element's namespace and name; nextToken then moves past it.
        xmlParser.require(XmlPullParser.END_TAG, getNamespace(), getName());
        xmlParser.nextToken();
    }

    public void onAttributesParsed() {

    }

    public void serialize(XmlSerializer xmlSerrializer) throws IOException {
        int cntI;
        if(namespaces != null){
            for(cntI=0;cntI<namespaces.size();cntI++){
                // Prefixes are bound before startTag so that they apply to this element's tag.
                xmlSerrializer.setPrefix(getNamespacePrefix(cntI),getNamespaceUri(cntI));
            }
        }
        xmlSerrializer.startTag(getNamespace(),getName());
        int attrCt = getAttributeCount();
        for(cntI=0;cntI<attrCt;cntI++){
            xmlSerrializer.attribute(getAttributeNamespace(cntI),getAttributeName(cntI),getAttributeValue(cntI));
        }
        serializeChildren(xmlSerrializer);
        xmlSerrializer.endTag(getNamespace(),getName());
    }
}
