/*
 * Supplies a two-tab pager: position 0 shows a NotificationListFragment titled "Distributor" and
 * position 1 a Notif_userFragment titled "User".
 */
package Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.pelberen.NotificationListFragment;

import layout.Notif_userFragment;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[]{"Distributor", "User"};

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so each
     * call builds a new instance; any position other than 1 gets a NotificationListFragment.
     */
    @Override
    public Fragment getItem(int position) {
        // Return a new Fragment instance based on position
        Fragment f = null;
        Log.d("Position : ", "" + position);
        switch (position) {
            case 0:
                f = new NotificationListFragment();
                break;
            case 1:
                f = new Notif_userFragment();
                break;
            default:f = new NotificationListFragment();
                break;
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getItem, any position other than 0 or 1 throws ArrayIndexOutOfBoundsException
        // here.
        return tabTitles[position];
    }
}
