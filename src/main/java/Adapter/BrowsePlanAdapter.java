/*
 * Shows plan records as rows with talk time, validity, the amount in INR, that amount converted to
 * SAR, and a description cut to 170 characters. The conversion factor is read once from shared
 * preferences under "sellprice" when the adapter is built. A later change to the stored value only
 * shows in a newly built adapter. The talk time text and amount text are compared, and the amount
 * is given a red background when they match.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.BrowsePlanModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class BrowsePlanAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BrowsePlanModel> planList;
    private SharedPreferences sharedPreferences;
    String convertion;

    public BrowsePlanAdapter(Context ctx, ArrayList<BrowsePlanModel> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;

        sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, ctx.MODE_PRIVATE);
        // Kept as the stored string and parsed again for every row.
        convertion = sharedPreferences.getString("sellprice", null);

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
        final BrowsePlanModel model = planList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_browse_plan, null);
        }

        final   TextView text_talk_time = (TextView) convertView.findViewById(R.id.text_talk_time);
        final   TextView text_validity = (TextView) convertView.findViewById(R.id.text_validity);
        final   TextView text_amount = (TextView) convertView.findViewById(R.id.text_amount);
        final   TextView text_amount_aed = (TextView) convertView.findViewById(R.id.text_amount_aed);
        final   TextView text_description = (TextView) convertView.findViewById(R.id.text_description);

        text_talk_time.setText(model.getTalkTime());
        text_validity.setText(model.getValidity());
        text_amount.setText("INR "+model.getAmount());
        // For example, an amount of "100" and a sellprice of "0.05" give 5.0. Both strings must
        // parse as numbers: parseDouble throws NumberFormatException on other text and
        // NullPointerException on null.
        Double value = (Double.parseDouble(model.getAmount())) * (Double.parseDouble(convertion));
        // The value is rounded to two decimals, so 5.0 shows as "SAR 5.00".
        text_amount_aed.setText("SAR " + String.format("%.2f",value));

        // A description longer than 170 characters keeps its first 170 characters plus "...", so
        // 200 characters become 173 on screen.
        if(model.getDescription().length()>170) {
            text_description.setText(model.getDescription().substring(0,170)+"...");
        }
        else{
            text_description.setText(model.getDescription());
        }

        // The comparison ignores case. Both branches set the background, so a reused row never
        // keeps the red from an earlier row.
        if(model.getTalkTime().equalsIgnoreCase(model.getAmount())){
            text_amount.setBackgroundColor(Color.parseColor("#ff0000"));
        }
        else{
            text_amount.setBackgroundResource(R.color.primary_light);
        }


        return convertView;
    }

}
