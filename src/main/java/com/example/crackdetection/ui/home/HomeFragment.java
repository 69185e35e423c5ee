/*
 * Builds the home screen and wires four buttons, each of which starts another activity. The chart
 * button reads the plate id saved under plateId in the CrackResultInfo preferences and passes it
 * to ChartActivity as an extra. When nothing is saved it shows a toast instead.
 */
package com.example.crackdetection.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.crackdetection.R;
import com.example.velsaren.ChartActivity;
import com.example.velsaren.CrackActivity;
import com.example.velsaren.CrackMenuActivity;
import com.example.velsaren.MyProjectActivity;

/**
 * 首页：进入测量、旧版测量、我的工程和图表
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        Button crackMenuButton = root.findViewById(R.id.b_crack_menu);
        crackMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read at click time, when the fragment is attached to its host.
                startActivity(new Intent(getActivity(), CrackMenuActivity.class));
            }
        });
        Button crackButton = root.findViewById(R.id.b_crack);
        crackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CrackActivity.class));
            }
        });
        Button myProjectButton = root.findViewById(R.id.b_my_project);
        myProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyProjectActivity.class));
            }
        });
        Button chartButton = root.findViewById(R.id.b_chart);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图表显示上次测量的测量板
                SharedPreferences crackResultInfo = getActivity().getSharedPreferences("CrackResultInfo", Context.MODE_PRIVATE);
                String plateId = crackResultInfo.getString("plateId", "");
                // An empty string is the default for a missing key, so both a missing and an empty
                // saved id stop here.
                if (plateId.equals("")) {
                    Toast.makeText(getActivity(), "暂无测量记录", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), ChartActivity.class);
                // The id travels under the same key name, plateId, that it was read from.
                intent.putExtra("plateId", plateId);
                startActivity(intent);
            }
        });
        return root;
    }
}
