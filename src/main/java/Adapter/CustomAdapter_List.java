/*
 * Builds grid tiles for international plans from a list of InternationalModel. Each tile shows the
 * plan key, the receive currency with getMin(), a SAR figure computed from getMinSend() times the
 * rate string passed to the constructor, and the validity in days. The constructor casts the
 * context to FragmentActivity and keeps a snapshot copy of the list beside the caller's list.
 * Tiles have no click handling.
 */
package Adapter;

import Model.InternationalModel;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberen.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import layout.InternationalFragment;

public class CustomAdapter_List extends BaseAdapter {
    String[] result;
    Context context;
    int[] imageId;
    /**
     * inflater is static, so all instances share it, and the latest construction with a non-null
     * context sets it.
     */
    private static LayoutInflater inflater = null;
    /**
     * This rate string is parsed on every getView call; a non-numeric value throws
     * NumberFormatException out of getView.
     */
    String sar;
    FragmentTransaction ft;
    private List<InternationalModel> planList = null;
    private ArrayList<InternationalModel> homemodel;
    private ArrayList<InternationalModel> arraylist;
    InternationalFragment frg;
    public CustomAdapter_List(Context Context, InternationalFragment frg, ArrayList<InternationalModel> home,String sar) {
        this.context = Context;
        this.frg = frg;

        this.homemodel = home;
        this.planList = home;


        // arraylist is a copy. planList is the caller's list.
        this.arraylist = new ArrayList<InternationalModel>();

        this.arraylist.addAll(planList);

        this.sar = sar;

        if(context!=null){
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            ft = fm.beginTransaction();

        }



    }
    @Override
    public int getCount() {
        return planList.size();
    }

    @Override
    public Object getItem(int position) {
        return planList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder
    {
        TextView os_text,val,amt;
        ImageView os_img;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        InternationalModel model = planList.get(position);
        holder = new Holder();
        // A new tile is always inflated, and convertView is ignored.
        convertView = inflater.inflate(R.layout.sample_gridlayout2, null);
        holder.os_text =(TextView) convertView.findViewById(R.id.os_texts);
        holder.val =(TextView) convertView.findViewById(R.id.val);
        holder.amt =(TextView) convertView.findViewById(R.id.amt);
        double sar_value = Double.parseDouble(sar);
        // For example, a minSend of "10" with a rate of "0.25" gives 2.5, which the pattern below
        // shows as 2.50.
        double sar_amount = Double.parseDouble(model.getMinSend())*sar_value;


        holder.os_text.setText(model.getKey());
        // The pattern 0.00 keeps at least one integer digit and exactly two decimals.
        DecimalFormat f = new DecimalFormat("0.00");
        holder.amt.setText(model.getReceive_currency()+" "+model.getMin()+"  (SAR : "+f.format(sar_amount)+")");

        String val = "NA";
        // matches("null") tests for the literal text null, not a null reference. Otherwise the
        // first and last characters are dropped, so "[30]" becomes "30 Day(s)"; a validity shorter
        // than two characters throws StringIndexOutOfBoundsException.
        if(!model.getValidity().matches("null")){
           val = model.getValidity().substring(1, model.getValidity().length() - 1)+" Day(s)";
        }

        holder.val.setText("Validity :"+val);

        return convertView;
    }
}
