/*
 * Lists commission entries in popup_commission rows, with the name and value drawn in the
 * Manjari-Bold font from the app's assets. An entry of type "prepaid" (in any case) shows its
 * value as a percentage. Every other type shows the value as a SAR amount and adds "- Surcharge"
 * to the name. The constructor also reads the string stored under "BPNAME" from shared
 * preferences.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.CommissionModel;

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

public class CommissionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept so that getView can reach the app's assets to load the font.
     */
    Context ctx;
    private ArrayList<CommissionModel> planList;
    String product_name;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    double convert;
    public CommissionAdapter(Context ctx, ArrayList<CommissionModel> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;
        this.ctx = ctx;


        sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, ctx.MODE_PRIVATE);
        product_name =  sharedPreferences.getString("BPNAME",null);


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
        return 0L;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommissionModel model = planList.get(position);
        // The typeface is built from the asset file on every getView call, before the row view is
        // obtained.
        Typeface tf=Typeface.createFromAsset(ctx.getAssets(), "Manjari-Bold.ttf");

        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered.
            convertView = inflater.inflate(R.layout.popup_commission, null);
        }
        final   TextView name = (TextView) convertView.findViewById(R.id.name);
        final   TextView val = (TextView) convertView.findViewById(R.id.val);
        name.setTypeface(tf);
        val.setTypeface(tf);

        // For example, type "Prepaid" with val "2" shows "2%". Type "postpaid" with val "2" shows
        // "2 SAR", and the name gets "- Surcharge" added.
        if(model.getType().equalsIgnoreCase("prepaid")) {
            val.setText(model.getVal() + "%");
            name.setText(model.getName());
        }
        else{
            val.setText(model.getVal() + " SAR");
            name.setText(model.getName()+"- Surcharge");

        }
        return convertView;
    }


}
