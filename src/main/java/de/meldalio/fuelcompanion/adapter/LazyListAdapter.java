package de.meldalio.fuelcompanion.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base for list adapters that inflate one layout per row and keep a holder in the row view's tag,
 * so recycled rows skip the view lookups.
 */
public abstract class LazyListAdapter<E, VIEWHOLDER> extends ListAdapter<E> {

    private int layoutRes;
    private LayoutInflater inflater;

    public LazyListAdapter(int layoutRes) {
        this(null, layoutRes);
    }

    public LazyListAdapter(List<E> objects, int layoutRes) {
        super(objects);
        this.layoutRes = layoutRes;
    }

    /**
     * @return a new instance of {@code VIEWHOLDER}
     */
    public abstract VIEWHOLDER createHolder();

    /**
     * Fills the given {@code VIEWHOLDER} with the data of the entry in the given list position
     *
     * @param object the object representing this position
     * @param position the position in the list
     * @param holder the ViewHolder
     */
    public abstract void fillViewHolder(E object, int position, VIEWHOLDER holder);

    /**
     * Initializes the given {@code VIEWHOLDER} with the corresponding views
     *
     * @param view the displayed view to read the view elements from
     * @param holder the ViewHolder which should be initialized
     */
    public abstract void initViewHolder(View view, VIEWHOLDER holder);

    @Override
    @SuppressWarnings("unchecked")
    public final View getView(int position, View convertView, ViewGroup parent) {

        VIEWHOLDER holder;
        if (convertView == null) {
            // The inflater is created on first use from the parent's context, because the
            // constructors take no context.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(layoutRes, parent, false);
            try {
                holder = createHolder();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            initViewHolder(convertView, holder);
            // The recycled branch reads this tag back, so a reused view always carries a holder
            // that initViewHolder has already filled.
            convertView.setTag(holder);
        } else {
            // The cast relies on every convertView having been inflated here, with a VIEWHOLDER as
            // its tag.
            holder = (VIEWHOLDER) convertView.getTag();
        }

        // This runs for new and recycled rows alike, so fillViewHolder must overwrite everything
        // it may have set for an earlier position.
        fillViewHolder(getObject(position), position, holder);

        return convertView;
    }
}
