/*
 * Expands or collapses a project row's nested measure-type list when its title is tapped. A GONE
 * list is shown and the arrow switches to icon_shouqi; otherwise the list is hidden and the arrow
 * reverts to icon_xiala1.
 */
package app.ui;

import android.view.View;

import com.example.velsaren.R;

public class GroupArrowClickListener implements View.OnClickListener {
    public final ExpandableAdapter.GroupHolder groupHolder;

    public GroupArrowClickListener(ExpandableAdapter adapter, ExpandableAdapter.GroupHolder holder) {
        this.groupHolder = holder;
    }

    @Override
    public void onClick(View v) {
        if (groupHolder.childRecyclerView.getVisibility() == View.GONE) {
            groupHolder.childRecyclerView.setVisibility(View.VISIBLE);
            groupHolder.arrowView.setBackgroundResource(R.drawable.icon_shouqi);
        } else {
            groupHolder.childRecyclerView.setVisibility(View.GONE);
            groupHolder.arrowView.setBackgroundResource(R.drawable.icon_xiala1);
        }
    }
}
