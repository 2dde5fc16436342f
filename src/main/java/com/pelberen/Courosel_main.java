package com.pelberen;

import Global.GlobalDeclarations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The product carousel: one CarouselItemFragment per GlobalDeclarations.Products entry. The
 * page in front is drawn full size, its neighbours smaller and peeking in at the sides.
 */
public class Courosel_main extends AppCompatActivity {

    private static final float BIG_SCALE = 1.0f;
    private static final float SMALL_SCALE = 0.7f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courosel_main);

        ViewPager pager = (ViewPager) findViewById(R.id.carousel_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return CarouselItemFragment.newInstance(Courosel_main.this, position,
                        position == 0 ? BIG_SCALE : SMALL_SCALE);
            }

            @Override
            public int getCount() {
                return GlobalDeclarations.Products.length;
            }
        });
        // position is 0 for the page in front, -1/1 for a page one step away
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                CarouselLinearLayout root = (CarouselLinearLayout) page.findViewById(R.id.root_container);
                if (root != null) {
                    float away = Math.min(1f, Math.abs(position));
                    root.setScaleBoth(BIG_SCALE - (BIG_SCALE - SMALL_SCALE) * away);
                }
            }
        });
        pager.setPageMargin(-getResources().getDisplayMetrics().widthPixels / 3);
        pager.setOffscreenPageLimit(3);
    }
}
