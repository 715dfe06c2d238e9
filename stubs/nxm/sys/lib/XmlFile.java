// Stand-in for the host framework's class XmlFile: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import nxm.sys.inc.MapKBT;

/** XML to Table conversion. */
public class XmlFile {
  /** Options of the XML to Table conversion. */
  public enum Xml2TblConversionOptions { IncludeRootName }

  /**
   * Parses XML text into a Table: each element becomes a Table under its upper-case name holding its
   * attributes (upper-case keys) and child elements; an element with only text becomes that text.
   * The root element itself is left out. A repeated name gets sep and a count (NAME_2, NAME_3...).
   * Bad XML throws a MidasException.
   */
  public static Table fastXmlToTable(String xml, String sep, String cdataKey, int dimension, boolean compress) {
    try {
      DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      Element root = db.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
      Object v = toValue(root, sep);
      return (v instanceof Table) ? (Table)v : new Table();
    }
    catch (Exception e) { throw new MidasException("XmlFile: cannot parse XML: " + e.getMessage(), e); }
  }

  private static Object toValue(Element el, String sep) {
    Table t = new Table();
    NamedNodeMap attrs = el.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) t.put(attrs.item(i).getNodeName().toUpperCase(), attrs.item(i).getNodeValue());
    NodeList kids = el.getChildNodes();
    boolean hasElements = false;
    for (int i = 0; i < kids.getLength(); i++) {
      Node n = kids.item(i);
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      hasElements = true;
      String key = n.getNodeName().toUpperCase();
      for (int k = 2; t.containsKey(key); k++) key = n.getNodeName().toUpperCase() + sep + k;
      t.put(key, toValue((Element)n, sep));
    }
    if (!hasElements && t.isEmpty()) return el.getTextContent().trim();
    return t;
  }

  /**
   * These overloads throw in this stub, unlike the host class. Only the five-argument
   * fastXmlToTable above parses XML here.
   */
  public static Table fastXmlToTable(String xml, Object a, String b, int c, MaskValue<Xml2TblConversionOptions> o) { throw new UnsupportedOperationException(); }
  public static String fastTableToXml(Table t, String root, Object a, String b, boolean c, boolean d) { throw new UnsupportedOperationException(); }
  public static Table fastXmlFileToTable(TextFile tf) { throw new UnsupportedOperationException(); }
  public static Table fastXmlFileToTable(Midas M, Object file) { throw new UnsupportedOperationException(); }
  public static Table fastXmlFileToTable(TextFile tf, MaskValue<Xml2TblConversionOptions> o) { throw new UnsupportedOperationException(); }
  public static Table fastXmlFileToTable(Midas M, Object file, MaskValue<Xml2TblConversionOptions> o) { throw new UnsupportedOperationException(); }
  public static Table fastXmlFileToTable(TextFile tf, Object a, String b, int c, boolean d) { throw new UnsupportedOperationException(); }
  public static Table fastXmlFileToTable(TextFile tf, Object a, String b, int c, MaskValue<Xml2TblConversionOptions> o) { throw new UnsupportedOperationException(); }
  public static MapKBT fromXML(String xml) { throw new UnsupportedOperationException(); }
}
