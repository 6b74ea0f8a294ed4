package com.zenrilix.rahul.morningalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start screens as Android does, tap and type, and sign in through the app's own screens. */
final class Shop {

    private Shop() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Writes a value through the database's own calls. */
    static void put(String path, Object value) {
        db(path).setValue(value);
        idle();
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static void putItem(String id, String name, int mrp, int discount) {
        put("Items/" + id, map("name", name, "image", "", "mrp", mrp, "discount", discount));
    }

    /** A cart entry of the signed-in user. */
    static void putCartEntry(String key, String itemId, int quantity) {
        put("Cart/" + key, map("userId", uid(), "itemId", itemId, "quantity", quantity));
    }

    static Object get(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Starts a screen with string extras given as name, value pairs. */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The screen the activity started last, or null. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replace(".", "");
    }

    /** Lays a list out 1080 pixels wide and height pixels tall. */
    private static RecyclerView layOut(Activity activity, int listId, int height) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    /** Lays out a list and gives its row at position. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView.ViewHolder holder = layOut(activity, listId, 4000).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Shows a list in a short window and scrolls it by dy pixels, as a finger would, so rows bind again. */
    static void scroll(Activity activity, int listId, int dy) {
        layOut(activity, listId, 500).scrollBy(0, dy);
        idle();
    }

    static int rows(Activity activity, int listId) {
        row(activity, listId, 0);
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Signs in on PhoneAuthActivity with the code the stand-in logs, and gives the screen it opened. */
    static String signIn(String number) {
        PhoneAuthActivity activity = start(PhoneAuthActivity.class);
        type(activity, R.id.phoneAuth_phone_number, number);
        tap(activity, R.id.phoneAuth_send_btn);
        type(activity, R.id.phoneAuth_verify_code, lastCode());
        tap(activity, R.id.phoneAuth_send_btn);
        return next(activity);
    }

    static String lastCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PhoneAuthProvider.LOG_TAG);
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A new phone user who signs up with an email and password, as SignUpActivity does it. */
    static String signUp(String number, String email, String password) {
        signIn(number);
        SignUpActivity activity = start(SignUpActivity.class);
        type(activity, R.id.sign_up_name_edt, "Asha");
        type(activity, R.id.sign_up_email_edt, email);
        type(activity, R.id.sign_up_password_edt, password);
        tap(activity, R.id.sign_up_btn);
        return uid();
    }
}
