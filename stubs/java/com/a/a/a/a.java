/*
 * Stand-in for the obfuscated XML-rules library com.a.a.a, which no registry serves: written from
 * the app's rule classes alone. a: one rule, bound to an element path; subclasses override the
 * callback of their kind (see c), and b calls it while parsing.
 */
package com.a.a.a;

public class a {
    final c type;
    /** "/" + "[namespace-uri]" (where there is one) + local name, per open element. */
    final String path;
    /** Attribute names, "[namespace-uri]local" or a plain local name. */
    final String[] attributes;

    public a(c type, String path, String... attributes) {
        this.type = type;
        this.path = path;
        this.attributes = attributes == null ? new String[0] : attributes;
    }

    /** ATTRIBUTE rules: the value of attributes[index] at the start tag, null where it is absent. */
    public void a(int index, String value, Object target) {
    }

    /** TEXT rules: the element's text. */
    public void a(String text, Object target) {
    }
}
