package support_classes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Reads values out of a small XML reply body.
 */
public class XMLParser {
    private final String xml;

    public XMLParser(String xml) {
        this.xml = xml;
    }

    /**
     * Text of the first element named tagName. Returns "" when there is no such element, it holds
     * child elements, or the body is not XML.
     */
    public String getTagValue(String tagName) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                    return parser.nextText();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
