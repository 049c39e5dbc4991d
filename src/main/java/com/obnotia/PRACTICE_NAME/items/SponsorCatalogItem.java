/*
 * Serializable catalog entry for a sponsor, holding title, image URL, link URL, description and
 * item ID. Every setter returns this so calls can be chained.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.io.Serializable;

public class SponsorCatalogItem implements Serializable {
    private static final long serialVersionUID = 902214388465343718L;

    private String title = "";
    private String img_url = "";
    private String link_url = "";
    private String description = "";
    /**
     * Stays -1 until setItemId is called.
     */
    private int item_id = -1;

    public SponsorCatalogItem setItemId(int id) {
        item_id = id;
        return this;
    }

    public int getItemId() {
        return item_id;
    }

    public SponsorCatalogItem setTitle(String s) {
        title = s;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SponsorCatalogItem setImageUrl(String s) {
        img_url = s;
        return this;
    }

    public String getImageUrl() {
        return img_url;
    }

    public String getDescription() {
        return description;
    }

    public SponsorCatalogItem setDescription(String s) {
        description = s;
        return this;
    }

    public String getLinkUrl() {
        return link_url;
    }

    /**
     * Returns this, as all setters here do, so calls chain like new
     * SponsorCatalogItem().setItemId(7).setLinkUrl(url).
     */
    public SponsorCatalogItem setLinkUrl(String s) {
        link_url = s;
        return this;
    }
}
