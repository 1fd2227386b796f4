/*
 * Holds the items behind an Android BaseAdapter, reporting the list size as the count and each
 * position as its own id; setObjects copies the given list and tells attached views to refresh.
 */
package de.meldalio.fuelcompanion.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<E> extends BaseAdapter {

    private List<E> objs;

    public ListAdapter() {
        this(null);
    }

    public ListAdapter(List<E> objects) {
        objs = objects;
    }

    @Override
    public int getCount() {
        // A null list, as left by the no-argument constructor, counts as empty.
        return objs != null ? objs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    public void setObjects(List<E> objects) {
        this.objs = new ArrayList<E>(objects);
        notifyDataSetChanged();
    }

    protected E getObject(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
