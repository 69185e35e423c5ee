/*
 * Shows a plain list of strings, reusing the measure point row layout and its t_measure_point text
 * view. Each bound row gets an ItemClickListener that reports the tap and its position through the
 * public OnItemClickListener.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.velsaren.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringHolder> {
    public static class StringHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public StringHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.t_measure_point);
        }
    }
    public interface OnItemClickListener {
        /**
         * Receives the tapped view and its adapter position as captured at bind time.
         */
        void onItemClick(View view, int position);
    }
    /**
     * Read at click time, so it can be set after rows are bound; while it is null, taps do
     * nothing.
     */
    public OnItemClickListener listener;

    public List<String> items;

    @Override
    public void onBindViewHolder(@NonNull StringHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
        holder.textView.setOnClickListener(new ItemClickListener(this,position));
    }

    @NonNull
    @Override
    public StringHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_measure_point, parent, false);
        return new StringHolder(view);
    }

    public StringListAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
