/*
 * This stub has no getItem or getSnapshots, both of which FirebaseUI's adapter offers, so rows are
 * reached only through getRef and onBindViewHolder.
 */
package com.firebase.ui.database;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Replacement for FirebaseUI's FirebaseRecyclerAdapter (stubs/). While listening it keeps the rows of
 * its options in step with the database and tells the RecyclerView of each row inserted, changed,
 * removed or moved, so that only rows whose data changed are bound again.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> rows = new ArrayList<>();
    private DataSnapshot keys, data;
    private boolean listening;

    private final ValueEventListener keyListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            keys = snapshot;
            update();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            onError(error);
        }
    };

    private final ValueEventListener dataListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            data = snapshot;
            update();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            onError(error);
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        options.query.addValueEventListener(keyListener);
        if (options.dataRef != null) options.dataRef.addValueEventListener(dataListener);
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        options.query.removeEventListener(keyListener);
        if (options.dataRef != null) options.dataRef.removeEventListener(dataListener);
        keys = data = null;
        rows.clear();
        notifyDataSetChanged();
    }

    public DatabaseReference getRef(int position) {
        return rows.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, rows.get(position).getValue(options.modelClass));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    /** Called once the rows have caught up with the database, also when there are none. */
    public void onDataChanged() {
    }

    /**
     * Errors are dropped silently here, while FirebaseUI's default onError logs them as a warning.
     */
    public void onError(@NonNull DatabaseError error) {
    }

    /** Brings the rows to the latest data one step at a time, telling the RecyclerView of each step. */
    private void update() {
        if (keys == null || options.dataRef != null && data == null) return;
        Map<String, DataSnapshot> latest = new LinkedHashMap<>();
        for (DataSnapshot key : keys.getChildren()) {
            DataSnapshot row = options.dataRef == null ? key : data.child(key.getKey());
            if (row.exists()) latest.put(row.getKey(), row);
        }
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!latest.containsKey(rows.get(i).getKey())) {
                rows.remove(i);
                notifyItemRemoved(i);
            }
        }
        int position = 0;
        for (DataSnapshot row : latest.values()) {
            int at = indexOf(row.getKey());
            if (at < 0) {
                rows.add(position, row);
                notifyItemInserted(position);
            } else {
                if (at != position) {
                    rows.add(position, rows.remove(at));
                    notifyItemMoved(at, position);
                }
                boolean changed = !Objects.equals(rows.get(position).getValue(), row.getValue());
                rows.set(position, row);
                if (changed) notifyItemChanged(position);
            }
            position++;
        }
        onDataChanged();
    }

    private int indexOf(String key) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getKey().equals(key)) return i;
        }
        return -1;
    }
}
