/*
 * Lists projects by name and attaches a ProjectClickListener holding the row's bound position to
 * each row. The listener field has an empty marker type. ProjectClickListener casts it to the
 * activity's project click handler and ignores taps while it is null.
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
import com.example.velsaren.entity.Project;

import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectHolder> {
    public static class ProjectHolder extends RecyclerView.ViewHolder {
        public TextView projectNameView;
        public ProjectHolder(View view) {
            super(view);
            projectNameView = view.findViewById(R.id.t_project_name);
        }
    }
    /**
     * When set, this must be the activity's ProjectClickHandler, or the cast in the click listener
     * fails.
     */
    public ProjectListener listener;

    public List<Project> projects;

    @Override
    public void onBindViewHolder(@NonNull ProjectHolder holder, @SuppressLint("RecyclerView") int position) {
        Project project = projects.get(position);


        holder.projectNameView.setText(project.getProjectName());
        // The position is kept for the click and indexes the activity's projects list, which must
        // match this adapter's order.
        holder.projectNameView.setOnClickListener(new ProjectClickListener(this,position));
    }

    @NonNull
    @Override
    public ProjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_project, parent, false);
        return new ProjectHolder(view);
    }

    public ProjectAdapter(List<Project> projects) {
        this.projects = projects;
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }


    public interface ProjectListener {
    }
}
