package com.mivorio.dev84358.app115045;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable record for one item from an ItemSource. Its title, subtitle, image URL, source URL and
 * child item list all start empty rather than null.
 */
final class ItemHolder {
    String title;
    String subtitle;
    String imageUrl;
    String sourceUrl;
    List items;
    final ItemSource owner;

    private ItemHolder(ItemSource owner) {
        this.owner = owner;
        this.title = "";
        this.subtitle = "";
        this.imageUrl = "";
        this.sourceUrl = "";
        this.items = new ArrayList();
    }

    /**
     * The byte parameter is ignored; it only gives package code a constructor distinct from the
     * private one.
     */
    ItemHolder(ItemSource owner, byte unused) {
        this(owner);
    }
}
