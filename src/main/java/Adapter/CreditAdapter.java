/*
 * Binds a caller-supplied list of CreditModel records to credit_list rows. Each row shows the
 * record's date, name and amount exactly as given, with no formatting or currency suffix. The
 * constructor also reads the string stored under "BPNAME" from the app's private shared
 * preferences.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.CreditModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class CreditAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so the rows follow the caller's list as it is when they are read.
     */
    private ArrayList<CreditModel> planList;
    String product_name;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    double convert;
    public CreditAdapter(Context ctx, ArrayList<CreditModel> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;


        sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, ctx.MODE_PRIVATE);
        product_name =  sharedPreferences.getString("BPNAME",null);


    }

    @Override
    public int getCount() {
        // The count follows the list's current size.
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
        final CreditModel model = planList.get(position);
        if (convertView == null) {
            // Rows are recycled: a view is inflated only when none is offered for reuse.
            convertView = inflater.inflate(R.layout.credit_list, null);
        }


        final   TextView date = (TextView) convertView.findViewById(R.id.date);
        final   TextView name = (TextView) convertView.findViewById(R.id.name);
        final   TextView amount = (TextView) convertView.findViewById(R.id.amount);




        // All three fields are set on every call, so a reused row never shows an earlier record's
        // values.
        date.setText(model.getdate());
        name.setText(model.getName());
        amount.setText(model.getAmount());

        return convertView;
    }


}
