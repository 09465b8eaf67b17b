/*
 * Builds a DOM element chain from a path spec whose segments are separated by "|", with an
 * optional text node at the end, and reports the tag of the last segment.
 * JunoScriptHandler.createElementFor turns each segment into an element. toXml nests the segments
 * root first, so the element it returns is the outermost one.
 */
package net.jalnero.smgt.sae.router.junos;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementPathBuilder implements ConfigElementSource {
    private String textValue;
    private String pathSpec;

    /**
     * Takes the text after the last "|" and cuts it at the first "#". For example, "a|b#x" gives
     * "b", and a spec without "|" is returned whole.
     */
    public String getTag() {
        if (this.pathSpec.indexOf("|") == -1) {
            return this.pathSpec;
        }
        String result = this.pathSpec.substring(this.pathSpec.lastIndexOf("|") + 1);
        if (result.indexOf("#") == -1) {
            return result;
        }
        return result.substring(0, result.indexOf("#"));
    }

    public Element toXml(Document doc) {
        Element result = null;
        Node last = null;
        // A spec with no "|", or with "|" only at position 0, becomes a single element from the
        // whole string. A null or empty spec yields null.
        if (this.pathSpec == null || this.pathSpec.indexOf("|") <= 0) {
            if (this.pathSpec != null && this.pathSpec.length() > 0) {
                result = JunoScriptHandler.createElementFor(doc, this.pathSpec);
            }
        } else {
            // StringTokenizer skips empty tokens, so "a||b" builds the same chain as "a|b".
            StringTokenizer tokenizer = new StringTokenizer(this.pathSpec, "|");
            while (tokenizer.hasMoreTokens()) {
                Node prev = null;
                Element elem = JunoScriptHandler.createElementFor(doc, tokenizer.nextToken());
                if (result == null) {
                    result = elem;
                } else if (!result.hasChildNodes()) {
                    result.appendChild(elem);
                } else if (last.getNodeName().equals("name")) {
                    // a "name" element is a leaf, so nest under its parent instead
                    last.getParentNode().appendChild(elem);
                } else {
                    last.appendChild(elem);
                }
                last = elem;
            }
        }
        // The text goes where the next segment would have gone. For example, "a|name" puts the
        // text in a, beside name, rather than inside name.
        if (!(this.textValue == null || this.textValue.length() <= 0 || result == null)) {
            if (result.hasChildNodes()) {
                if (last.getNodeName().equals("name")) {
                    last.getParentNode().appendChild(doc.createTextNode(this.textValue));
                } else {
                    last.appendChild(doc.createTextNode(this.textValue));
                }
            } else {
                result.appendChild(doc.createTextNode(this.textValue));
            }
        }
        return result;
    }

    public ElementPathBuilder(String apathSpec, String atextValue) {
        this.textValue = atextValue;
        this.pathSpec = apathSpec;
    }

    public ElementPathBuilder(String apathSpec) {
        this(apathSpec, null);
    }
}
