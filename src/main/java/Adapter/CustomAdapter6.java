/*
 * Shows ListModel6 records in list_row6 rows. The date stored in the label field is converted from
 * "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy HH:mm:ss". The rate, changes, cash and type are shown as
 * given. The formatted date is kept in a field that each row's parse overwrites before it is
 * displayed.
 */
package Adapter;

import Model.ListModel6;

import android.content.Context;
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

public class CustomAdapter6 extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ListModel6> planList;
    String formattedDate;
    public CustomAdapter6(Context ctx, ArrayList<ListModel6> planList) {

        inflater = LayoutInflater.from(ctx);
        // Held by reference, so the rows follow the caller's list as it is when they are read.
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
        final ListModel6 model = planList.get(position);
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered.
            convertView = inflater.inflate(R.layout.list_row6, null);
        }


        final   TextView date = (TextView) convertView.findViewById(R.id.date);
        final   TextView from_accnt = (TextView) convertView.findViewById(R.id.from_accnt);
        final   TextView to_accnt = (TextView) convertView.findViewById(R.id.to_accnt);
        final   TextView amount = (TextView) convertView.findViewById(R.id.amount);
        final   TextView type = (TextView) convertView.findViewById(R.id.type);


        // the label field carries the transaction date
        String initialDate = model.getlabel();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        try {
            // On a ParseException the error is only logged. The row then shows the date from the
            // last successful parse, or nothing if none has succeeded.
            formattedDate= sdf2.format(sdf1.parse(initialDate));
        } catch (ParseException e) {
            Log.e("exce",""+e);
        }


        date.setText(formattedDate);
        // The rate goes into from_accnt, changes into to_accnt and cash into amount, so the view
        // ids do not match the fields they show.
        from_accnt.setText(model.getrate());
        to_accnt.setText(model.getChanges());
        amount.setText(model.getCash());
        type.setText(model.getType());

        return convertView;
    }


}
