/*
 * Hosts the app after login. On create, a background thread checks the "userInfo" preferences that
 * LoginActivity writes. If they are incomplete it redirects to LoginActivity; otherwise it fills
 * Session and builds the two fragments on the UI thread. Bottom navigation then swaps between the
 * home and myInfo fragments, with selectedIndex tracking the visible one, and a second back press
 * within two seconds exits.
 */
package com.example.crackdetection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.ActivityStack;
import app.util.Session;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.crackdetection.ui.home.HomeFragment;
import com.example.crackdetection.ui.myInfo.MyInfoFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    public BottomNavigationView navView;
    /**
     * Maps menu items to fragment indices 0 (home) and 1 (myInfo) and switches only when the index
     * changes. Returning true marks the item selected, unknown items included.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navItemListener = new BottomNavigationView.OnNavigationItemSelectedListener(){
        @Override
        public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
            switch (item.getItemId()){
                case R.id.navigation_home:
                    if (selectedIndex!=0){
                        switchFragment(MainActivity.this,selectedIndex,0);
                    }
                    selectedIndex = 0;
                    return true;
                case R.id.navigation_myInfo:
                    if (selectedIndex!=1){
                        switchFragment(MainActivity.this,selectedIndex,1);
                    }
                    selectedIndex = 1;
                    return true;
                default:
                    break;

            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将当前 Activity 加入 ActivityStack
        ActivityStack.activities.add(MainActivity.this);
        // 加载布局
        setContentView(R.layout.activity_main);
        // 隐藏标题栏
        getSupportActionBar().hide();
        ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        // 如果记住账号，跳转到界面，否则跳转到登录
        new Thread(){
            @Override
            public void run() {
                SharedPreferences userinfo = getSharedPreferences("userInfo",MODE_PRIVATE);
                Intent intent = null;
                if (userinfo!=null){
                    String userName = userinfo.getString("username","");
                    String password = userinfo.getString("password","");
                    Integer userId = userinfo.getInt("userId",0);
                    if (userName.equals("")||password.equals("")||userId==0){
                        intent = new Intent(MainActivity.this,LoginActivity.class);
                    }else {
                        // 记录userInfo信息
                        Session.userName = userName;
                        Session.password = password;
                        Session.userId = userId;
                        // setupFragments works with views and fragment transactions, so it is
                        // posted to the UI thread.
                        runOnUiThread(initFragmentsTask);
                        // Returns early so that the startActivity and finish below run only for
                        // the login redirect.
                        return;
                    }
                }else{
                    intent = new Intent(MainActivity.this,LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }.start();

    }
    // 销毁时取消绑定
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(MainActivity.this);
    }

    public long mExitTime;
    @Override
    public void onBackPressed() {
        // Exits only on a second press less than 2000 ms after the first; otherwise it shows a
        // toast and records the time.
        if (mExitTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "双击退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }
    }




    // 在主线程中初始化 Fragment
    public Runnable initFragmentsTask = new Runnable() {
        @Override
        public void run() {
            setupFragments(MainActivity.this);
        }
    };

    // UI Fragments
    public Fragment[] fragments;
    public HomeFragment homeFragment;
    public MyInfoFragment myInfoFragment;

    /**
     * Starts at 0 because setupFragments puts the home fragment into ll_image first.
     */
    public int selectedIndex=0;
    // 静态（内部）方法
    public static void setupFragments(MainActivity main) {
        // 创建相应的Fragment并初始化
        main.homeFragment = new HomeFragment();
        main.myInfoFragment = new MyInfoFragment();
        main.fragments = new Fragment[]{main.homeFragment,main.myInfoFragment};
        // 创建并开始一次FragmentTransaction
        FragmentManager fm = main.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace puts home into the container and removes any fragment already there.
        ft.replace(R.id.ll_image,main.homeFragment);

        ft.show(main.myInfoFragment);
        ft.commit();

        // 创建并绑定BottomNavigationView
        main.navView = main.findViewById(R.id.nav_view);
        main.navView.setOnNavigationItemSelectedListener(main.navItemListener);

    }


    // 切换Fragment
    public static void switchFragment(MainActivity main,int lastIndex,int index) {
        FragmentManager fm = main.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 隐藏当前fragment，add下一个Fragment到Activity中
        ft.hide(main.fragments[lastIndex]);
        if (!main.fragments[index].isAdded()){
            ft.add(R.id.ll_image,main.fragments[index]);
        }
        ft.show(main.fragments[index]);
        // 提交事务
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager().getFragments()!=null&&getSupportFragmentManager().getFragments().size()>0){
            for(Fragment fragment: getSupportFragmentManager().getFragments()){
            }
        }
    }

}
