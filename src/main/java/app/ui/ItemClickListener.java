/*
 * Forwards a tap on a StringListAdapter row to the adapter's OnItemClickListener, with the row
 * position captured at bind time. Nothing happens while no listener is set.
 */
package app.ui;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final int position;
    public final StringListAdapter owner;

    public ItemClickListener(StringListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if(owner.listener!=null){
            owner.listener.onItemClick(v,position);
        }
    }
}
