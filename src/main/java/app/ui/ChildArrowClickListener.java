/*
 * Toggles a measure-type row's nested point list open or closed when its title is tapped, and
 * swaps the arrow drawable to match. The holder is captured at bind time, so each click acts on
 * that row's own views.
 */
package app.ui;

import android.view.View;

import com.example.velsaren.R;

public class ChildArrowClickListener implements View.OnClickListener {
    public final ExpandableAdapter.ChildAdapter.ChildHolder childHolder;

    public ChildArrowClickListener(ExpandableAdapter.ChildAdapter adapter, ExpandableAdapter.ChildAdapter.ChildHolder holder) {
        this.childHolder = holder;
    }

    @Override
    public void onClick(View v) {
        if (childHolder.childRecyclerView.getVisibility() == View.GONE) {
            childHolder.childRecyclerView.setVisibility(View.VISIBLE);
            childHolder.arrowView.setBackgroundResource(R.drawable.icon_shouqi);
        } else {
            childHolder.childRecyclerView.setVisibility(View.GONE);
            childHolder.arrowView.setBackgroundResource(R.drawable.icon_xiala1);
        }
    }
}
