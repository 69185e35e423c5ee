/*
 * Installs a click handler that does nothing when the view is tapped.
 */
package app.ui;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(ExpandableAdapter.ChildChildAdapter childChildAdapter) {
    }

    @Override
    public void onClick(View v) {

    }
}
