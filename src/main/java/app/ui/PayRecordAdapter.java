/*
 * Shows payment records in a RecyclerView, with one row per OrderInfo showing the initiator,
 * amount, creation time and times count. The holder finds its four text views once, and
 * onBindViewHolder fills them from the record at the bound position.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.velsaren.R;
import com.example.velsaren.entity.OrderInfo;

import java.util.List;

public class PayRecordAdapter extends RecyclerView.Adapter<PayRecordAdapter.PayRecordHolder> {
    /**
     * Backing list kept by reference; its size is the row count.
     */
    public List<OrderInfo> records;
    public static class PayRecordHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView moneyView;
        public TextView timeView;
        public TextView numView;
        public PayRecordHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.t_name);
            moneyView = itemView.findViewById(R.id.t_money);
            timeView = itemView.findViewById(R.id.t_time);
            numView = itemView.findViewById(R.id.t_num);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull PayRecordHolder holder, int position) {
        OrderInfo record = records.get(position);
        holder.nameView.setText(record.getInitiator());
        // Amount and times are turned into text by concatenation before setText, so a numeric
        // value is never read as a resource id.
        holder.moneyView.setText(""+record.getAmount());
        holder.timeView.setText(record.getCreatedTime());
        holder.numView.setText(record.getTimes()+"");
    }

    @NonNull
    @Override
    public PayRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false, which leaves attaching the
        // row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_payrecord, parent, false);
        return new PayRecordHolder(view);
    }

    public PayRecordAdapter(List<OrderInfo> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
