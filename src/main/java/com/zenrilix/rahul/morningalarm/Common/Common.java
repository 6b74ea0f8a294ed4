package com.zenrilix.rahul.morningalarm.Common;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.zenrilix.rahul.morningalarm.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class Common {

    /** Sends a signed-out user to the login screen. */
    public static void loginToUser(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Puts one of the item in the user's cart. The entry's key is made from the user and the item,
     * so an item stands once in a cart.
     */
    public static Task<Void> addToCart(String userId, String itemId) {
        Map<String, Object> cart = new HashMap<>();
        cart.put("userId", userId);
        cart.put("itemId", itemId);
        cart.put("quantity", 1);
        return FirebaseDatabase.getInstance().getReference("Cart").child(userId + itemId).setValue(cart);
    }

    /** The text of an order's status code: "0" Placed, "1" Confirmed, "2" Shipped, "3" Delivered, "4" Cancelled. */
    public static String convertCodeToStatus(String status) {
        switch (status) {
            case "0":
                return "Placed";
            case "1":
                return "Confirmed";
            case "2":
                return "Shipped";
            case "3":
                return "Delivered";
            case "4":
                return "Cancelled";
            default:
                return status;
        }
    }
}
