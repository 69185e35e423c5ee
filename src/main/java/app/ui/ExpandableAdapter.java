/*
 * Builds a three-level expandable tree of projects, measure types and measure points out of nested
 * RecyclerViews. Each project row hosts a RecyclerView driven by a ChildAdapter over that
 * project's measure types. Each measure-type row hosts another RecyclerView driven by a
 * ChildChildAdapter over its measure points. Binding a row rebuilds its nested list's layout
 * manager, adapter and entry animation, and attaches a title click listener that toggles the
 * nested list's visibility. The outer adapter's Context is passed down to both inner adapters for
 * inflation and animation loading.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.velsaren.R;
import com.example.velsaren.entity.MeasurePointNode;
import com.example.velsaren.entity.MeasureTypeNode;
import com.example.velsaren.entity.ProjectNode;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends RecyclerView.Adapter<ExpandableAdapter.GroupHolder> {
    public ExpandableAdapter(Context context, List<ProjectNode> groups) {
        this.context = context;
        // The list is kept by reference and replaces the empty default list that the field starts
        // with.
        this.groups = groups;
    }

    /**
     * Holds one project row: its title, the arrow image that GroupArrowClickListener flips, and
     * the nested measure-type list.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public RecyclerView childRecyclerView;

        public GroupHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            arrowView = view.findViewById(R.id.i_xiala);
            childRecyclerView = view.findViewById(R.id.child_recyclerView);
        }
    }

    public Context context;

    public List<ProjectNode> groups = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.titleView.setText(groups.get(position).getProjectName());
        // A new listener on each bind keeps the click tied to this holder's own nested list and
        // arrow.
        holder.titleView.setOnClickListener(new GroupArrowClickListener(this, holder));
        // A one-span vertical grid lays the nested items out as a plain single-column list; it is
        // replaced on every bind.
        holder.childRecyclerView.setLayoutManager(new GridLayoutManager(holder.childRecyclerView.getContext(), 1, RecyclerView.VERTICAL, false));
        // 复用的列表已有分割线，只在首次绑定时添加
        if (holder.childRecyclerView.getItemDecorationCount() == 0)
            holder.childRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1, Color.GRAY));
        // A fresh ChildAdapter on each bind points the nested list at this project's measure types
        // and drops whatever a recycled holder showed before.
        ChildAdapter adapter = new ChildAdapter(context, groups.get(position).getMeasureTypes());
        holder.childRecyclerView.setAdapter(adapter);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.my_anim);
        // The controller plays the loaded animation on each nested item as the list lays out.
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL); //设置control动画播放的排序，setOrder()值为：ORDER_NORMAL(0),ORDER_REVERSE(1),ORDER_RANDOM(2)
        controller.setDelay(0.2f); //动画播放的延迟时间，0.2f表示延迟0.2个子项加载动画的时间
        holder.childRecyclerView.setLayoutAnimation(controller);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_recycler_group, parent, false));
    }

    /**
     * Inner, non-static class, so instances are created from an ExpandableAdapter instance, as
     * onBindViewHolder does.
     */
    public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildHolder> {
        public Context context;
        public List<MeasureTypeNode> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull ChildHolder holder, int position) {
            holder.titleView.setText(items.get(position).getMeasureType());
            // The listener toggles this row's points list, the same way GroupArrowClickListener
            // does one level up.
            holder.titleView.setOnClickListener(new ChildArrowClickListener(this, holder));

            holder.childRecyclerView.setLayoutManager(new GridLayoutManager(holder.childRecyclerView.getContext(), 1, RecyclerView.VERTICAL, false));
            // Same once-only divider check as at the project level, because the nested list view
            // is reused along with the holder.
            if (holder.childRecyclerView.getItemDecorationCount() == 0)
                holder.childRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1, Color.GRAY));
            // Each bind gives the points list a new adapter over this measure type's points.
            ChildChildAdapter adapter = new ChildChildAdapter(context, items.get(position).getMeasurePointLists());
            holder.childRecyclerView.setAdapter(adapter);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.my_anim);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL); //设置control动画播放的排序，setOrder()值为：ORDER_NORMAL(0),ORDER_REVERSE(1),ORDER_RANDOM(2)
            controller.setDelay(0.2f); //动画播放的延迟时间，0.2f表示延迟0.2个子项加载动画的时间
            holder.childRecyclerView.setLayoutAnimation(controller);
        }

        public ChildAdapter(Context context, List<MeasureTypeNode> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ChildHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChildHolder(LayoutInflater.from(context).inflate(R.layout.item_recycler_child, parent, false));
        }

        /**
         * The arrow uses the same id as in the group row and is looked up inside this child row's
         * own layout.
         */
        public class ChildHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView arrowView;
            public RecyclerView childRecyclerView;

            public ChildHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.child_title);
                arrowView = view.findViewById(R.id.i_xiala);
                childRecyclerView = view.findViewById(R.id.child_child_recyclerView);
            }
        }
    }

    /**
     * Leaf level: a flat list of measure point names with no further nesting.
     */
    public class ChildChildAdapter extends RecyclerView.Adapter<ChildChildAdapter.ChildChildHolder> {
        public Context context;
        public List<MeasurePointNode> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull ChildChildHolder holder, int position) {
            holder.titleView.setText(items.get(position).getMeasurePoint());
            //裂缝结果也不需要点击事件
            holder.titleView.setOnClickListener(new EmptyClickListener(this));
        }

        public ChildChildAdapter(Context context, List<MeasurePointNode> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ChildChildHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChildChildHolder(LayoutInflater.from(context).inflate(R.layout.item_recycler_child_child, parent, false));
        }

        public class ChildChildHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ChildChildHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.child_child_title);
            }
        }
    }
}
