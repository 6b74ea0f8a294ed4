/*
 * Exercises browsing and the cart: home tiles and menu, item lists with their wishlist hearts,
 * item detail, the wishlist screen and the cart's totals. Tests sign in through Shop.signIn when
 * they need a user, seed Items, Wishlist, Cart and Home nodes with put, then work rows through
 * row, rows and scroll. Several tests hold a row's view, change the data so positions shift or
 * rows rebind, and then tap the held view. This checks that each row acts on its own item or cart
 * entry rather than on whatever now sits at its old position.
 */
package com.zenrilix.rahul.morningalarm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.zenrilix.rahul.morningalarm.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /**
     * The third child of a cart row's quantity control; tapping it raises the quantity by one, as
     * c1 going from 1 to 2 shows.
     */
    private static View plus(View cartRow) {
        return ((ViewGroup) cartRow.findViewById(R.id.cart_layout_btn_item_number)).getChildAt(2);
    }

    @Test
    public void homeTilesAndViewAllOpenTheirItemLists() {
        put("Home/Category/c1", map("name", "Men", "image", ""));
        put("Home/MiddleCategory/m1", map("name", "Shoes", "image", ""));
        HomeActivity activity = start(HomeActivity.class);

        // A category tile passes its key and name, a middle tile passes its key, and View all
        // passes categoryTopId viewAll.
        tap(row(activity, R.id.home_activity_category_top_list, 0));
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("c1", intent.getStringExtra("categoryTopId"));
        assertEquals("Men", intent.getStringExtra("categoryName"));
        tap(row(activity, R.id.home_activity_middle_category_list, 0));
        assertEquals("m1", shadowOf(activity).getNextStartedActivity().getStringExtra("categoryMiddleId"));
        tap(activity, R.id.home_activity_view_all_txt);
        assertEquals("viewAll", shadowOf(activity).getNextStartedActivity().getStringExtra("categoryTopId"));

        // Screens with the user's own data need a signed-in user; the others open for anyone.
        shadowOf(activity).clickMenuItem(R.id.home_menu_cart);
        // Signed out, the cart menu opens LoginActivity, while About Us opens directly.
        assertEquals("LoginActivity", next(activity));
        shadowOf(activity).clickMenuItem(R.id.home_menu_about_us);
        assertEquals("AboutUsActivity", next(activity));
    }

    @Test
    public void signedInHomeShowsRecentlyViewedItemsAndOpensTheMenuScreens() {
        signIn("9000000010");
        putItem("i1", "Kurta", 499, 15);
        // Recently viewed is a set of item ids under the user's uid.
        put("RecentlyViewed/" + uid() + "/i1", true);
        HomeActivity activity = start(HomeActivity.class);
        // The recently viewed row opens the item by its id.
        tap(row(activity, R.id.home_activity_recently_view_list, 0));
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("i1", intent.getStringExtra("itemId"));
        shadowOf(activity).clickMenuItem(R.id.home_menu_wishlist);
        assertEquals("WishlistActivity", next(activity));
    }

    @Test
    public void itemListShowsTheDiscountedPriceAndTheHeartAddsToTheWishlist() {
        signIn("9000000011");
        putItem("i1", "Kurta", 499, 15);
        put("Home/Category/c1/items/i1", true);
        ItemListActivity activity = start(ItemListActivity.class, "categoryTopId", "c1", "categoryName", "Men");
        View row = row(activity, R.id.item_list_activity_item_list, 0);
        // 499 at 15 percent off shows as ₹425, not 424.15.
        assertEquals("₹425", text(row.findViewById(R.id.item_list_layout_item_price)));
        // Lets pending callbacks from binding finish before the heart is tapped.
        idle();
        // The heart writes true under Wishlist, the uid and the item id.
        tap(row.findViewById(R.id.item_list_layout_wishlist_img));
        assertEquals(true, get("Wishlist/" + uid() + "/i1"));
        tap(row);
        assertEquals("ItemDetailActivity", next(activity));

        // A category with no items still dismisses the loading dialog.
        start(ItemListActivity.class, "categoryTopId", "c9", "categoryName", "Kids");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachHeartFollowsItsOwnRowsWishlistEntry() {
        signIn("9000000012");
        putItem("a", "A", 100, 0);
        putItem("b", "B", 100, 0);
        put("Wishlist/" + uid() + "/a", true);
        // viewAll lists every item: a, then b.
        ItemListActivity activity = start(ItemListActivity.class, "categoryTopId", "viewAll");
        View rowA = row(activity, R.id.item_list_activity_item_list, 0);
        View rowB = row(activity, R.id.item_list_activity_item_list, 1);
        idle();
        // Item 0 sorts before a and b, shifting them down one place.
        putItem("0", "Z", 100, 0);
        row(activity, R.id.item_list_activity_item_list, 0);
        // Each heart must act on its own row's item after the shift: b, not wishlisted, is added,
        // and a, already wishlisted, is removed.
        tap(rowB.findViewById(R.id.item_list_layout_wishlist_img));
        assertEquals(true, get("Wishlist/" + uid() + "/b"));
        tap(rowA.findViewById(R.id.item_list_layout_wishlist_img));
        assertNull(get("Wishlist/" + uid() + "/a"));
    }

    @Test
    public void aRowShownAgainForAnotherItemShowsThatItemsHeart() {
        signIn("9000000013");
        // Twenty items, i10 to i29; only i10, at position 0, is in the wishlist.
        for (int i = 10; i < 30; i++) putItem("i" + i, "I", 100, 0);
        put("Wishlist/" + uid() + "/i10", true);
        ItemListActivity activity = start(ItemListActivity.class, "categoryTopId", "viewAll");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.item_list_activity_item_list);
        // Ten 100-pixel scrolls in a 500-pixel window recycle rows, so views that showed i10 get
        // rebound to other items.
        for (int step = 0; step < 10; step++) {
            scroll(activity, R.id.item_list_activity_item_list, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView heart = (ImageView) list.getChildAt(i).findViewById(R.id.item_list_layout_wishlist_img);
                // Every row past position 0 must show ic_favorite_black_24dp, the icon for an item
                // outside the wishlist.
                if (list.getChildAdapterPosition(list.getChildAt(i)) > 0) {
                    assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
                }
            }
        }
    }

    @Test
    public void itemDetailShowsTheItemRecordsTheViewAndAddsOneCartEntry() {
        signIn("9000000013");
        putItem("i1", "Kurta", 200, 15);
        ItemDetailActivity activity = start(ItemDetailActivity.class, "itemId", "i1");
        assertEquals("Kurta", text(activity, R.id.item_detail_activity_item_name));
        // 200 less 15 percent is 170.
        assertEquals("₹170", text(activity, R.id.item_detail_activity_item_price));
        // Opening the detail records the item under RecentlyViewed.
        assertEquals(true, get("RecentlyViewed/" + uid() + "/i1"));
        tap(activity, R.id.item_detail_activity_add_to_cart_btn);
        // A second add must neither create another entry nor raise the quantity.
        tap(activity, R.id.item_detail_activity_add_to_cart_btn);
        Map<?, ?> cart = (Map<?, ?>) get("Cart");
        assertEquals(1, cart.size());
        // The entry holds the user, the item and quantity 1, read back as Long.
        assertEquals(map("userId", uid(), "itemId", "i1", "quantity", 1L), cart.values().iterator().next());
    }

    @Test
    public void signedOutWishlistAndCartTapsOpenLogin() {
        putItem("i1", "Kurta", 200, 15);
        ItemListActivity list = start(ItemListActivity.class, "categoryTopId", "viewAll");
        // Signed out, the heart opens LoginActivity.
        tap(row(list, R.id.item_list_activity_item_list, 0).findViewById(R.id.item_list_layout_wishlist_img));
        assertEquals("LoginActivity", next(list));
        ItemDetailActivity detail = start(ItemDetailActivity.class, "itemId", "i1");
        tap(detail, R.id.item_detail_activity_add_to_cart_btn);
        assertEquals("LoginActivity", next(detail));
        // The signed-out add to cart wrote nothing.
        assertNull(get("Cart"));
    }

    @Test
    public void wishlistMovesAnItemToTheCartAndRemovesAnother() {
        signIn("9000000014");
        putItem("a", "A", 100, 0);
        putItem("b", "B", 100, 0);
        put("Wishlist/" + uid(), map("a", true, "b", true));
        WishlistActivity activity = start(WishlistActivity.class);
        assertEquals(2, rows(activity, R.id.wishlist_activity_wishlist_list));
        // Moving a to the cart writes an entry keyed by the uid followed by the item id, with
        // quantity 1, and drops a from the list.
        tap(row(activity, R.id.wishlist_activity_wishlist_list, 0).findViewById(R.id.wishlist_layout_btn_move_to_cart));
        assertEquals(1L, ((Map<?, ?>) get("Cart/" + uid() + "a")).get("quantity"));
        assertEquals(1, rows(activity, R.id.wishlist_activity_wishlist_list));
        tap(row(activity, R.id.wishlist_activity_wishlist_list, 0).findViewById(R.id.wishlist_layout_remove_btn));
        // Removing the last entry leaves no Wishlist node for the user.
        assertNull(get("Wishlist/" + uid()));
    }

    @Test
    public void cartKeepsItsTotalThroughAQuantityChangeAndARemove() {
        signIn("9000000015");
        // a is 200 less 15 percent, 170. b at 99 less 10 percent counts as 90 each, twice, 180, so
        // the total is 350.
        putItem("a", "A", 200, 15);
        putItem("b", "B", 99, 10);
        putCartEntry("c1", "a", 1);
        putCartEntry("c2", "b", 2);
        CartActivity activity = start(CartActivity.class);
        // rows lays the list out so each row binds; the drain then lets the totals settle.
        rows(activity, R.id.cart_activity_cart_list);
        idle();
        assertEquals("Items: 2", text(activity, R.id.cart_total_item));
        assertEquals("Price: ₹350", text(activity, R.id.cart_total_price));

        // The plus on row 0 raises c1 to quantity 2 in the database.
        tap(plus(row(activity, R.id.cart_activity_cart_list, 0)));
        assertEquals(2L, get("Cart/c1/quantity"));
        rows(activity, R.id.cart_activity_cart_list);
        idle();
        // The total is recomputed: 2 x 170 + 180 = 520.
        assertEquals("Price: ₹520", text(activity, R.id.cart_total_price));

        // Removing b leaves 340 and one item.
        tap(row(activity, R.id.cart_activity_cart_list, 1).findViewById(R.id.cart_layout_remove_btn));
        assertEquals("Price: ₹340", text(activity, R.id.cart_total_price));
        assertEquals("Items: 1", text(activity, R.id.cart_total_item));
        tap(activity, R.id.cart_continue_btn);
        assertEquals("SelectAddress", next(activity));
    }

    @Test
    public void cartTotalCountsEachRowOnceHoweverOftenItBinds() {
        signIn("9000000018");
        // Eight items at 100 each, one apiece in the cart, so the total is 800.
        for (int i = 0; i < 8; i++) {
            putItem("i" + i, "I", 100, 0);
            putCartEntry("c" + i, "i" + i, 1);
        }
        CartActivity activity = start(CartActivity.class);
        rows(activity, R.id.cart_activity_cart_list);
        // Scrolling far down and back in a 500-pixel window binds rows more than once; the total
        // must still count each row once.
        scroll(activity, R.id.cart_activity_cart_list, 5000);
        scroll(activity, R.id.cart_activity_cart_list, -5000);
        assertEquals("Price: ₹800", text(activity, R.id.cart_total_price));
    }

    @Test
    public void cartTotalIsRebuiltWhenTheUserComesBackToTheCart() {
        signIn("9000000019");
        putItem("a", "A", 200, 0);
        putItem("b", "B", 100, 0);
        putCartEntry("c1", "a", 1);
        putCartEntry("c2", "b", 1);
        // Built with a controller so the screen can be left and returned to.
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class).setup();
        rows(cart.get(), R.id.cart_activity_cart_list);
        idle();
        // The user leaves and returns; the total from before must not be added to.
        cart.pause().stop().restart().start().resume();
        idle();
        rows(cart.get(), R.id.cart_activity_cart_list);
        idle();
        tap(row(cart.get(), R.id.cart_activity_cart_list, 0).findViewById(R.id.cart_layout_remove_btn));
        // Removing a from 200 + 100 leaves 100; a doubled total would show more.
        assertEquals("Price: ₹100", text(cart.get(), R.id.cart_total_price));
    }

    @Test
    public void cartRowsActOnTheirOwnEntryAfterARowAboveIsRemoved() {
        signIn("9000000016");
        putItem("a", "A", 100, 0);
        putItem("b", "B", 100, 0);
        putCartEntry("c1", "a", 1);
        putCartEntry("c2", "b", 1);
        CartActivity activity = start(CartActivity.class);
        // rowB holds c2 at position 1.
        View rowB = row(activity, R.id.cart_activity_cart_list, 1);
        tap(row(activity, R.id.cart_activity_cart_list, 0).findViewById(R.id.cart_layout_remove_btn));
        // After c1 is removed, the list is laid out again, moving c2 to position 0.
        row(activity, R.id.cart_activity_cart_list, 0);
        // The held row's plus must still act on c2.
        tap(plus(rowB));
        assertEquals(2L, get("Cart/c2/quantity"));
        assertNull(get("Cart/c1"));
    }

    @Test
    public void aCartEntryWhoseItemLeftTheCatalogCanBeRemoved() {
        signIn("9000000014");
        // The entry's item is missing from Items, yet its row can still remove it.
        putCartEntry("c1", "gone", 1);
        CartActivity activity = start(CartActivity.class);
        tap(row(activity, R.id.cart_activity_cart_list, 0).findViewById(R.id.cart_layout_remove_btn));
        assertNull(get("Cart/c1"));
    }

    @Test
    public void anEmptyCartSaysSo() {
        signIn("9000000017");
        CartActivity activity = start(CartActivity.class);
        // An empty cart shows the message and hides the cart card.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_activity_no_item_in_cart_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cart_activity_cardview).getVisibility());
    }
}
