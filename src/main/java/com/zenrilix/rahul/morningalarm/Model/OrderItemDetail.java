/*
 * One item line of an order: its id, quantity and price. The three-argument constructor sets all
 * three, while the empty one leaves them null and zero.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class OrderItemDetail {
    private String itemId;
    private int quantity;
    private int price;

    public OrderItemDetail() {
    }

    public OrderItemDetail(String itemId, int quantity, int price) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.price = price;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPrice() {
        return price;
    }
}
