/*
 * Lists the user's recharge orders page by page. onCreate loads the first page on a worker thread,
 * stores it in orders and posts updateListRunnable, which builds the RecyclerView's adapter around
 * that list. Pulling up later fetches the next page and appends it to the same list. Both paths
 * share pageNumber, which only moves forward after a reply with code "200", so a failed page is
 * asked for again on the next pull. postOrderQuery relaxes StrictMode on its calling thread and
 * posts the query through JsonHttp.fetchJson.
 */
package com.example.velsaren;

import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.PayRecordAdapter;
import app.util.ActivityStack;
import app.util.JsonHttp;
import app.util.Session;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.example.velsaren.entity.OrderInfo;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends AppCompatActivity {
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PayRecordAdapter adapter;

    // 分页
    public Integer pageNumber=1;
    /**
     * Sent as the size field, asking for 10 orders per page.
     */
    public Integer pageSize=10;
    /**
     * Replaced by the first page's parsed list before the adapter exists; after that it is only
     * appended to, since the adapter was built around this list object.
     */
    public List<OrderInfo> orders=new ArrayList<>();

    // 更新订单列表RecyclerView
    public Runnable updateListRunnable = new Runnable () {
        @Override
        public void run() {
            // 订单列表RecyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(PayRecordActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(PayRecordActivity.this, DividerItemDecoration.VERTICAL));
            adapter= new PayRecordAdapter(orders);
            recyclerView.setAdapter(adapter);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);//添加至活动栈
        setContentView(R.layout.activity_pay_record);
        getSupportActionBar().setTitle("充值记录");//设置标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示后退按钮
        // 初始化
        recyclerView=findViewById(R.id.rv_pay_record);
        // Unless a JSONException is thrown, updateListRunnable is posted whatever the outcome, so
        // a failed first request still builds the list, around the empty initial orders.
        new Thread(){
            public void run() {// 获取充值记录列表
                try{
                    // userName and type are sent as empty strings; only the user id and the paging
                    // fields carry values.
                    JSONObject orderQueryJSON = postOrderQuery(getString(R.string.javaBsUrl)+"api/orderInfo/get"
                            ,"","",String.valueOf(Session.userId),pageNumber.toString(),pageSize.toString());  // 发起网络请求
                    if (orderQueryJSON!=null){
                        // 判断是否加载成功
                        if (orderQueryJSON.getString("code").equals("200")){
                            // 转换为orderInfo列表
                            pageNumber=pageNumber+1;
                            Gson gson = new Gson();
                            // Gson reads the data string as a JSON array of OrderInfo; this
                            // assignment happens before updateListRunnable is posted, so the
                            // adapter is built around the fetched list.
                            orders = gson.fromJson(orderQueryJSON.getString("data"), new TypeToken<List<OrderInfo>>(){}.getType());
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PayRecordActivity.this, "数据获取失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PayRecordActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // 初始化列表
                    runOnUiThread(updateListRunnable);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
        }.start();

        // 下拉刷新和上拉加载
        refreshLayout = findViewById(R.id.rf_pay_record);
        refreshLayout.setPrimaryColorsId(new int[]{R.color.lanse});
        MaterialHeader header = new MaterialHeader(PayRecordActivity.this);
        header.setShowBezierWave(true);
        refreshLayout.setRefreshHeader(header);
        // Only load-more is wired; each pull-up starts one worker thread that requests the page
        // held in pageNumber.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {// 加载更多订单
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Called before the request, so the footer closes two seconds later
                            // whether or not the request succeeds.
                            refreshlayout.finishLoadMore(2000);
                            // 首页列表尚未建立时不加载更多
                            if (adapter == null) return;
                            JSONObject orderQueryJSON = postOrderQuery(getString(R.string.javaBsUrl)+"api/orderInfo/get",
                                    "","",String.valueOf(Session.userId),pageNumber.toString(),pageSize.toString());  // 发起网络请求
                            // Stays empty when the request fails, so addAll below adds nothing and
                            // the list is unchanged.
                            List<OrderInfo> moreOrders=new ArrayList<>();
                            if (orderQueryJSON!=null){
                                // 判断是否加载成功
                                if (orderQueryJSON.getString("code").equals("200")){
                                    // 转换为orderInfo列表
                                    pageNumber=pageNumber+1;
                                    Gson gson = new Gson();
                                    moreOrders = gson.fromJson(orderQueryJSON.getString("data"), new TypeToken<List<OrderInfo>>(){}.getType());
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PayRecordActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayRecordActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // A final copy is needed because moreOrders is reassigned, and an
                            // anonymous runnable can only capture effectively final locals.
                            final List<OrderInfo> more = moreOrders;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 加载订单列表
                                    orders.addAll(more);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e) {
                            throw sneakyThrow(e);
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    // 订单查询
    public JSONObject postOrderQuery(String url, String userName,String type,
                                      String userId, String pageNumber, String pageSize){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); //在主线程中访问网络
        StrictMode.setThreadPolicy(policy);

        // The page and size fields carry the pageNumber and pageSize parameters, which shadow the
        // fields of the same names, so the caller's strings are what get sent.
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userName", userName);
        formBuilder.add("type", type);
        formBuilder.add("userId", userId);
        formBuilder.add("page", pageNumber);
        formBuilder.add("size", pageSize);
        FormBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        return JsonHttp.fetchJson(this, builder.build());
    }


    // 返回按钮
    @Override
    public boolean onSupportNavigateUp() {
        // Closing returns to the screen below this one in the task.
        finish();
        return super.onSupportNavigateUp();
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
