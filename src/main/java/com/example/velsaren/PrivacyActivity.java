/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the launching intent's "type" extra:
 * "0" loads privacy.html and any other value loads registration_protocol.html. Up navigation
 * simply finishes the activity.
 */
package com.example.velsaren;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity {
    public WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示后退按钮
        webView=findViewById(R.id.privacy);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        if (type.equals("0")){
            webView.loadUrl("file:///android_asset/privacy.html");//WebView加载该文件
        }else{
            webView.loadUrl("file:///android_asset/registration_protocol.html");//WebView加载该文件
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing returns to the screen that opened this page.
        finish();
        return super.onSupportNavigateUp();
    }
}
