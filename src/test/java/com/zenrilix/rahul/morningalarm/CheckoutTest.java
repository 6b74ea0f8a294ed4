/*
 * Drives checkout against the database: adding or choosing a delivery address on SelectAddress,
 * picking a delivery time, applying coupons, placing a cash-on-delivery order on PaymentActivity,
 * and the confirmation screen. Each test signs in through Shop.signIn, seeds data with put and
 * starts the screen with start. It then acts through tap, whose looper drain lets database
 * callbacks and dialogs finish before the assertion. payment() builds the cart, address and coupon
 * data the payment tests share, and FixedGeocoder replaces Geocoder only in the test whose @Config
 * names it.
 */
package com.zenrilix.rahul.morningalarm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.zenrilix.rahul.morningalarm.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** Geocoder whose answer the test sets, since the screen makes its own Geocoder. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static because the screen builds its own Geocoder out of the test's reach; the test must
         * set it before the tap that looks up the address.
         */
        static List<Address> answer;

        /**
         * Replaces Geocoder.getFromLocation while the shadow is active, ignoring the coordinates
         * and maxResults.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /**
     * Reads the error shown by the TextInputLayout with this id as a String, or null when it shows
     * none.
     */
    private static String error(View popup, int id) {
        CharSequence error = ((TextInputLayout) popup.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Types into the EditText inside the layout; unlike tap, it does not drain the looper.
     */
    private static void fill(View popup, int id, String text) {
        ((TextInputLayout) popup.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void newAddressIsCheckedInOrderThenSavedAndChosenForInstantDelivery() {
        signIn("9000000020");
        put("availability/p1/pincode", "110001");
        SelectAddress activity = start(SelectAddress.class);
        tap(activity, R.id.select_address_activity_addNewAddress);
        View popup = activity.addNewAddressWindow.getContentView();
        // Each row gives the text typed before this save and the error message then expected.
        String[][] steps = {
                {"firstName", "", "enter your name"}, {"mobileNumber", "Asha", "enter valid phone number"},
                {"pincode", "9876543210", "Enter pincode number"}, {"pincode", "11000", "enter valid pincode"},
                {"area", "110002", "enter your area or colony"}, {"city", "MG Road", "Required"},
                {"houseNumber", "Delhi", "Required"}, {"pincode", "12", "delivery is not avilable for this address"}};
        // fields[i] is the layout whose error step i checks; pincode is checked three times:
        // empty, badly formed, and outside the delivery area.
        int[] fields = {R.id.add_new_address_layout_firstName, R.id.add_new_address_layout_mobileNumber,
                R.id.add_new_address_layout_pincode, R.id.add_new_address_layout_pincode, R.id.add_new_address_layout_area,
                R.id.add_new_address_layout_city, R.id.add_new_address_layout_houseNumber, R.id.add_new_address_layout_pincode};
        // filled is fields moved one place. Step i types steps[i][1] into the field step i-1
        // rejected, and step 0 types nothing, so each save gets one rule further. For pincode,
        // step 3 types 11000, five digits, and gets the format error; step 4 types 110002, which
        // passes. After step 7 fills the house number, 110002 still fails, because availability
        // lists only 110001.
        int[] filled = {0, R.id.add_new_address_layout_firstName, R.id.add_new_address_layout_mobileNumber,
                R.id.add_new_address_layout_pincode, R.id.add_new_address_layout_pincode, R.id.add_new_address_layout_area,
                R.id.add_new_address_layout_city, R.id.add_new_address_layout_houseNumber};
        for (int i = 0; i < steps.length; i++) {
            if (filled[i] != 0) fill(popup, filled[i], steps[i][1]);
            tap(popup.findViewById(R.id.add_new_address_layout_saveBtn));
            assertEquals(steps[i][2], error(popup, fields[i]));
        }
        // No refused save may write anything under address.
        assertNull(get("address"));

        // With the seeded pincode 110001 every rule passes, and the address is saved under a
        // generated key.
        fill(popup, R.id.add_new_address_layout_pincode, "110001");
        tap(popup.findViewById(R.id.add_new_address_layout_saveBtn));
        Map<?, ?> saved = (Map<?, ?>) get("address");
        // The only child of address is that key, later expected as the addressId extra.
        String key = (String) saved.keySet().iterator().next();
        assertEquals(uid(), ((Map<?, ?>) saved.get(key)).get("userId"));
        assertEquals("110001", ((Map<?, ?>) saved.get(key)).get("pincode"));

        // Tapping the new address opens the delivery-time popup; choosing instant starts
        // PaymentActivity.
        tap(row(activity, R.id.select_address_activity_addressList, 0));
        tap(activity.selectDeliveryTimeWindow.getContentView().findViewById(R.id.select_delivery_time_layout_instant));
        // start cleared earlier started activities, so this is the one the instant tap started.
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(key, payment.getStringExtra("addressId"));
        assertEquals("Instant", payment.getStringExtra("deliveryTime"));
    }

    @Test
    public void aChosenDateAndTimeIsSentAsTheDeliveryTime() {
        signIn("9000000021");
        put("address/a1", map("firstName", "Asha", "pincode", "110001", "userId", uid()));
        SelectAddress activity = start(SelectAddress.class);
        tap(row(activity, R.id.select_address_activity_addressList, 0));
        tap(activity.selectDeliveryTimeWindow.getContentView().findViewById(R.id.select_delivery_time_layout_custom));
        // Choosing a custom time shows a date dialog that holds the picker.
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) date.findViewById(R.id.select_delivery_time_custom_calender_layout_date_picker);
        // The minimum date must be later than one day before now, so older days cannot be picked.
        assertTrue(picker.getMinDate() > System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        tap(date.getButton(AlertDialog.BUTTON_POSITIVE));
        // Accepting the date shows a time dialog, now the latest one, which is accepted with its
        // initial time.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals("a1", payment.getStringExtra("addressId"));
        // deliveryTime ends with two spaces and the accepted time, 10:12.
        assertTrue(payment.getStringExtra("deliveryTime").endsWith("  10:12"));
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void currentLocationAsksForThePermissionThenFillsTheAddress() {
        signIn("9000000022");
        SelectAddress activity = start(SelectAddress.class);
        tap(activity, R.id.select_address_activity_addNewAddress);
        View popup = activity.addNewAddressWindow.getContentView();
        // The permission is not granted yet, so this first tap only asks for fine location.
        tap(popup.findViewById(R.id.add_new_address_layout_current_location_btn));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the second tap reads the GPS location set below and asks
        // the geocoder for an address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6);
        here.setLongitude(77.2);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address found = new Address(Locale.ENGLISH);
        found.setLocality("Delhi");
        found.setPostalCode("110001");
        found.setSubLocality("Connaught Place");
        found.setFeatureName("Park");
        found.setAddressLine(0, "12 Janpath");
        // Must be set before the tap; the shadow returns it whatever the coordinates.
        FixedGeocoder.answer = Collections.singletonList(found);
        tap(popup.findViewById(R.id.add_new_address_layout_current_location_btn));
        String[] expected = {"Delhi", "110001", "Connaught Place", "Park", "12 Janpath"};
        int[] ids = {R.id.add_new_address_layout_city, R.id.add_new_address_layout_pincode, R.id.add_new_address_layout_area,
                R.id.add_new_address_layout_landmark, R.id.add_new_address_layout_houseNumber};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextInputLayout) popup.findViewById(ids[i])).getEditText().getText().toString());
        }
    }

    /** A cart of 900 + 2 x 500 (mrp 2000) and a saved address. */
    private static PaymentActivity payment() {
        signIn("9000000023");
        // Item a is 1000 less 10 percent, 900, once; item b is 500 undiscounted, twice, 1000. So
        // the MRP is 2000, the discount 100 and the payable amount 1900.
        putItem("a", "A", 1000, 10);
        putItem("b", "B", 500, 0);
        putCartEntry("c1", "a", 1);
        putCartEntry("c2", "b", 2);
        put("address/addr1", map("firstName", "Asha", "pincode", "110001", "userId", uid()));
        // One coupon per refusal: OFFXXX is switched off, USED10 already lists this user, and
        // BIG100 needs 5000 against 1900. SAVE10 gives 10 percent up to 500, and HALF50 gives 50
        // percent up to 300.
        put("Coupon", map(
                "k1", map("code", "OFFXXX", "workingCondition", false),
                "k2", map("code", "USED10", "workingCondition", true, "users", map(uid(), true)),
                "k3", map("code", "BIG100", "workingCondition", true, "minimumTransiction", 5000, "off", 10, "upto", 100),
                "k4", map("code", "SAVE10", "workingCondition", true, "minimumTransiction", 1000, "off", 10, "upto", 500),
                "k5", map("code", "HALF50", "workingCondition", true, "minimumTransiction", 100, "off", 50, "upto", 300)));
        // start drains the looper, so cart prices and totals are loaded when the screen is
        // returned.
        return start(PaymentActivity.class, "addressId", "addr1", "deliveryTime", "Instant");
    }

    private static String applyCoupon(PaymentActivity activity, String code) {
        type(activity, R.id.payment_activity_coupon_code_edt, code);
        tap(activity, R.id.payment_activity_coupon_code_btn);
        // A refused coupon leaves its reason as the error on the code box; null is returned when
        // none is set.
        CharSequence error = ((EditText) activity.findViewById(R.id.payment_activity_coupon_code_edt)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void couponsAreRefusedForEachReasonAndAPercentOffIsApplied() {
        PaymentActivity activity = payment();
        // The payable 1900 is the 2000 MRP less the 100 item discount.
        assertEquals("Payable Amount:\t\t₹1900", text(activity, R.id.payment_activity_totalPrice));
        assertTrue(text(activity, R.id.payment_activity_priceDetail).contains("Total Price:\t\t2000\nDiscount:\t\t100"));
        // A three-letter code and an unknown six-letter code get the same message.
        assertEquals("Incorrect Coupon Code!!!", applyCoupon(activity, "ABC"));
        assertEquals("Incorrect Coupon Code!!!", applyCoupon(activity, "NOPE12"));
        assertEquals("Invalid Coupon Code!!!", applyCoupon(activity, "OFFXXX"));
        // USED10 is working, but its users map holds this user's uid.
        assertEquals("You already used this coupon!!!", applyCoupon(activity, "USED10"));
        // BIG100 needs a 5000 minimum, and the cart comes to 1900.
        assertEquals("You are not eligible for this coupon!!!", applyCoupon(activity, "BIG100"));
        // SAVE10 passes its 1000 minimum. 10 percent of the payable 1900 is 190, under the 500
        // cap, leaving 1710; taking it from the 2000 MRP would give 1700.
        applyCoupon(activity, "SAVE10");
        assertEquals("Payable Amount:\t\t₹1710", text(activity, R.id.payment_activity_totalPrice));
        // Applying the same code twice must not take another 190 off.
        applyCoupon(activity, "SAVE10");
        assertEquals("Payable Amount:\t\t₹1710", text(activity, R.id.payment_activity_totalPrice));
    }

    @Test
    public void cashOnDeliveryWritesTheOrderEmptiesTheCartAndUsesTheCappedCoupon() {
        PaymentActivity activity = payment();
        // No payment mode is chosen yet, so placing the order shows a toast.
        tap(activity, R.id.payment_activity_placeOrder);
        assertEquals("Select a payment mode", ShadowToast.getTextOfLatestToast());

        // Half of 1900 is 950, capped at 300, so 1600 is payable.
        applyCoupon(activity, "HALF50");
        assertEquals("Payable Amount:\t\t₹1600", text(activity, R.id.payment_activity_totalPrice));
        tap(activity, R.id.payment_activity_cashOnDelivery_radioButton);
        tap(activity, R.id.payment_activity_placeOrder);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals("success", confirm.getStringExtra("confirmation"));
        Map<?, ?> order = (Map<?, ?>) get("Order/" + confirm.getStringExtra("orderId"));
        // The database gives whole numbers back as Long.
        assertEquals(1600L, order.get("price"));
        assertEquals("0", order.get("status"));
        assertEquals(uid(), order.get("userId"));
        assertEquals("Instant", order.get("timeToDeliver"));
        assertEquals("110001", ((Map<?, ?>) order.get("address")).get("pincode"));
        // Items are keyed by position, and each price is the line total: 900 x 1 for a and 500 x 2
        // for b.
        assertEquals(map("0", map("itemId", "a", "quantity", 1L, "price", 900L),
                "1", map("itemId", "b", "quantity", 2L, "price", 1000L)), order.get("items"));
        // Placing the order removes every cart entry.
        assertNull(get("Cart"));
        // The used coupon records this user, which is what refuses USED10 in the coupon test.
        assertEquals(true, get("Coupon/k5/users/" + uid()));
    }

    @Test
    public void placeOrderWaitsForEveryPriceAndPlacesOneOrderOnADoubleTap() {
        payment();
        // A second PaymentActivity for the same data, without deliveryTime and only created, so
        // nothing has drained the looper for it yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("addressId", "addr1");
        PaymentActivity early = Robolectric.buildActivity(PaymentActivity.class, intent).create().get();
        early.mProgressDialog.cancel();
        early.findViewById(R.id.payment_activity_cashOnDelivery_radioButton).performClick();
        // tap clicks before it drains the looper. This press therefore comes before any item price
        // has arrived and must write no order; the drain that follows brings the prices in.
        tap(early, R.id.payment_activity_placeOrder);
        assertNull(get("Order"));

        // There are two presses before any drain, the second through tap; only one order, holding
        // both items, may be written.
        early.findViewById(R.id.payment_activity_placeOrder).performClick();
        tap(early, R.id.payment_activity_placeOrder);
        Map<?, ?> orders = (Map<?, ?>) get("Order");
        assertEquals(1, orders.size());
        assertEquals(2, ((Map<?, ?>) ((Map<?, ?>) orders.values().iterator().next()).get("items")).size());
    }

    @Test
    public void anItemThatLeftTheCatalogStopsTheOrderWithAMessage() {
        signIn("9000000024");
        // Item gone has no entry under Items, so its price never arrives.
        putCartEntry("c1", "gone", 1);
        put("address/addr1", map("firstName", "Asha", "pincode", "110001", "userId", uid()));
        PaymentActivity activity = start(PaymentActivity.class, "addressId", "addr1");
        tap(activity, R.id.payment_activity_cashOnDelivery_radioButton);
        tap(activity, R.id.payment_activity_placeOrder);
        // The order is stopped with this toast, and nothing reaches Order.
        assertEquals("Item prices are not ready, check your cart", ShadowToast.getTextOfLatestToast());
        assertNull(get("Order"));
    }

    @Test
    public void orderConfirmationNamesTheOrderAndLeadsHome() {
        ConfirmOrderActivity activity = start(ConfirmOrderActivity.class, "confirmation", "success", "orderId", "1700000000000");
        // The message shows the order id after a #ODD2018 prefix.
        assertTrue(text(activity, R.id.confirm_order_activity_message_txt).contains("#ODD20181700000000000"));
        tap(activity, R.id.confirm_order_activity_home_btn);
        assertEquals("HomeActivity", next(activity));
    }
}
