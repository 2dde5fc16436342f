package layout;

import Adapter.HomeFragmentPagerAdapter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelberen.R;

/**
 * The notification screen: wallet requests in two tabs, "Distributor" (NotificationListFragment)
 * and "User" (Notif_userFragment).
 */
public class Notif_distributorFragment extends Fragment {

    public Notif_distributorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_notif_distributor, container, false);
        ViewPager viewPager = (ViewPager) rootview.findViewById(R.id.notif_pager);
        // The tabs are child fragments, so they go with this screen when it is replaced.
        viewPager.setAdapter(new HomeFragmentPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) rootview.findViewById(R.id.notif_tabs);
        tabLayout.setupWithViewPager(viewPager);
        return rootview;
    }
}
