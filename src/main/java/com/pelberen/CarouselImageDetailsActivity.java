/*
 * Full-screen viewer that shows the drawable whose resource id arrives in the "resource" Intent
 * extra, and closes on its button or on Back.
 */
package com.pelberen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class CarouselImageDetailsActivity extends AppCompatActivity {

    private static final String DRAWABLE_RESOURE="resource";
    int count;
    private ImageView imageView;
    private Button button;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        imageView=(ImageView)findViewById(R.id.img);
        button=(Button)findViewById(R.id.btnClose);

        // A missing extra yields resource id 0.
        int resId=getIntent().getIntExtra(DRAWABLE_RESOURE,0);
        Log.d("Pager02",resId+"");
        imageView.setImageResource(resId);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {

        finish();
    }
}
