/*
 * Renders card transactions from a list of ListModel_wallet into list_row_card rows, reusing
 * recycled views. Each row shows the amount with a SAR suffix, the details, the old balance, the
 * source account taken from getRecMobile(), the commission and the date. No colour is applied by
 * transaction type.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.ListModel_wallet;

import android.content.Context;
import android.content.SharedPreferences;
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

public class CustomAdapterWallet2 extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ListModel_wallet> planList;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name,formattedDate;
    double convert;

    public CustomAdapterWallet2(Context activity, ArrayList<ListModel_wallet> planList) {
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

        // Every row reports id 0, so ids cannot distinguish rows.
        return 0;
    }


    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {

        final ListModel_wallet data = planList.get(arg0);


        if (convertView == null) {
            // A row is inflated only when no recycled one is passed in; every text set below
            // replaces the recycled row's content.
            convertView = inflater.inflate(R.layout.list_row_card,
                    null);
        }

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView deatails = (TextView) convertView.findViewById(R.id.deatails);
        TextView old = (TextView) convertView.findViewById(R.id.old);
        TextView from_account = (TextView) convertView.findViewById(R.id.from_accnt);
       TextView commission = (TextView) convertView.findViewById(R.id.commission);

        String dateee=data.getdate();


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date1 = null;
        try {
            // A timestamp not in year-month-day 24-hour form throws ParseException, which is
            // silently ignored so the row still renders.
            date1 = formatter.parse(dateee);
            formattedDate = formatter2.format(date1);
        } catch (ParseException e) {

        }


        // The amount text is shown verbatim with a SAR suffix, with no numeric formatting.
        amount.setText(data.getAmount()+" SAR");

        deatails.setText(data.getDetails());
        old.setText(data.getOld());
        from_account.setText(data.getRecMobile());
        commission.setText(data.getCommission());
        // The date view shows getdate() exactly as received, not the reformatted text.
        date.setText(data.getdate());


        return convertView;
    }




}
