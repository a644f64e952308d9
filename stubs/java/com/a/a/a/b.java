/*
 * Stand-in for the obfuscated XML-rules library com.a.a.a, which no registry serves: written from
 * the app's rule classes alone. b: the parser that drives the rules (a) over Android's
 * namespace-aware XmlPullParser.
 */
package com.a.a.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class b {
    private final List<a> rules;

    public b(List<? extends a> rules) {
        this.rules = new ArrayList<a>(rules);
    }

    /** Called at each start tag, before its ATTRIBUTE rules. */
    protected void startElement(String path, Object target) {
    }

    /** Called at each end tag, after its TEXT rules. */
    protected void endElement(String path, Object target) {
    }

    /**
     * Parses the document (its encoding read from the document), handing target to every rule
     * whose path is the current element's.
     */
    public void parse(InputStream in, Object target) throws XmlPullParserException, IOException {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xpp.setInput(in, null);
        Deque<String> paths = new ArrayDeque<String>();
        Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event == XmlPullParser.START_TAG) {
                String ns = xpp.getNamespace();
                String path = (paths.isEmpty() ? "" : paths.peek()) + "/"
                        + (ns == null || ns.isEmpty() ? "" : "[" + ns + "]") + xpp.getName();
                paths.push(path);
                texts.push(new StringBuilder());
                startElement(path, target);
                for (a rule : rules) {
                    if (rule.type == c.ATTRIBUTE && rule.path.equals(path)) {
                        for (int i = 0; i < rule.attributes.length; i++) {
                            rule.a(i, attributeValue(xpp, rule.attributes[i]), target);
                        }
                    }
                }
            } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                texts.peek().append(xpp.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String path = paths.pop();
                String text = texts.pop().toString();
                // Whitespace between child elements is no text of the parent.
                if (text.trim().length() > 0) {
                    for (a rule : rules) {
                        if (rule.type == c.TEXT && rule.path.equals(path)) {
                            rule.a(text, target);
                        }
                    }
                }
                endElement(path, target);
            }
        }
    }

    private static String attributeValue(XmlPullParser xpp, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return xpp.getAttributeValue(name.substring(1, end), name.substring(end + 1));
        }
        return xpp.getAttributeValue("", name);
    }
}
