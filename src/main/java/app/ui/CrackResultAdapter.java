/*
 * Shows crack measurement results in a RecyclerView, with one inflated row per CrackResult.
 * onCreateViewHolder inflates the row, and the holder looks up its nine text views once.
 * onBindViewHolder then copies each field of the result at that position into those views. The
 * list is kept by reference, so changes to it appear after the adapter is notified.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.velsaren.R;
import com.example.velsaren.entity.CrackResult;

import java.util.List;

public class CrackResultAdapter extends RecyclerView.Adapter<CrackResultAdapter.CrackResultHolder> {
    /**
     * Backing list: its size is the row count, and its index is the bind position.
     */
    public List<CrackResult> results;

    public static class CrackResultHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView measureCountView;
        public TextView centerDistView;
        public TextView totalDistView;
        public TextView centerDistDiffView;
        public TextView rowDistView;
        public TextView colDistView;
        public TextView phoneModelView;
        public TextView userView;

        /**
         * Resolves the row's views once, so rebinding a recycled row needs no further lookups.
         */
        public CrackResultHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.t_time);
            measureCountView = view.findViewById(R.id.t_measure_count);
            centerDistView = view.findViewById(R.id.t_center_dis_num);
            totalDistView = view.findViewById(R.id.t_total_dis_num);
            centerDistDiffView = view.findViewById(R.id.t_center_dis_d_num);
            rowDistView = view.findViewById(R.id.t_row_d_num);
            colDistView = view.findViewById(R.id.t_col_d_num);
            phoneModelView = view.findViewById(R.id.t_phone_model);
            userView = view.findViewById(R.id.t_user);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CrackResultHolder holder, int position) {
        CrackResult result = results.get(position);
        holder.timeView.setText(result.getTime());
        // Concatenation turns the count into text; a bare int passed to setText would be read as a
        // string resource id.
        holder.measureCountView.setText("" + result.getMeasureCount());
        holder.centerDistView.setText(result.getCenterDist());
        holder.totalDistView.setText(result.getTotalDist());
        holder.centerDistDiffView.setText(result.getCenterDistDiff());
        holder.rowDistView.setText(result.getRowDist());
        holder.colDistView.setText(result.getColDist());
        holder.phoneModelView.setText(result.getPhoneModel());
        // The user value is also turned into text by concatenation before it is shown.
        holder.userView.setText("" + result.getUser());
    }

    @NonNull
    @Override
    public CrackResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply layout params while
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_crack_result, parent, false);
        return new CrackResultHolder(view);
    }

    public CrackResultAdapter(List<CrackResult> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
