/*
 * Renders recharge-history rows from a list of RechargeHistoryModel into list_row8 rows, reusing
 * recycled views. The flag string given to the constructor decides two things per row: whether the
 * converted-amount block (ly_aed) is visible, and whether the amount carries an INR or SAR suffix.
 * The record status sets the colour of the key text. The adapter reads the caller's list directly,
 * so changes to that list appear after notifyDataSetChanged.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.RechargeHistoryModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelberen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomAdapter8 extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RechargeHistoryModel> planList;
    String flag;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name,formattedDate;

    private ArrayList<RechargeHistoryModel> filteredData;

    private ArrayList<RechargeHistoryModel> originalData;
    double convert;

    public CustomAdapter8(Context activity, ArrayList<RechargeHistoryModel> planList, String flag) {
        inflater = LayoutInflater.from(activity);
        this.planList = planList;
        // filteredData, originalData and planList all refer to the one list passed in; none of
        // them is a copy.
        this.filteredData = planList;
        this.flag = flag;
        this.originalData = planList;

        sharedPreferences = activity.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // product_name is null when the preferences hold no BPNAME entry.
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

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {

        final RechargeHistoryModel data = planList.get(arg0);


        // A recycled row is reused as is, so every field set below overwrites what the previous
        // row left there.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row8,
                    null);
        }

        TextView key = (TextView) convertView.findViewById(R.id.to);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView ammount = (TextView) convertView.findViewById(R.id.amount);
        TextView aed = (TextView) convertView.findViewById(R.id.aed);
        TextView commission = (TextView) convertView.findViewById(R.id.commision);
        TextView operator = (TextView) convertView.findViewById(R.id.operator);
        LinearLayout ly_aed=(LinearLayout)convertView.findViewById(R.id.ly_aed);


        try {

            String dateee=data.getValue();


            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date1 = null;
            try {
                // getValue() must be year-month-day with 24-hour time, and it is rewritten as
                // day-month-year with the same time. formattedDate is a field, so a parse failure
                // leaves it holding the previous row's text (null before any success), and the
                // date view shows that text.
                date1 = formatter.parse(dateee);

                formattedDate = formatter2.format(date1);
            } catch (ParseException e) {

            }


            commission.setText(data.getCommision()+" SAR");
            key.setText(data.getKey());
            operator.setText(data.getProvider());


            // Multiplies the number from getdate() by getSellprice(); for example, 250 and 0.2
            // give 50, formatted as 50.00 using the default locale. A non-numeric value throws
            // NumberFormatException, which skips everything below to the outer catch.
            double amountaed = Double.parseDouble(data.getdate())*Double.parseDouble(data.getSellprice());
            String aedpayu = String.format("%.2f", amountaed);

            // Flags "5" and "1" hide the converted-amount block, and every other flag shows it
            // with the computed value.
            if(flag.matches("5")){
                ly_aed.setVisibility(View.GONE);
            }else if(flag.matches("1")){
                ly_aed.setVisibility(View.GONE);
            }
            else {
                ly_aed.setVisibility(View.VISIBLE);
                aed.setText(aedpayu);
            }

            // A status of success or complete, in any case, paints the key green, pending paints
            // it amber, and every other status paints it red.
            if(data.getStatus().equalsIgnoreCase("success")){
                key.setTextColor(Color.parseColor("#51f10b"));
            }else if(data.getStatus().equalsIgnoreCase("pending")){
                key.setTextColor(Color.parseColor("#f1b20b"));
            }else if(data.getStatus().equalsIgnoreCase("complete")){
                key.setTextColor(Color.parseColor("#51f10b"));
            }
            else {
                key.setTextColor(Color.parseColor("#f1230b"));
            }

            date.setText(formattedDate);
            // Flags "0", "2", "3" and "6" label the amount INR, and every other flag labels it
            // SAR.
            if(flag.matches("0")||flag.matches("2")||flag.matches("3")||flag.matches("6")){
                ammount.setText(data.getdate()+" INR");
            }else {
                ammount.setText(data.getdate()+" SAR");
            }

        } catch (Exception e) {
            // Any exception is logged under tag rxc, and the row is returned with only the fields
            // set before the failure updated.
            Log.e("rxc","" +e);
        }

        return convertView;
    }



}
