/*
 * A cart line: the item's id and how many of it.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class Cart {
    private String itemId;
    private int quantity;

    public Cart() {
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }
}
