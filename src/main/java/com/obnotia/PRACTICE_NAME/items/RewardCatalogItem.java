/*
 * Serializable catalog entry for a reward, holding title, image URL, description, point cost and
 * catalog ID. Every setter returns this so calls can be chained.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.io.Serializable;

public class RewardCatalogItem implements Serializable {

    private static final long serialVersionUID = 2408903593498857780L;
    private String title = "";
    private String img_url = "";
    /**
     * Stays -1 until setPoints is called.
     */
    private int points = -1;
    private String description = "";
    /**
     * Stays -1 until setCatalogId is called.
     */
    private int catalog_id = -1;

    /**
     * Returns this, as all setters here do, so calls chain like new
     * RewardCatalogItem().setCatalogId(3).setPoints(100).
     */
    public RewardCatalogItem setCatalogId( int id ) {
        catalog_id = id;
        return this;
    }

    public int getCatalogId() {
        return catalog_id;
    }

    public RewardCatalogItem setTitle( String s ) {
        title = s;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RewardCatalogItem setImageUrl( String s ) {
        img_url = s;
        return this;
    }

    public String getImageUrl() {
        return img_url;
    }

    public String getDescription() {
        return description;
    }

    public RewardCatalogItem setDescription( String s ) {
        description = s;
        return this;
    }

    public int getPoints() {
        return points;
    }

    public RewardCatalogItem setPoints( int pts ) {
        points = pts;
        return this;
    }
}
