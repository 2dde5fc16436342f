/*
 * Shows a grid of operator buttons and, when one is tapped, opens either a data or a recharge
 * screen for that operator. The mode comes from the "type" argument read in onCreate: the value
 * "data" picks the data screen and shows the extra ly_go row, and any other value picks the
 * recharge screen. Every button goes through Proceed, which first checks connectivity. It then
 * hands the operator key to the next fragment under the same "type" key and swaps it into the
 * host's content container. The screen it leaves stays on the back stack.
 */
package layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.NavigationHome;
import com.pelberen.R;
import com.pelberen.ScrollTextView;

import helper.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class CcSelectionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    static ProgressDialog progressDialog;
    public TextView Balance_display;
    public String billingplan_string;
    ImageView bmImage;
    LinearLayout bn1;
    public String consumer_name;
    TextView currency;
    public String currency_string;
    String digits;
    private SharedPreferences.Editor editor;
    TextView flash;
    String flash1;
    String flash2;
    String flash_news;
    String flash_news1;
    public String image_name1;
    public String name;
    public String name1;
    TextView name_textView;
    public String password;
    public String pic;
    String picturePath;
    ImageView plan_image;
    ScrollTextView scrolltext;
    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferences2;
    TextView text_name;
    String user_id;
    private int mRndDuration = 25000;
    View view;
    Context context;
    FragmentManager fm;
    Fragment currentFragment, fragment;
    ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    ConnectionDetector cd;
    private Activity activity;
    /**
     * Mode flag set from the "type" argument; every click handler and the ly_go visibility test in
     * onCreateView read it, so it must be set before the view is created.
     */
    private String mParam1;
    private String mParam2;
    List<Bitmap> myList = new ArrayList<Bitmap>();
    private static int RESULT_LOAD_IMAGE = 1;
    int countImage;
    int currentImage = -1;
    LinearLayout ly_go;
    ProgressBar prgs;

    private OnFragmentInteractionListener mListener;

    /**
     * Stores the two values under the "param1" and "param2" keys of the arguments bundle, which
     * the framework keeps when it re-creates the fragment.
     */
    public static CcSelectionFragment newInstance(String param1, String param2) {
        CcSelectionFragment fragment = new CcSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CcSelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the mode from the "type" key, the same key Proceed writes for the fragments
            // this screen opens.
            mParam1 = getArguments().getString("type");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cc_selection, container, false);
        Log.e("type", "" + mParam1);
        fm = getFragmentManager();
        // Looks up whatever fragment currently fills the content_navigation_home container, the
        // same container Proceed later replaces.
        currentFragment = fm.findFragmentById(R.id.content_navigation_home);
        context = getActivity();
        activity = getActivity();
        btn1 = (ImageButton) view.findViewById(R.id.btn1);
        btn3 = (ImageButton) view.findViewById(R.id.btn3);
        btn4 = (ImageButton) view.findViewById(R.id.btn4);
        btn6 = (ImageButton) view.findViewById(R.id.btn6);
        btn7 = (ImageButton) view.findViewById(R.id.btn7);
        btn8 = (ImageButton) view.findViewById(R.id.btn8);
        btn9 = (ImageButton) view.findViewById(R.id.btn9);
        ly_go = (LinearLayout) view.findViewById(R.id.ly_go);
        // String.matches treats its argument as a regular expression that must cover the whole
        // string, and "data" has no special characters, so this is an exact comparison: "data"
        // gives the data layout, while "Data" or "data1" gives the recharge layout.
        if (mParam1.matches("data")) {
            ly_go.setVisibility(View.VISIBLE);
        } else {
            ly_go.setVisibility(View.GONE);
        }
        prgs = (ProgressBar) view.findViewById(R.id.prgs);
        // Proceed uses this detector, so it has to exist before any button can be clicked.
        cd = new ConnectionDetector(getContext());

        // Each handler below follows the same pattern: a new data or recharge fragment is picked
        // by mode, and a fixed operator key is passed that the opened fragment receives as its own
        // "type" argument.
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "lebara");
                } else {
                    Proceed(new RechargeCCFragment(), "lebara");
                }
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "stc");
                } else {
                    Proceed(new RechargeCCFragment(), "stc");
                }
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "virgin");
                } else {
                    Proceed(new RechargeCCFragment(), "virgin");
                }
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "zain");
                } else {
                    Proceed(new RechargeCCFragment(), "zain");
                }
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "mobily");
                } else {
                    Proceed(new RechargeCCFragment(), "mobily");
                }
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "friendi");
                } else {
                    Proceed(new RechargeCCFragment(), "friendi");
                }
            }
        });
        // The ly_go row is hidden outside data mode, but this button still routes to the recharge
        // screen if it is reached.
        btn9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mParam1.matches("data")) {
                    Proceed(new DataCCFragment(), "go");
                } else {
                    Proceed(new RechargeCCFragment(), "go");
                }
            }
        });
        return view;
    }

    /**
     * Forwards a Uri to the registered listener; with no listener set the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback a host can implement to receive Uri events from this fragment through
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Navigation happens only while a connection is reported; otherwise a toast is shown and the
     * current screen stays. The target gets a fresh arguments bundle, so setArguments must run
     * here, before the transaction is committed.
     */
    public void Proceed(Fragment obj, String name) {
        if (cd.isConnectingToInternet()) {
            Bundle args = new Bundle();
            // Reusing the "type" key lets the opened fragment read the operator the same way this
            // fragment reads its mode.
            args.putString("type", name);
            obj.setArguments(args);
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            // Replace plus addToBackStack means pressing Back pops the transaction and brings this
            // selection screen back.
            trans.replace(R.id.content_navigation_home, obj).addToBackStack("home");
            ((NavigationHome) getActivity()).setCount_back(0);
            // The line above casts the activity to NavigationHome and resets its back counter to
            // zero before commit, so this fragment must be hosted by that activity.
            trans.commit();
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
