package com.example.velsaren;

import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.PayRecordAdapter;
import app.util.ActivityStack;
import app.util.JsonHttp;

import b.a.k.f_2;
import b.q.d.l;

import c.e.b.j_2;
import c.h.a.b.c.i_2;

import com.alipay.sdk.app.PayResultActivity;
import com.example.velsaren.entity.OrderInfo;

import g.e0;
import g.u;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's payment records page by page. Pull-up loads the next page and appends it.
 */
public class PayRecordActivity extends f_2 {
    public i_2 refreshLayout;
    public RecyclerView recyclerView;
    public PayRecordAdapter adapter;

    // 分页
    public Integer pageNumber=1;
    public Integer pageSize=10;
    public List<OrderInfo> orders=new ArrayList<>();

    // 更新订单列表RecyclerView
    public Runnable updateListRunnable = new Runnable () {
        @Override
        public void run() {
            // 订单列表RecyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(PayRecordActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.a(new l(PayRecordActivity.this, 1));
            adapter= new PayRecordAdapter(orders);
            recyclerView.setAdapter(adapter);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);//添加至活动栈
        setContentView(R.layout.activity_pay_record);
        getSupportActionBar().a("充值记录");//设置标题
        getSupportActionBar().c(true);//显示后退按钮
        // 初始化
        recyclerView=(RecyclerView)findViewById(R.id.rv_pay_record);
        // The first page is fetched on a worker thread. orders is replaced by the parsed list
        // before the list is built.
        new Thread(){
            public void run() {// 获取充值记录列表
                try{
                    JSONObject orderQueryJSON = postOrderQuery(getString(R.string.javaBsUrl)+"api/orderInfo/get"
                            ,"","",String.valueOf(PayResultActivity.b_2.i),pageNumber.toString(),pageSize.toString());  // 发起网络请求
                    if (orderQueryJSON!=null){
                        // 判断是否加载成功
                        if (orderQueryJSON.getString("code").equals("200")){
                            // 转换为orderInfo列表
                            pageNumber=pageNumber+1;
                            j_2 gson1 = new j_2();
                            orders = gson1.a(orderQueryJSON.getString("data"), new c.e.b.f0.a_2<List<OrderInfo>>(){}.b);
                        }else{
                            Looper.prepare();
                            Toast.makeText(PayRecordActivity.this, "数据获取失败",
                                    Toast.LENGTH_SHORT).show();
                            Looper.loop();
                        }
                    }else{
                        Toast.makeText(PayRecordActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                    // 初始化列表
                    runOnUiThread(updateListRunnable);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
        }.start();

        // 下拉刷新和上拉加载
        refreshLayout = (i_2) findViewById(R.id.rf_pay_record);
        refreshLayout.a(new int[]{R.color.lanse});
        c.h.a.a.a_2 header = new c.h.a.a.a_2(PayRecordActivity.this);
        header.n = true;
        refreshLayout.a(header);
        refreshLayout.a(new c.h.a.b.i.b_2() {// 加载更多订单
            @Override
            public void b(i_2 refreshlayout) {
                try {
                    // Called before the request.
                    refreshlayout.a(2000);
                    JSONObject orderQueryJSON = postOrderQuery(getString(R.string.javaBsUrl)+"api/orderInfo/get",
                            "","",String.valueOf(PayResultActivity.b_2.i),pageNumber.toString(),pageSize.toString());  // 发起网络请求
                    // Starts empty, so a failed or null reply appends nothing.
                    List<OrderInfo> myorders=new ArrayList<>();
                    if (orderQueryJSON!=null){
                        // 判断是否加载成功
                        if (orderQueryJSON.getString("code").equals("200")){
                            // 转换为orderInfo列表
                            pageNumber=pageNumber+1;
                            j_2 gson1 = new j_2();
                            myorders = gson1.a(orderQueryJSON.getString("data"), new c.e.b.f0.a_2<List<OrderInfo>>(){}.b);
                        }else{
                            Toast.makeText(PayRecordActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PayRecordActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                    // 加载订单列表
                    orders.addAll(myorders);
                    adapter.a.a();
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the add in onCreate.
        ActivityStack.activities.remove(this);
    }

    // 订单查询
    public JSONObject postOrderQuery(String url, String userName,String type,
                                      String userId, String pageNumber, String pageSize){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); //在主线程中访问网络
        StrictMode.setThreadPolicy(policy);

        u.a_2 formBuilder = new u.a_2();
        formBuilder.a("userName", userName);
        formBuilder.a("type", type);
        formBuilder.a("userId", userId);
        formBuilder.a("page", pageNumber);
        formBuilder.a("size", pageSize);
        u formBody = formBuilder.a();

        e0.a_2 builder = new e0.a_2();
        builder.b(url);
        builder.a(formBody);
        JSONObject orderQueryJSON = JsonHttp.fetchJson(this, builder.a());

        return orderQueryJSON;
    }


    // 返回按钮
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
