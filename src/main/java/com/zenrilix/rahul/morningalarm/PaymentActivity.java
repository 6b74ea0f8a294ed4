/*
 * Runs checkout for the signed-in user's cart: loads the cart rows, prices each item from the
 * catalog, shows the totals, optionally applies a coupon, then writes an order and empties the
 * cart. onCreate starts getData, which leads to getPrice and then getPriceDetail through chained
 * single-value database reads. Placing an order runs getAddress, then getOrderItemDetails, then
 * sendDataToOrder. The coupon path runs checkCoupon, then checkCouponData, and rewrites the shared
 * price field. The running totals, the per-item price map and the progress dialog are shared by
 * all these callbacks, so the order flow depends on the load flow having filled them first.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zenrilix.rahul.morningalarm.Model.Address;
import com.zenrilix.rahul.morningalarm.Model.Cart;
import com.zenrilix.rahul.morningalarm.Model.OrderItemDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private RadioButton cashOnDeliveryRadioButton;
    private Button placeOrderBtn,couponApplyBtn;
    private TextView priceDetailTxt,totalpriceTxt;
    private EditText couponCodeEdt;
    private DatabaseReference cartData,orderData,addressData,itemData,couponData;
    /**
     * Cart rows for the current user, in the order the query returned them. Index i here lines up
     * with index i in cartKeyList and with key i in localPrice.
     */
    List<Cart> cartList=new ArrayList<>();
    List<OrderItemDetail>itemDetailList=new ArrayList<>();
    /**
     * Maps a cart row index to that row's discounted line total. Its size equals cartList's size
     * only after every item lookup has answered.
     */
    Map<Integer,Integer>localPrice=new HashMap<>();
    List<String>cartKeyList=new ArrayList<>();
    private Address address;
    /**
     * Reused across attempts, so each put overwrites the value from a previous attempt rather than
     * adding to it.
     */
    Map orderMap=new HashMap();
    Map orderItemMap=new HashMap();
    /**
     * Running sums in whole currency units. price is the discounted payable amount, lowered again
     * by a coupon. mrp is the undiscounted total.
     */
    int price=0,mrp=0;
    private boolean couponAvailable=false;
    private String couponKey;
    /**
     * Set only after a coupon's discount has been subtracted from price. It blocks a second apply
     * and tells sendDataToOrder to record the coupon use.
     */
    private boolean isCouponApplyed=false;
    private Toolbar mToolbar;

     /**
      * The shared busy indicator. Its isShowing state also serves as the guard against a repeat
      * order tap.
      */
     ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mToolbar=findViewById(R.id.payment_activity_appBar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        getSupportActionBar().setTitle("Payments");

        address=new Address();

        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setMessage("loading");

        mAuth=FirebaseAuth.getInstance();
        cartData= FirebaseDatabase.getInstance().getReference("Cart");
        orderData=FirebaseDatabase.getInstance().getReference("Order");
        addressData=FirebaseDatabase.getInstance().getReference("address");
        itemData=FirebaseDatabase.getInstance().getReference("Items");
        couponData=FirebaseDatabase.getInstance().getReference("Coupon");
        cashOnDeliveryRadioButton=findViewById(R.id.payment_activity_cashOnDelivery_radioButton);
        priceDetailTxt=findViewById(R.id.payment_activity_priceDetail);
        totalpriceTxt=findViewById(R.id.payment_activity_totalPrice);
        placeOrderBtn=findViewById(R.id.payment_activity_placeOrder);
        couponCodeEdt=findViewById(R.id.payment_activity_coupon_code_edt);
        couponApplyBtn=findViewById(R.id.payment_activity_coupon_code_btn);

        // Cash on delivery is the only accepted mode. A valid choice starts the chain getAddress,
        // then getOrderItemDetails, then sendDataToOrder, using the address id passed in by the
        // launching intent.
        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the dialog is up would place the same order again.
                if(mProgressDialog.isShowing()) return;
                if(cashOnDeliveryRadioButton.isChecked()){
                    mProgressDialog.show();
                    getAddress(getIntent().getStringExtra("addressId"));
                }else{
                    Toast.makeText(PaymentActivity.this,"Select a payment mode",Toast.LENGTH_SHORT).show();
                }
            }
        });

        couponApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The applied coupon's discount is already in the price.
                if(isCouponApplyed) return;
                // Codes are assumed to be exactly six characters, so other lengths are rejected
                // without a database read.
                if(couponCodeEdt.getText().toString().length()!=6){
                    couponCodeEdt.setError("Incorrect Coupon Code!!!");
                    isCouponApplyed=false;
                }else{
                    checkCoupon(couponCodeEdt.getText().toString());
                }
            }
        });
        // The dialog stays up until the cart and prices load. getPriceDetail or an error path
        // dismisses it.
        mProgressDialog.show();
        getData();
    }

    /**
     * Reads every coupon and compares each child's "code" value with the entered text. A match
     * hands that coupon's key to checkCouponData. Every child is expected to have a "code" value,
     * or toString would throw.
     */
    private void checkCoupon(final String couponCode) {
        couponData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                couponAvailable=false;
                for(DataSnapshot data:snapshot.getChildren()){
                    if(data.child("code").getValue().toString().equals(couponCode)){
                        couponAvailable=true;
                        couponKey=data.getKey();
                        checkCouponData(couponKey);
                    }
                }
                // couponAvailable was reset at the start of this callback, so it reflects only
                // this scan.
                if(!couponAvailable){
                    mProgressDialog.dismiss();
                    couponCodeEdt.setError("Incorrect Coupon Code!!!");
                    couponApplyBtn.setText("Apply");
                    isCouponApplyed=false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mProgressDialog.dismiss();
                Toast.makeText(PaymentActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks the coupon's flags in this order: active, not yet used by this user, and price above
     * its minimum. Only then does it subtract the discount from price and redraw the totals.
     */
    private void checkCouponData(String key) {
        couponData.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only a stored boolean true counts as active. A string "true" or a missing value
                // fails or throws.
                if(snapshot.child("workingCondition").getValue().equals(true)){
                    // The user ids under "users" are written by sendDataToOrder after an order
                    // that used this coupon.
                    if(snapshot.child("users").child(mAuth.getCurrentUser().getUid()).exists()){
                        mProgressDialog.dismiss();
                        couponCodeEdt.setError("You already used this coupon!!!");
                        couponApplyBtn.setText("Apply");
                        isCouponApplyed=false;
                    }else{
                        // The payable amount must be strictly greater than the minimum. With a
                        // minimum of 500, a price of 500 is rejected and 501 passes.
                        if(Integer.parseInt(snapshot.child("minimumTransiction").getValue().toString())<price){
                            couponApplyBtn.setText("Applyed");
                            // percentage discount, capped at "upto"
                            int off=(price*Integer.parseInt(snapshot.child("off").getValue().toString()))/100;
                            if(off<Integer.parseInt(snapshot.child("upto").getValue().toString())){
                                price=price-off;
                                // getPriceDetail redraws the totals and dismisses the dialog, so
                                // this success path needs no separate dismiss.
                                getPriceDetail();
                                isCouponApplyed=true;

                            }else{
                                price=price-Integer.parseInt(snapshot.child("upto").getValue().toString());
                                getPriceDetail();
                                isCouponApplyed=true;
                            }
                        }else{
                            mProgressDialog.dismiss();
                            couponCodeEdt.setError("You are not eligible for this coupon!!!");
                            couponApplyBtn.setText("Apply");
                            isCouponApplyed=false;
                        }
                    }
                }else{
                    mProgressDialog.dismiss();
                    couponCodeEdt.setError("Invalid Coupon Code!!!");
                    couponApplyBtn.setText("Apply");
                    isCouponApplyed=false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mProgressDialog.dismiss();
                Toast.makeText(PaymentActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the chosen delivery address. An address with no pincode is treated as none selected,
     * and the order stops there.
     */
    private void getAddress(String addressId) {
        addressData.child(addressId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Replaces the empty Address set in onCreate. The stored object becomes the
                // order's "address" field.
                address=snapshot.getValue(Address.class);
                if(address!=null && address.getPincode()!=null){
                    getOrderItemDetails();
                }else{
                    mProgressDialog.dismiss();
                    Toast.makeText(PaymentActivity.this,"Select a delivery address",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mProgressDialog.dismiss();
                Toast.makeText(PaymentActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds one OrderItemDetail per cart row from the row's item id, its quantity and its
     * localPrice entry. The lookup by index i works because getPrice keyed localPrice by cart row
     * index.
     */
    private void getOrderItemDetails() {
        itemDetailList.clear();
        // The order is built only once every item's price has arrived.
        for(int i=0;i<cartList.size() && localPrice.size()==cartList.size();i++){
            OrderItemDetail itemDetail=new OrderItemDetail(cartList.get(i).getItemId(),cartList.get(i).getQuantity(),localPrice.get(i));
            itemDetailList.add(itemDetail);
        }
        if(!itemDetailList.isEmpty()){
            sendDataToOrder();
        }else{
            mProgressDialog.dismiss();
            Toast.makeText(PaymentActivity.this,"Item prices are not ready, check your cart",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the order under a new push key with the current totals and the item list, and the
     * delivery time is taken from the launching intent. Only when that write succeeds does it
     * delete the cart rows and, if a coupon was applied, mark it used. It then opens
     * ConfirmOrderActivity.
     */
    private void sendDataToOrder() {
        orderMap.put("address",address);
        // A placeholder the database replaces with its own server time when it stores the order.
        orderMap.put("time",ServerValue.TIMESTAMP);
        orderMap.put("userId", mAuth.getCurrentUser().getUid());
        orderMap.put("quantity",cartList.size());
        orderMap.put("price",price);
        // New orders start with status "0", stored as a string.
        orderMap.put("status","0");
        orderMap.put("timeToDeliver",getIntent().getStringExtra("deliveryTime"));

        orderMap.put("items",itemDetailList);


        // The key is generated on the client before the write, so it can be passed to
        // ConfirmOrderActivity as "orderId".
        final String orderKey=orderData.push().getKey();

        orderData.child(orderKey).setValue(orderMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                       if(task.isSuccessful()){
                           cartList.clear();
                           // Cart rows are removed by the keys collected in getData. These deletes
                           // are not awaited before leaving the screen.
                           for(int i=0;i<cartKeyList.size();i++){
                               cartData.child(cartKeyList.get(i)).removeValue();
                           }
                           if(isCouponApplyed){
                               // Adding this user's id under the coupon's "users" is what makes
                               // checkCouponData reject the same coupon next time.
                               couponData.child(couponKey).child("users").child(mAuth.getCurrentUser().getUid()).setValue(true)
                                       .addOnCompleteListener(new OnCompleteListener<Void>() {
                                           @Override
                                           public void onComplete(@NonNull Task<Void> task) {
                                               mProgressDialog.dismiss();
                                               if(task.isSuccessful()){
                                                   Intent intent=new Intent(PaymentActivity.this, ConfirmOrderActivity.class);
                                                   // Clears the task so that pressing back from the
                                                   // confirmation cannot return to this payment screen.
                                                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                   intent.putExtra("confirmation","success");
                                                   intent.putExtra("orderId",orderKey);
                                                   startActivity(intent);
                                                   finish();
                                               }else{
                                                   Toast.makeText(PaymentActivity.this,task.getException().getMessage(),Toast.LENGTH_SHORT).show();

                                               }
                                           }
                                       });
                           }else{
                               mProgressDialog.dismiss();
                               Intent intent=new Intent(PaymentActivity.this, ConfirmOrderActivity.class);
                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                               intent.putExtra("confirmation","success");
                               intent.putExtra("orderId",orderKey);
                               startActivity(intent);
                               finish();
                           }
                       }else{
                           mProgressDialog.dismiss();
                           Toast.makeText(PaymentActivity.this,task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                       }

                    }
                });

    }

    /**
     * Queries cart rows whose "userId" equals the signed-in user's id. It fills cartList and
     * cartKeyList in step, then starts the price lookups. A signed-in user is required here.
     */
    private void getData() {
        cartData.orderByChild("userId").equalTo(mAuth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for(DataSnapshot data:snapshot.getChildren()){
                            cartList.add(data.getValue(Cart.class));
                            cartKeyList.add(data.getKey());
                        }
                        // With an empty cart there is nothing to price, so the totals stay blank
                        // and only the dialog is dismissed.
                        if(!cartList.isEmpty()){
                            getPrice();
                        }else{
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        mProgressDialog.dismiss();
                        Toast.makeText(PaymentActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Starts one catalog read per cart row, all at once. Answers can arrive in any order, so each
     * callback adds to the shared totals and writes localPrice under its own captured index.
     */
    private void getPrice() {

        for(int i=0;i<cartList.size();i++){
            final int finalI = i;
            itemData.child(cartList.get(i).getItemId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // An item since removed from the catalog has no price, so no order is built.
                    if(!snapshot.exists()){
                        mProgressDialog.dismiss();
                        return;
                    }
                    // The line total is mrp minus an integer percentage of mrp, times quantity.
                    // For example, mrp 200, discount 15 and quantity 3 give 15*200/100 = 30, then
                    // (200-30)*3 = 510.
                    price+=(Integer.parseInt(snapshot.child("mrp").getValue().toString())-
                            (Integer.parseInt(snapshot.child("discount").getValue().toString())*
                                    Integer.parseInt(snapshot.child("mrp").getValue().toString())/100))*
                            cartList.get(finalI).getQuantity();
                    // The undiscounted line total, used by getPriceDetail to show how much was
                    // saved.
                    mrp+=(Integer.parseInt(snapshot.child("mrp").getValue().toString())*
                            cartList.get(finalI).getQuantity());
                    localPrice.put(finalI,(Integer.parseInt(snapshot.child("mrp").getValue().toString())-
                            (Integer.parseInt(snapshot.child("discount").getValue().toString())*
                                    Integer.parseInt(snapshot.child("mrp").getValue().toString())/100))*
                            cartList.get(finalI).getQuantity());
                    // Redraws after each answer, so the totals build up on screen as the item
                    // reads come in.
                    if(price!=0){
                        getPriceDetail();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    mProgressDialog.dismiss();
                    Toast.makeText(PaymentActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The shown discount is mrp minus price, so it includes any coupon. For example, mrp 600 and
     * price 470 after a coupon show a discount of 130.
     */
    private void getPriceDetail() {
        int discount=mrp-price;
        StringBuilder priceDetail=new StringBuilder();
        priceDetail.append("Items:\t\t"+cartList.size()+"\n");
        priceDetail.append("Total Price:\t\t"+mrp+"\n");
        priceDetail.append("Discount:\t\t"+discount+"\n");
        priceDetail.append("Delivery Charges:\t\t₹0");
        priceDetailTxt.setText(priceDetail);
        totalpriceTxt.setText("Payable Amount:\t\t₹"+price);
        mProgressDialog.dismiss();
    }
}
