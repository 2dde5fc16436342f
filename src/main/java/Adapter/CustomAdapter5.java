/*
 * Shows transaction history rows from ListModel5 records. The transaction date is converted from
 * year-first to day-first order, a tick or red cross is picked from the status, and the type is
 * shown as a red "Cr" or a green "Db". The label, transaction id, mobile number, changes, rate and
 * commission are shown as given. The formatted date is kept in a field that each row's parse
 * overwrites before it is displayed.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.ListModel5;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CustomAdapter5 extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ListModel5> planList;
    String product_name;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    double convert;
    String formattedDate;
    public CustomAdapter5(Context ctx, ArrayList<ListModel5> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;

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
        final ListModel5 model = planList.get(position);
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered.
            convertView = inflater.inflate(R.layout.list_row5, null);
        }


        final   TextView date = (TextView) convertView.findViewById(R.id.date);
        final   TextView from_accnt = (TextView) convertView.findViewById(R.id.from_accnt);
        final   TextView to_accnt = (TextView) convertView.findViewById(R.id.to_accnt);
        final   TextView amount = (TextView) convertView.findViewById(R.id.amount);
        final   TextView type = (TextView) convertView.findViewById(R.id.type);
        final   TextView number = (TextView) convertView.findViewById(R.id.number);
        final   TextView trn_id = (TextView) convertView.findViewById(R.id.trn_id);
        final   TextView com = (TextView) convertView.findViewById(R.id.com);
        final ImageView img =  (ImageView) convertView.findViewById(R.id.img);

        String initialDate = model.getTrnDate();
        // Input must match "yyyy-MM-dd HH:mm:ss"; it is rewritten as "dd-MM-yyyy HH:mm:ss" with
        // the same time.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        try {
            // On a ParseException the error is only logged. formattedDate then keeps the value
            // from the last successful parse, or null if there was none.
            formattedDate= sdf2.format(sdf1.parse(initialDate));
        } catch (ParseException e) {
            Log.e("exce",""+e);
        }
        //setting the status icon
        if(model.getTrnStatus().equalsIgnoreCase("success")) {
            // The comparison ignores case, so "SUCCESS" also gets the tick. Every other status
            // gets close_red.
            img.setImageResource(R.drawable.tic);
        }
        else{
            img.setImageResource(R.drawable.close_red);
        }
        model.getrate().matches(".*[a-zA-Z]+.*");
        // "credit" in any case shows "Cr" in red. Every other type shows "Db" in green.
        if(model.getType().equalsIgnoreCase("credit")) {
            type.setText("Cr"); type.setTextColor(Color.parseColor("#FF0000"));

        }
        else{
            type.setTextColor(Color.parseColor("#189605"));
            type.setText("Db");
        }

        // The label goes into from_accnt and the rate into to_accnt, so the view ids do not match
        // the fields they show.
        from_accnt.setText(model.getlabel());
        trn_id.setText(model.getTrnId());
        number.setText(model.getRecMobile());
        amount.setText(model.getChanges());
        // Shows the date rewritten above rather than the raw string from the model.
        date.setText(formattedDate);

        to_accnt.setText(model.getrate());
        com.setText(model.getCommission());

        return convertView;
    }


}
