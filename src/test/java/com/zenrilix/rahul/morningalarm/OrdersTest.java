/*
 * Checks the screens that read orders, notifications and About Us data from the database: the
 * order list with its statuses and cancel dialog, the order detail, the notification list, and the
 * About Us and address screens. Each test seeds data with Shop.put, starts the screen with start
 * and reads rows through Shop.row, which lays the list out so its view holders exist. cancel
 * drives the confirm dialog that a row's cancel button opens.
 */
package com.zenrilix.rahul.morningalarm;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.zenrilix.rahul.morningalarm.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** Taps a row's cancel button, types the reason and confirms. */
    private static void cancel(View row, String reason) {
        // The cancel button opens a dialog that becomes the latest one; its reason box is filled
        // before confirming.
        tap(row.findViewById(R.id.order_activity_layout_cancel_order_btn));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_activity_order_cancel_confirm_layout_reason_txt)).setText(reason);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void ordersShowTheirStatusAndOnlyOpenOnesCanBeCancelledWithAReason() {
        signIn("9000000030");
        // Status i is stored as the string of i, so 0 to 4 match these labels in order.
        String[] statuses = {"Placed", "Confirmed", "Shipped", "Delivered", "Cancelled"};
        for (int i = 0; i < statuses.length; i++) {
            // Keys run from 1700000000000 to 1700000000004; the list shows them in that order, so
            // row i holds status i.
            put("Order/170000000000" + i, map("userId", uid(), "status", String.valueOf(i), "quantity", 2, "price", 750,
                    "time", 1700000000000L));
        }
        OrderActivity activity = start(OrderActivity.class);
        for (int i = 0; i < statuses.length; i++) {
            View row = row(activity, R.id.order_activity_order_list, i);
            assertEquals("Status: " + statuses[i], text(row.findViewById(R.id.order_activity_layout_order_status)));
            // Delivered and cancelled orders, statuses 3 and 4, hide the cancel button; open ones
            // keep it.
            assertEquals(i >= 3 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.order_activity_layout_cancel_order_btn).getVisibility());
        }
        View first = row(activity, R.id.order_activity_order_list, 0);
        // The order id is the key after a #ODD2018 prefix; the price shows the stored 750.
        assertEquals("Order Id : #ODD20181700000000000", text(first.findViewById(R.id.order_activity_layout_order_id)));
        assertEquals("Price: ₹750", text(first.findViewById(R.id.order_activity_layout_order_price)));

        // An empty reason is refused, and the status stays 0.
        cancel(first, "");
        assertEquals("0", get("Order/1700000000000/status"));
        // A reason sets status 4 and is stored beside it.
        cancel(first, "Late");
        assertEquals("4", get("Order/1700000000000/status"));
        assertEquals("Late", get("Order/1700000000000/reason"));

        // Tapping a row passes its own key as orderId.
        tap(row(activity, R.id.order_activity_order_list, 1));
        assertEquals("1700000000001", shadowOf(activity).getNextStartedActivity().getStringExtra("orderId"));
    }

    @Test
    public void cancelActsOnTheRowsOwnOrderAfterAnOrderIsAddedAbove() {
        signIn("9000000032");
        put("Order/o2", map("userId", uid(), "status", "0", "quantity", 1, "price", 100, "time", 1700000000000L));
        put("Order/o3", map("userId", uid(), "status", "0", "quantity", 1, "price", 100, "time", 1700000000000L));
        OrderActivity activity = start(OrderActivity.class);
        // Row 1 holds o3 before o1 exists.
        View row = row(activity, R.id.order_activity_order_list, 1);
        // o1 sorts first, moving o3 from position 1 to 2.
        put("Order/o1", map("userId", uid(), "status", "0", "quantity", 1, "price", 100, "time", 1700000000000L));
        // Laying the list out again applies the insert before the held row is used.
        row(activity, R.id.order_activity_order_list, 0);
        // The held row must cancel o3, its own order, not o2, which now sits at position 1.
        cancel(row, "Late");
        assertEquals("4", get("Order/o3/status"));
        assertEquals("0", get("Order/o2/status"));
    }

    @Test
    public void noOrdersSaysSo() {
        signIn("9000000031");
        OrderActivity activity = start(OrderActivity.class);
        // With no order for this user, the empty message is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_id_empty_order_txt).getVisibility());
    }

    @Test
    public void orderDetailShowsItsItemsAndAddress() {
        putItem("a", "Kurta", 1000, 10);
        // The second entry names an item missing from Items; its row still shows the stored
        // quantity and price.
        put("Order/o1", map("address", map("firstName", "Asha", "city", "Delhi", "pincode", "110001"),
                "items", map("0", map("itemId", "a", "quantity", 2, "price", 1800), "1", map("itemId", "gone", "quantity", 1, "price", 50))));
        OrderItemDetailActivity activity = start(OrderItemDetailActivity.class, "orderId", "o1");
        View row = row(activity, R.id.order_detail_activity_item_list, 0);
        // The looper is drained after the row binds, so reads the row started finish before its
        // text is checked.
        idle();
        assertEquals("Kurta", text(row.findViewById(R.id.order_detail_item_layout_item_name)));
        assertEquals("Items: 2", text(row.findViewById(R.id.order_detail_item_layout_item_number)));
        // The stored line price, 1800, is shown as is.
        assertEquals("Price: ₹1800", text(row.findViewById(R.id.order_detail_item_layout_item_price)));
        assertTrue(text(activity, R.id.order_activity_detail_address).contains("City : \tDelhi\nPincode : \t110001"));
        row = row(activity, R.id.order_detail_activity_item_list, 1);
        idle();
        // A missing item still shows its stored price of 50.
        assertEquals("Price: ₹50", text(row.findViewById(R.id.order_detail_item_layout_item_price)));
    }

    @Test
    public void notificationsShowNewestOnTopWithTheirCount() {
        signIn("9000000032");
        put("Notification/" + uid(), map("n1", map("topic", "Old", "desc", "first", "date", 1000L),
                "n2", map("topic", "New", "desc", "second", "date", 1700000000000L)));
        NotificationActivity activity = start(NotificationActivity.class);
        View older = row(activity, R.id.notification_activity_notification_list, 0);
        View newer = row(activity, R.id.notification_activity_notification_list, 1);
        assertEquals("New", text(newer.findViewById(R.id.notification_list_layout_topic)));
        // Position 1, with the later date, is drawn above position 0, so the list shows the newest
        // on top.
        assertTrue(newer.getTop() < older.getTop());
        // The date text joins date and time with " at ".
        assertTrue(text(newer.findViewById(R.id.notification_list_layout_date)).contains(" at "));
        // The action bar title carries the notification count.
        assertEquals("Notifications (2)", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutUsShowsTheInfoAndBothDevelopers() {
        // Developers 01 and 02 fill the first and second name fields.
        put("AboutUs", map("AdditionalInfo", "Fresh every morning",
                "developers", map("01", map("name", "Rahul", "image", ""), "02", map("name", "Priya", "image", ""))));
        AboutUsActivity activity = start(AboutUsActivity.class);
        assertEquals("Fresh every morning", text(activity, R.id.about_us_activity_addition_info_txt));
        assertEquals("Rahul", text(activity, R.id.about_us_activity_first_developer_name));
        assertEquals("Priya", text(activity, R.id.about_us_activity_second_developer_name));
    }

    @Test
    public void myAddressesShowsItsScreen() {
        AddressActivity activity = start(AddressActivity.class);
        // The first child of the content frame, the screen's layout, must be on screen.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).isShown());
    }
}
