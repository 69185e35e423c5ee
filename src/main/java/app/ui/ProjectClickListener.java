/*
 * On a project tap, stores the project name on the activity, switches the view from the project
 * list to the measure-point list, and starts loading that project's measure points.
 */
package app.ui;

import android.view.View;

import app.MeasurePointsLoader;

import com.example.velsaren.CrackResultActivity;

public class ProjectClickListener implements View.OnClickListener {
    public final ProjectAdapter owner;
    public final int position;

    public ProjectClickListener(ProjectAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        //点击项目就要刷新裂缝测量点了,顺便把项目名称改掉
        if (owner.listener != null) {
            int pos = this.position;
            CrackResultActivity.ProjectsCallback.ProjectClickHandler handler =
                    (CrackResultActivity.ProjectsCallback.ProjectClickHandler) owner.listener;
            // The name is stored here because a later point click builds the selection label from
            // it.
            handler.outer.activity.projectName = handler.outer.activity.projects.get(pos).getProjectName();
            Integer projectId = handler.outer.activity.projects.get(pos).getId();

            // Hiding one list and showing the other moves the user on to the measure-point
            // selection step.
            handler.outer.activity.projectList.setVisibility(View.GONE);
            handler.outer.activity.measurePointList.setVisibility(View.VISIBLE);

            new MeasurePointsLoader(handler, projectId).start();
        }
    }
}
