package de.meldalio.fuelcompanion.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter whose items can be replaced at once and read back.
 */
public class FilterableArrayAdapter<T> extends ArrayAdapter<T> {

    private final ArrayList<T> items;

    public FilterableArrayAdapter(Context context, int resource) {
        this(context, resource, new ArrayList<T>());
    }

    private FilterableArrayAdapter(Context context, int resource, ArrayList<T> items) {
        super(context, resource, items);
        this.items = items;
    }

    /**
     * Replaces all items and notifies the observers.
     */
    public void set(List<T> newItems) {
        setNotifyOnChange(false);
        clear();
        addAll(newItems);
        notifyDataSetChanged();
    }

    public List<T> getAll() {
        return items;
    }
}
