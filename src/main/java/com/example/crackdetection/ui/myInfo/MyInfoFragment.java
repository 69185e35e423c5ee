/*
 * Builds the profile screen: it shows the signed-in user name from Session and wires buttons that
 * open the top-up and version screens or log out. Logging out clears the saved userInfo
 * preferences, finishes every activity listed in ActivityStack, and then starts the login screen.
 */
package com.example.crackdetection.ui.myInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.util.ActivityStack;
import app.util.Session;

import com.example.crackdetection.LoginActivity;
import com.example.crackdetection.R;
import com.example.velsaren.TopUpActivity;
import com.example.velsaren.VersionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的：用户名、充值、版本信息、退出登录
 */
public class MyInfoFragment extends Fragment {

    public TextView usernameText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_info, container, false);
        usernameText = root.findViewById(R.id.t_username);
        // The name is read once when the view is created, so a later change to Session.userName
        // shows only after the view is rebuilt.
        usernameText.setText(Session.userName);
        Button topUpButton = root.findViewById(R.id.b_top_up);
        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TopUpActivity.class));
            }
        });
        Button versionButton = root.findViewById(R.id.b_version);
        versionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VersionActivity.class));
            }
        });
        Button logoutButton = root.findViewById(R.id.b_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is kept in a local so it can still start the login screen
                // after the loop has called finish on it.
                Activity activity = getActivity();
                // 清除保存的用户信息
                SharedPreferences userInfo = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // commit writes synchronously, so the cleared user data is stored before the
                // screens close.
                userInfo.edit().clear().commit();
                // 关闭所有界面（复制一份，onDestroy 会从栈中移除）
                List<Activity> activities = new ArrayList<>(ActivityStack.activities);
                for (Activity a : activities) {
                    // finish only requests closing, so every listed activity, this host included,
                    // is asked to close before the login screen starts.
                    a.finish();
                }
                // 回到登录界面
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        return root;
    }
}
