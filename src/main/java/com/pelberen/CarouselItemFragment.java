/*
 * Fragment for one carousel page: newInstance packs a position and a scale into its arguments, and
 * onCreateView uses them to pick an image and scale the page root. The image is sized from screen
 * metrics read in onCreate. Tapping it shows the matching product name in a Snackbar and then,
 * after a two-second pause on a background thread, opens SignupActivity with that name.
 */
package com.pelberen;

import Global.GlobalDeclarations;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CarouselItemFragment extends Fragment {

    private static final String POSITON="position";
    private static final String SCALE="scale";
    private static final String DRAWABLE_RESOURE="resource";

    //image for scrolling

    private int[] imageArray={
            R.mipmap.payinpay,
            R.mipmap.payinpay,
            R.mipmap.payinpay,
            R.mipmap.payinpay,
            R.mipmap.payinpay,
    };

    private int screenWidth;
    private int screenHeight;


    public static Fragment newInstance(Courosel_main context,int postion,float scale)
    {
        Bundle bundle=new Bundle();
        bundle.putInt(POSITON,postion);
        bundle.putFloat(SCALE,scale);
        // The arguments Bundle is handed to the fragment, so position and scale survive when the
        // framework recreates it.
        return Fragment.instantiate(context,CarouselItemFragment.class.getName(),bundle);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen size is read here because onCreateView needs it for the image layout parameters.
        getWidthAndHeight();

    }
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container, no view is inflated.
        if (container==null) {

            return null;
        }

        final int postion=getArguments().getInt(POSITON);
        float scale=getArguments().getFloat(SCALE);
        // The image takes half the screen width and a third of its height, so a 1080 x 1920 screen
        // gives 540 x 640 pixels.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(screenWidth/2,screenHeight/3);
        LinearLayout linearLayout=(LinearLayout)inflater.inflate(R.layout.carousel_fragment_image,container,false);
        TextView text=(TextView) linearLayout.findViewById(R.id.text);
        CarouselLinearLayout root=(CarouselLinearLayout) linearLayout.findViewById(R.id.root_container);
        ImageView pagerimageView=(ImageView) linearLayout.findViewById(R.id.pagerImg);
        pagerimageView.setLayoutParams(params);

        // The position indexes the image array directly, and out-of-range positions throw.
        pagerimageView.setImageResource(imageArray[postion]);

        pagerimageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Snackbar.make(v, "You have " + GlobalDeclarations.Products[postion] + " opted the Product", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // open the signup screen after a short delay
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2000);
                            Intent intent = new Intent(getActivity(),SignupActivity.class);
                            // The product name is passed to the signup screen as the "image"
                            // extra.
                            intent.putExtra("image",""+GlobalDeclarations.Products[postion]);
                            Log.d("Pager03","456");

                            startActivity(intent);

                        } catch (Exception e) {
                            System.out.println("Thread" + e.getLocalizedMessage());
                        }
                    }
                }.start();
            }
        });
        // The page root is scaled by the factor passed to newInstance.
        root.setScaleBoth(scale);
        return linearLayout;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }


    private void getWidthAndHeight()
    {
       final DisplayMetrics metrics= new DisplayMetrics();
       // Needs the host activity, which is attached by the time onCreate runs.
       getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
       screenHeight= metrics.heightPixels;
       screenWidth=metrics.widthPixels;

    }
}
