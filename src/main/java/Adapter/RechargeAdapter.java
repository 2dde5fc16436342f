/*
 * Feeds RechargeModel entries to a spinner or list, showing each entry's value in a single
 * TextView inflated from the custom spinner item layout.
 */
package Adapter;

import Model.RechargeModel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class RechargeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RechargeModel> listData;

    public RechargeAdapter(Context context, ArrayList<RechargeModel> list) {
        inflater = LayoutInflater.from(context);
        listData = list;
        // Logs the entry count once at construction. A null list therefore fails here rather than
        // at first draw.
        Log.d("List size : ", "" + listData.size());
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeModel model = listData.get(position);
        // Recycled views keep their layout, so only the text is rewritten. It is set on every call
        // so a value from an earlier position never stays on screen.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_recharge_spinner_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text_recharge_spinner_item);
        textView.setText(model.getValue());

        return convertView;
    }
}
