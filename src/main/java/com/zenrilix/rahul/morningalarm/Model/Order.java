/*
 * An order's status code, as text that Common.convertCodeToStatus turns into a word, plus its
 * quantity, price and time as a long.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class Order {
    private String status;
    private int quantity;
    private int price;
    private long time;

    public Order() {
    }

    public String getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }
}
