/*
 * Shows the projects of the user whose id Session.userId holds as an expandable list, and lets the
 * user create a new project from the options menu. onCreate sets up a single-column RecyclerView,
 * then starts a worker thread. That thread posts the user id through postUserId, turns the nested
 * reply into ProjectNode, MeasureTypeNode and MeasurePointNode objects, and hands them to an
 * ExpandableAdapter on the UI thread. Creating a project posts the typed name through postProject
 * on another worker thread. When the server answers code "200", this activity is restarted so the
 * list loads again. Both request helpers relax StrictMode on the thread that calls them before
 * going through JsonHttp.fetchJson.
 */
package com.example.velsaren;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DividerItemDecoration;
import app.ui.ExpandableAdapter;
import app.util.ActivityStack;
import app.util.JsonHttp;
import app.util.Session;

import androidx.appcompat.app.AppCompatActivity;

import com.example.velsaren.entity.MeasurePointNode;
import com.example.velsaren.entity.MeasureTypeNode;
import com.example.velsaren.entity.ProjectNode;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the worker thread starts, and read later by the runnable posted back
     * to the UI thread.
     */
    public RecyclerView recyclerView;

    /**
     * Posts userId as the only form field to url and returns whatever JsonHttp.fetchJson yields;
     * onCreate treats a null result as no projects.
     */
    public JSONObject postUserId(String url,String userId){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); //在主线程中访问网络
        // The policy applies to the calling thread: onCreate calls this on a worker thread, which keeps
        // the relaxed policy for the rest of its life.
        StrictMode.setThreadPolicy(policy);
        FormBody formBody = new FormBody.Builder().add("userId", userId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        return JsonHttp.fetchJson(this, builder.build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity added here is removed again in onDestroy, so the two calls stay paired.
        ActivityStack.activities.add(this);//添加至活动栈
        setContentView(R.layout.activity_my_project);
        getSupportActionBar().setTitle("我的工程");//设置标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示后退按钮

        //获取RecyclerView 并设置其布局
        recyclerView = findViewById(R.id.recycler_menu);
        // A grid with span count 1 and vertical orientation lays items out as a plain
        // single-column list, one project row per line.
        GridLayoutManager layoutManager=new GridLayoutManager(recyclerView.getContext(),1,
                RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // 添加一个自定义的分割线，
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,1,Color.GRAY);
        recyclerView.addItemDecoration(dividerItemDecoration);


        // The request and parsing run off the main thread; only the adapter and animation setup
        // are posted back through runOnUiThread, because views may be touched only on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                // projectNodes stays empty when the reply is null or parsing fails early. The adapter is still
                // created and shows an empty list.
                List<ProjectNode> projectNodes=new ArrayList<>();
                try {
                    // 获取项目列表
                    JSONObject projectList=postUserId(getString(R.string.javaBsUrl)+"api/project/getProjectList", String.valueOf(Session.userId));
                    if (projectList!=null){
                        // The getters below expect this shape: data is an array of projects, each
                        // with id, projectName and a measureTypes array; each type has measureType
                        // and a measurePointLists array of points with id and measurePoint. A
                        // missing key or a wrong type throws JSONException.
                        JSONArray projectJsonArray = projectList.getJSONArray("data");
                        // 获取项目列表
                        for (int i = 0; i < projectJsonArray.length(); i++) {
                            // 获取项目信息
                            ProjectNode projectNode = new ProjectNode();
                            JSONObject projectJSONObject=projectJsonArray.getJSONObject(i);
                            String projectId=projectJSONObject.getString("id");
                            String projectName=projectJSONObject.getString("projectName");
                            projectNode.setId(projectId);
                            projectNode.setProjectName(projectName);
                            JSONArray measureTypesJsonArray = projectJSONObject.getJSONArray("measureTypes");
                            List<MeasureTypeNode> measureTypeNodes = new ArrayList<>();
                            // 获取每个测量类型
                            for (int j = 0; j < measureTypesJsonArray.length(); j++) {
                                // 获取测量类型
                                MeasureTypeNode measureTypeNode = new MeasureTypeNode();
                                JSONObject measureTypeJSONObject=measureTypesJsonArray.getJSONObject(j);
                                String measureType=measureTypeJSONObject.getString("measureType");
                                measureTypeNode.setMeasureType(measureType);
                                JSONArray measurePointListsJsonArray=measureTypeJSONObject.getJSONArray("measurePointLists");
                                List<MeasurePointNode> measurePointNodes = new ArrayList<>();
                                // 获取每个测点
                                for (int k = 0; k < measurePointListsJsonArray.length(); k++) {
                                    // 获取测点
                                    JSONObject measurePointJSONObject = measurePointListsJsonArray.getJSONObject(k);
                                    MeasurePointNode measurePointNode = new MeasurePointNode();
                                    String id=measurePointJSONObject.getString("id");
                                    String measurePoint=measurePointJSONObject.getString("measurePoint");
                                    measurePointNode.setId(id);
                                    measurePointNode.setMeasurePoint(measurePoint);
                                    measurePointNodes.add(measurePointNode);
                                }
                                measureTypeNode.setMeasurePointLists(measurePointNodes);
                                measureTypeNodes.add(measureTypeNode);
                            }
                            projectNode.setMeasureTypes(measureTypeNodes);
                            // A project is added only after all its types and points have parsed,
                            // so a JSONException while reading the third project leaves the first
                            // two in projectNodes and drops the half-built third.
                            projectNodes.add(projectNode);
                        }
                    }
                } catch (JSONException e) {
                    // The exception is logged and swallowed, so the UI step below still runs with
                    // whatever was collected.
                    e.printStackTrace();
                    Log.e("RecyclerViewActivity", "initData JSONException: " + e.getMessage());
                }


                // projectNodes is effectively final, which lets this runnable capture the list
                // filled on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //创建并设置适配器
                        ExpandableAdapter adapter=new ExpandableAdapter(MyProjectActivity.this,projectNodes);

                        recyclerView.setAdapter(adapter);

                        //设定布局动画
                        Animation animation=AnimationUtils.loadAnimation(MyProjectActivity.this,R.anim.my_anim);
                        LayoutAnimationController animationController=new LayoutAnimationController(animation);
                        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        // The delay is a fraction of the animation's duration: with a 400 ms
                        // animation, each row starts 80 ms after the one before it, in list order
                        // as ORDER_NORMAL sets.
                        animationController.setDelay(0.2f);
                        recyclerView.setLayoutAnimation(animationController);
                    }
                });
            }
        }.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating project_menu supplies the add_project item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.project_menu,menu);
        return true;
    }

    // 新建工程菜单事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only add_project opens the dialog; every item, that one included, still reaches the
        // super call at the end.
        switch (item.getItemId()){
            case R.id.add_project:
                // Final so the confirm listener can read the typed name when the button is
                // pressed.
                final EditText input = new EditText(this);
                //自定义设置对话框标题的属性
                TextView inputTitle=new TextView(this);
                inputTitle.setText("新建工程");
                inputTitle.setGravity(Gravity.CENTER);
                inputTitle.setTextSize(16);
                inputTitle.setPadding(0,30,0,20);
                inputTitle.setTextColor(getColor(R.color.black));
                //自定义设置对话框输入框的属性
                input.setHint("输入工程名");
                input.setPadding(80,20,80,0);
                AlertDialog.Builder builder= new AlertDialog.Builder(this);
                //设置自定义视图
                builder.setCustomTitle(inputTitle);
                builder.setTitle("新建工程");
                builder.setView(input);
                //设置自定义按钮
                builder.setNegativeButton("取消", null);
                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(){
                        public void run() {
                            try {
                                // The name is sent exactly as typed, including an empty string; no
                                // check is made before the request.
                                JSONObject projectAddJSONObject=postProject(getString(R.string.javaBsUrl)+"api/project/add",String.valueOf(Session.userId),
                                        input.getText().toString());  // 发起网络请求
                                // A null reply ends the thread with no toast.
                                if (projectAddJSONObject!=null){
                                    if (projectAddJSONObject.getString("code").equals("200")){
                                        // 跳转到工程管理
                                        Intent intent = new Intent(MyProjectActivity.this, MyProjectActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // A Toast needs a Looper on its thread, and this worker
                                        // has none, so it is posted to the UI thread, where the
                                        // toast can appear.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(MyProjectActivity.this, "创建成功",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }else{
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(MyProjectActivity.this, "创建失败",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                // sneakyThrow lets the checked JSONException leave run(), which
                                // cannot declare it, as an uncaught exception on this worker
                                // thread.
                                throw sneakyThrow(e);
                            }
                        }
                    }.start();
                } };
                builder.setPositiveButton("确定", confirmListener);
                //使用构造器创建出对话框对象
                AlertDialog dialog = builder.create();
                //显示对话框
                dialog.show();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate, so a destroyed activity is not left in the list.
        ActivityStack.activities.remove(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the activity returns to whatever screen sits below it in the task.
        finish();
        return super.onSupportNavigateUp();
    }

    // 添加项目
    public JSONObject postProject(String url,String userId,String projectName){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); //在主线程中访问网络
        StrictMode.setThreadPolicy(policy);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userId", userId);
        formBuilder.add("projectName", projectName);
        FormBody formBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        return JsonHttp.fetchJson(this, builder.build());
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
