/*
 * Each page fills its own list by copying the activity's plans. It copies only when the activity's
 * getPlan string equals this page's position plus one; otherwise the activity's list is ignored.
 * The copy is posted to the list view from onCreateView and each time the page becomes visible,
 * and a successful copy hides the activity's progress indicator. Tapping a plan ends the activity
 * with RESULT_OK.
 */
package layout;

import Adapter.BrowsePlanAdapter;

import Model.BrowsePlanModel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelberen.BrowseTabActivity;
import com.pelberen.R;

import java.util.ArrayList;

/**
 * One tab of BrowseTabActivity. The activity refills one shared plan list for the selected tab
 * (getPlans, with getPlan = tab + 1); this page copies it when it is the selected one.
 */
public class PlasFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    /**
     * This is the zero-based tab index from the arguments. It stays 0 if the fragment was created
     * without arguments.
     */
    private int position;
    /**
     * Owned by this page and given to the adapter once; refresh clears and refills it in place, so
     * the adapter's reference stays valid.
     */
    private ArrayList<BrowsePlanModel> planList = new ArrayList<>();
    private BrowsePlanAdapter adapter;
    ListView listView;

    public PlasFragment() {
        // Required empty public constructor
    }

    public static PlasFragment newInstance(int position) {
        PlasFragment fragment = new PlasFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        // Arguments are restored when the fragment is re-created, so position survives where a
        // plain field set here would not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_plas, container, false);
        listView = (ListView) rootview.findViewById(R.id.list_plans);
        adapter = new BrowsePlanAdapter(getContext(), planList);
        listView.setAdapter(adapter);
        // The chosen plan's amount goes back to the recharge form under "amount".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                BrowsePlanModel model = (BrowsePlanModel) parent.getItemAtPosition(i);
                Intent intent = new Intent();
                intent.putExtra("amount", model.getAmount());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        listView.post(refresh);
        return rootview;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity refills its list after the page turns, so the copy waits for that.
        if (isVisibleToUser && listView != null) {
            listView.post(refresh);
        }
    }

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            BrowseTabActivity activity = (BrowseTabActivity) getActivity();
            // Example: the page at position 2 copies only when getPlan() is "3". If another tab's
            // plans are loaded, it returns, keeps its old rows and leaves the progress indicator
            // visible.
            if (activity == null || activity.getPlans() == null
                    || !activity.getPlan().equals(String.valueOf(position + 1))) {
                return;
            }
            // Clearing before addAll replaces the rows, so repeated visits don't duplicate them.
            planList.clear();
            planList.addAll(activity.getPlans());
            adapter.notifyDataSetChanged();
            activity.hidePrgs();
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
