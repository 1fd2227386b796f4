/*
 * Lists route steps, one TextView per row, rendering each step's HTML instructions as styled text
 * through LazyListAdapter's inflate-once holder pattern.
 */
package de.meldalio.fuelcompanion.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.meldalio.fuelcompanion.model.directions.Step;
import de.meldalio.tanken.R;

public class StepAdapter extends LazyListAdapter<Step, StepAdapter.ViewHolder> {

    public StepAdapter() {
        super(R.layout.list_item_step);
    }

    @Override
    public ViewHolder createHolder() {
        return new ViewHolder();
    }

    @Override
    public void fillViewHolder(Step object, int position, ViewHolder holder) {
        // Html.fromHtml turns the instruction markup into spans for the TextView.
        holder.textView.setText(Html.fromHtml(object.getHtmlInstructions()));
    }

    @Override
    public void initViewHolder(View view, ViewHolder holder) {
        holder.textView = (TextView) view.findViewById(R.id.list_item_step_text);
    }

    class ViewHolder {

        private TextView textView;
    }
}
