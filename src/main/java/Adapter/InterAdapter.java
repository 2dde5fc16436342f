/*
 * Renders each InternationalModel as a list_item row showing its key with the SAR send range, its
 * minimum with the minimum SAR amount, and a validity line. The name and description use the
 * Manjari-Bold font from assets.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.InternationalModel;
import Model.RechargeHistoryModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class InterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<InternationalModel> planList;
    private ArrayList<RechargeHistoryModel> originalData;
    private ArrayList<RechargeHistoryModel> filteredData;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name;
    double convert;
    Context ctx;


    public InterAdapter(Context c, ArrayList<InternationalModel> p) {

        inflater = LayoutInflater.from(c);
        planList = p;
        ctx = c;

        sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        product_name = sharedPreferences.getString("BPNAME", null);
    }


    @Override
    public int getCount() {
        return planList.size();
    }

    @Override
    public Object getItem(int position) {
        return planList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InternationalModel entry = planList.get(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item, null);


        }

        TextView productNameTextview = (TextView) convertView.findViewById(R.id.product_name);

        TextView txtDesTextview = (TextView) convertView.findViewById(R.id.product_des);
        TextView txtValidityTextview = (TextView) convertView.findViewById(R.id.validity);


        // The font is loaded from the asset file on every bind and applied only to the name and
        // description texts.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "Manjari-Bold.ttf");

        // For key K, minimum send 10 and maximum send 50, this reads "K (SAR : 10 - 50)".
        productNameTextview.setText(entry.getKey() + " (SAR : " + entry.getMinSend() + " - " + entry.getMaxSend() + ")");

        txtDesTextview.setText(entry.getMin() + "" + "  (SAR : " + entry.getMinSend() + ")");
        // A validity equal to the text "null" shows NA. Any other value loses its first and last
        // characters before " Day(s)" is appended, so it must be at least two characters long. A
        // null reference throws.
        txtValidityTextview.setText("Validity :" + ((!entry.getValidity().matches("null")) ? entry.getValidity().substring(1, entry.getValidity().length() - 1) + " Day(s)" : "NA"));

        productNameTextview.setTypeface(tf);
        txtDesTextview.setTypeface(tf);


        return convertView;

    }
}
