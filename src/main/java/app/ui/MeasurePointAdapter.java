/*
 * Lists measure points by name and wires each row to a MeasurePointClickListener that carries the
 * row's bound position. The listener field holds an empty marker interface.
 * MeasurePointClickListener casts it to the activity's handler class to act on a tap, and does
 * nothing while it is null.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.velsaren.R;
import com.example.velsaren.entity.MeasurePoint;

import java.util.List;

public class MeasurePointAdapter extends RecyclerView.Adapter<MeasurePointAdapter.MeasurePointHolder> {
    public static class MeasurePointHolder extends RecyclerView.ViewHolder {
        public TextView measurePointView;

        public MeasurePointHolder(View view) {
            super(view);
            measurePointView = view.findViewById(R.id.t_measure_point);
        }
    }
    /**
     * When it is non-null, this must be the activity's MeasurePointClickHandler, because the click
     * listener casts it to that type.
     */
    public MeasurePointListener listener;

    public List<MeasurePoint> measurePoints;

    @Override
    public void onBindViewHolder(@NonNull MeasurePointHolder holder, @SuppressLint("RecyclerView") int position) {
        MeasurePoint measurePoint = measurePoints.get(position);
        holder.measurePointView.setText(measurePoint.getMeasurePoint());
        // On a click, the captured position indexes the activity's measurePoints list, so that
        // list must be in the same order as this adapter's list.
        holder.measurePointView.setOnClickListener(new MeasurePointClickListener(this, position));
    }

    @NonNull
    @Override
    public MeasurePointHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_measure_point, parent, false);
        return new MeasurePointHolder(view);
    }

    public MeasurePointAdapter(List<MeasurePoint> measurePoints) {
        this.measurePoints = measurePoints;
    }

    @Override
    public int getItemCount() {
        return measurePoints.size();
    }

    public interface MeasurePointListener {
    }
}
