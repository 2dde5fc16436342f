/*
 * Renders wallet transactions from a list of ListModel_wallet into list_row_wallet rows, reusing
 * recycled views. Each row shows the amount in SAR coloured by transaction type, the details, old
 * and new balances, the mobile number and the date. The list is the caller's own and is read
 * directly by index.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.ListModel_wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomAdapterWallet extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ListModel_wallet> planList;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name,formattedDate;
    double convert;

    public CustomAdapterWallet(Context activity, ArrayList<ListModel_wallet> planList) {
        inflater = LayoutInflater.from(activity);
        this.planList = planList;

        sharedPreferences = activity.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // product_name is null when BPNAME is not stored.
        product_name  = sharedPreferences.getString("BPNAME",null);
    }
    @Override
    public int getCount() {

        return planList.size();

    }

    @Override
    public Object getItem(int arg0) {

        return planList.get(arg0);

    }


    @Override
    public long getItemId(int arg0) {

        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {

        final ListModel_wallet data = planList.get(arg0);


        if (convertView == null) {
            // A row is inflated only when no recycled one is supplied; the setters below overwrite
            // everything a recycled row showed, including the amount colour.
            convertView = inflater.inflate(R.layout.list_row_wallet,
                    null);
        }

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView deatails = (TextView) convertView.findViewById(R.id.deatails);
        TextView old = (TextView) convertView.findViewById(R.id.old);
        TextView new_b = (TextView) convertView.findViewById(R.id.new_b);
        TextView number = (TextView) convertView.findViewById(R.id.number);

        String dateee=data.getdate();


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date1 = null;
        try {
            // Expects year-month-day with 24-hour time; a value in any other form is logged under
            // tag exce, and the row still renders.
            date1 = formatter.parse(dateee);

            formattedDate = formatter2.format(date1);
        } catch (ParseException e) {
            Log.e("exce",""+e);
        }


        // Only a type equal to deduct, ignoring case, turns the amount red; every other type turns
        // it green. A null type throws out of getView, because nothing here catches it.
        if(data.getType().equalsIgnoreCase("deduct")){
            amount.setTextColor(Color.parseColor("#FF0000"));

        }else  {
            amount.setTextColor(Color.parseColor("#63f40b"));
        }

        // The amount text is shown as received with a SAR suffix; no number parsing happens.
        amount.setText(data.getAmount()+" SAR");

        deatails.setText(data.getDetails());
        old.setText(data.getOld());
        new_b.setText(data.getNew());
        number.setText(data.getRecMobile());
        // The date view gets the getdate() string unchanged.
        date.setText(data.getdate());

        return convertView;
    }




}
