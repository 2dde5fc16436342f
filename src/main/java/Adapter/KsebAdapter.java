/*
 * Shows each KsebModel transaction in the kseb row layout with its source id, transaction id,
 * amount text and status icon. Its date is rewritten from year-first to day-first order.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.KsebModel;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.Date;

public class KsebAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<KsebModel> planList;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name;
    double convert;
    /**
     * Keeps the last date that formatted successfully across binds, so a row whose date fails to
     * parse shows the previous row's date, or nothing if none has parsed yet.
     */
    String formattedDate;


    public KsebAdapter(Context c, ArrayList<KsebModel> p) {

        inflater = LayoutInflater.from(c);
        planList = p;
        sharedPreferences = c.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        product_name = sharedPreferences.getString("BPNAME", null);
    }

    public int getCount() {
        return planList.size();
    }

    public Object getItem(int position) {
        return planList.get(position);
    }


    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        KsebModel entry = planList.get(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.kseb, null);


        }

        TextView dateTextview = (TextView) convertView.findViewById(R.id.date);

        TextView from_id = (TextView) convertView.findViewById(R.id.from_accnt);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView trn_id = (TextView) convertView.findViewById(R.id.trn_id);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);


        String sD = entry.getTrnDate();
        Log.e("here","1");

        // New formatters are built on each bind: input must match "yyyy-MM-dd HH:mm:ss" and is
        // written back as "dd-MM-yyyy HH:mm:ss", with the same time of day.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat spf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Log.e("here","2");

        // Only ParseException is caught; a null date string makes parse throw NullPointerException
        // instead.
        try {
            Date date = spf.parse(sD);
            Log.e("here3", "" + date);

            formattedDate = spf2.format(date);
            Log.e("dATE", "" + date);
            Log.e("str", "" + formattedDate);

        } catch (ParseException ec) {
       Log.e("exce",""+ec);
        }

        // Status is compared ignoring case: "success" shows the tick, "pending" hides the icon and
        // anything else shows the red cross. Every branch sets visibility because a recycled row
        // may keep the previous state.
        if(entry.getTrnStatus().equalsIgnoreCase("success")){
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.tic);
        }else if(entry.getTrnStatus().equalsIgnoreCase("pending")){
            img.setVisibility(View.GONE);
        }else{
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.close_red);
        }

        from_id.setText(entry.getFromId());
        trn_id.setText(entry.getTrnId());
        amount.setText(entry.getChanges());
        dateTextview.setText(formattedDate);



        return convertView;

    }
}
