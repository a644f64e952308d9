/*
 * Stand-in for the obfuscated XML-rules library com.a.a.a, which no registry serves: written from
 * the app's rule classes alone. c: the kinds of rule.
 */
package com.a.a.a;

public enum c {
    /** Fires at an element's start tag with each of the rule's attributes, in the rule's order. */
    ATTRIBUTE,
    /** Fires at an element's end tag with the element's own text. */
    TEXT
}
