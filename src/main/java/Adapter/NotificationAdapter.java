/*
 * Renders each NotificationModel as a list_row7 row with its label, status, request date, optional
 * name, payment status and date, amount, type and approval date. The status decides which detail
 * sections appear, the isopen flag tints the row, and the payment flag chooses the paid or
 * not-paid wording and colour.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.NotificationModel;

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

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<NotificationModel> planList;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name;
    double convert;


    public NotificationAdapter(Context c, ArrayList<NotificationModel> p) {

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
        // getIsopen, getrate, getName and getPStatus are each dereferenced below, so none may be
        // null.
        NotificationModel entry = planList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row7, null);
        }

        TextView ticket = (TextView) convertView.findViewById(R.id.ticket);

        TextView question = (TextView) convertView.findViewById(R.id.question);
        TextView req = (TextView) convertView.findViewById(R.id.req);


        TextView p_status = (TextView) convertView.findViewById(R.id.p_status);

        TextView p_amount = (TextView) convertView.findViewById(R.id.amount);

        TextView p_type = (TextView) convertView.findViewById(R.id.type);

        TextView p_date = (TextView) convertView.findViewById(R.id.p_date);

        TextView ap_date = (TextView) convertView.findViewById(R.id.date);


        TextView name = (TextView) convertView.findViewById(R.id.name);

        LinearLayout ly1 = (LinearLayout) convertView.findViewById(R.id.ly1);
        LinearLayout ly2 = (LinearLayout) convertView.findViewById(R.id.ly2);
        LinearLayout ly3 = (LinearLayout) convertView.findViewById(R.id.ly3);
        LinearLayout ly4 = (LinearLayout) convertView.findViewById(R.id.ly4);
        LinearLayout ly5 = (LinearLayout) convertView.findViewById(R.id.ly5);
        LinearLayout ly6 = (LinearLayout) convertView.findViewById(R.id.ly6);
        LinearLayout ly7 = (LinearLayout) convertView.findViewById(R.id.ly7);
        LinearLayout ly8 = (LinearLayout) convertView.findViewById(R.id.ly8);
        LinearLayout ly_name = (LinearLayout) convertView.findViewById(R.id.ly_name);


        Log.e("foundeee", entry + "");


        // matches("0") holds only for the exact text "0"; those rows get a half-transparent red
        // background (alpha 0x80). All others are reset to white, which a recycled row needs so it
        // does not keep the tint.
        if (entry.getIsopen().matches("0")) {
            convertView.setBackgroundColor(Color.parseColor("#80ff0000"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        Log.e("status", "" + entry.getrate());


        // Compared ignoring case: "pending" hides sections ly3 to ly6, "rejected" shows only ly3,
        // and any other status shows all four. Each branch sets all four because recycled rows
        // keep their earlier visibility.
        if (entry.getrate().equalsIgnoreCase("pending")) {
            Log.e("succes", "1");
            ly6.setVisibility(View.GONE);
            ly5.setVisibility(View.GONE);
            ly4.setVisibility(View.GONE);
            ly3.setVisibility(View.GONE);
        } else if (entry.getrate().equalsIgnoreCase("rejected")) {
            ly6.setVisibility(View.GONE);
            ly5.setVisibility(View.GONE);
            ly4.setVisibility(View.GONE);
            ly3.setVisibility(View.VISIBLE);
        } else {
            Log.e("succes", "2");

            ly6.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
        }


        ticket.setText(entry.getlabel());


        // The status string itself fills the question text.
        question.setText(entry.getrate());


        req.setText(entry.getdate());

        // An empty name hides the whole name section.
        if (entry.getName().length() > 0) {
            ly_name.setVisibility(View.VISIBLE);

            name.setText(entry.getName());
        } else {
            ly_name.setVisibility(View.GONE);

        }

        Log.e("status", "" + entry.getPStatus());
        // A payment status of exactly "0" shows "Not Paid" in red in both the status and date
        // fields. Any other value shows "Paid" in green (#189605) with the payment date. The
        // colour is set in both branches so a reused row cannot keep the wrong one.
        if (entry.getPStatus().matches("0")) {
            p_status.setText("Not Paid");
            p_status.setTextColor(Color.RED);
            p_date.setText("Not Paid");

        } else {
            p_status.setTextColor(Color.parseColor("#189605"));
            p_status.setText("Paid");
            p_date.setText(entry.getP_date());
        }
        p_amount.setText(entry.getPAmount());

        p_type.setText(entry.getPType());
        ap_date.setText(entry.getApDate());

        return convertView;

    }
}
