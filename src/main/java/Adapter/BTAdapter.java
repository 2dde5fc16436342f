/*
 * Binds a caller-supplied list of BTModel records to a list widget. Each record gets one bt_list
 * row that shows only its name. A row offered for reuse is rebound rather than inflated again.
 */
package Adapter;

import Model.BTModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class BTAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    /**
     * Held by reference, so the count and rows follow the caller's list as it is when they are
     * read.
     */
    private ArrayList<BTModel> planList;
    private SharedPreferences sharedPreferences;
    String convertion;

    public BTAdapter(Context ctx, ArrayList<BTModel> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;


    }

    @Override
    public int getCount() {
        return planList.size();
    }

    @Override
    public Object getItem(int position) {
        return planList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BTModel model = planList.get(position);
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bt_list, null);
        }

        final   TextView name = (TextView) convertView.findViewById(R.id.name);

        name.setText(model.getName());
        return convertView;
    }
}
