package layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelberen.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class Subpage01 extends Fragment {


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Subpage01() {
        // Required empty public constructor
    }


    /**
     * The fragment manager attaches the returned view to the container itself, so attachToRoot
     * must be false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subpage01, container, false);
    }

}
