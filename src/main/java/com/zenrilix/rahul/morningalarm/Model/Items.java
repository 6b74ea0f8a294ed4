/*
 * An item's name, image, list price mrp and percent discount. The screens derive the sale price
 * from mrp and discount.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class Items {
    private String name;
    private String image;
    private int mrp;
    private int discount;

    public Items() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getMrp() {
        return mrp;
    }

    public int getDiscount() {
        return discount;
    }
}
