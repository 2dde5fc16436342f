/*
 * Binds a caller-owned list of AllModel records to a list widget, one row per record. It inflates
 * the all_report layout only when no recycled row is offered. Each row shows the date, provider,
 * number and circle, and the amount followed by " SAR". The circle section is hidden when the
 * circle text is empty, and a tick, a red cross or no icon is chosen from the status string. The
 * constructor also reads the string stored under "BPNAME" from the app's private shared
 * preferences.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.AllModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class AllAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list as it is at
     * each call.
     */
    private ArrayList<AllModel> planList;
    String product_name;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    double convert;
    public AllAdapter(Context ctx, ArrayList<AllModel> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;


        sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, ctx.MODE_PRIVATE);
        product_name =  sharedPreferences.getString("BPNAME",null);


    }

    @Override
    public int getCount() {
        // The count follows the list's current size, so it tracks any change the caller makes to
        // the list.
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
        final AllModel model = planList.get(position);
        // Rows are recycled: a view is inflated only when the list widget offers none to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.all_report, null);
        }


        // The child views are looked up on every call, so a reused row is always rebound with this
        // position's data.
        final   TextView date = (TextView) convertView.findViewById(R.id.date);
        final   TextView provider = (TextView) convertView.findViewById(R.id.provider);
        final   TextView number = (TextView) convertView.findViewById(R.id.number);
        final   TextView amount = (TextView) convertView.findViewById(R.id.amount);
        final   TextView circle = (TextView) convertView.findViewById(R.id.circle);
        final   LinearLayout ly1 = (LinearLayout) convertView.findViewById(R.id.ly1);
        final   LinearLayout ly2 = (LinearLayout) convertView.findViewById(R.id.ly2);
        final   LinearLayout ly3 = (LinearLayout) convertView.findViewById(R.id.ly3);
        final   LinearLayout ly4 = (LinearLayout) convertView.findViewById(R.id.ly4);
        final   LinearLayout ly5 = (LinearLayout) convertView.findViewById(R.id.ly5);
        final   ImageView img = (ImageView) convertView.findViewById(R.id.img);

        date.setText(model.getDate());
        provider.setText(model.getProvider());
        number.setText(model.getNumber());
        // For example, an amount of "25" shows as "25 SAR".
        amount.setText(model.getAmount()+ " SAR");
        circle.setText(model.getCircle());

        // This checks the text just set, so an empty circle hides ly5. Both branches set the
        // visibility, so a reused row never keeps the previous row's state.
        if(circle.length()>0){
            ly5.setVisibility(View.VISIBLE);
        }
        else{
            ly5.setVisibility(View.GONE);
        }
        // matches with a literal pattern needs the whole string to be "1". "1" shows the tick, "0"
        // shows the red cross, and any other value, such as "2", hides the icon.
        if(model.getStatus().matches("1")){
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.tic);
        }
        else  if(model.getStatus().matches("0")){
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.close_red);
        }
        else{
            img.setVisibility(View.GONE);
        }
        return convertView;
    }


}
