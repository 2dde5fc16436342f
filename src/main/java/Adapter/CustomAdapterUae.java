/*
 * Builds text tiles for a grid from a list of HomeModel and forwards a tap on a tile to
 * UaeFragment.Quick with that model's receive and send values. The constructor needs a Context
 * that is a FragmentActivity, because it casts the context to get the support FragmentManager. It
 * keeps the caller's list for display alongside a separate snapshot.
 */
package Adapter;

import Model.HomeModel;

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

import java.util.ArrayList;
import java.util.List;

import layout.UaeFragment;

public class CustomAdapterUae extends BaseAdapter {
    String[] result;
    int[] imageId;
    /**
     * inflater is static, so all instances share it, and each construction with a non-null context
     * replaces it; getView needs some instance to have set it.
     */
    private static LayoutInflater inflater = null;
    FragmentTransaction ft;
    private List<HomeModel> quickList = null;
    private ArrayList<HomeModel> homemodel;
    private ArrayList<HomeModel> arraylist;
    UaeFragment frg;
    Context context;
    public CustomAdapterUae(Context Context, UaeFragment frg, ArrayList<HomeModel> home) {
        this.context = Context;
        this.frg = frg;

        this.homemodel = home;
        this.quickList = home;


        this.arraylist = new ArrayList<HomeModel>();

        // arraylist is a separate copy. quickList and homemodel are the caller's list
        // itself.
        this.arraylist.addAll(quickList);


        if(context!=null){
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            ft = fm.beginTransaction();

        }



    }
    @Override
    public int getCount() {
        return quickList.size();
    }

    @Override
    public Object getItem(int position) {
        return quickList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    public class Holder
    {
        TextView os_text;
        ImageView os_img;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        HomeModel model = quickList.get(position);
        holder = new Holder();
        // convertView is ignored and a fresh tile is inflated on every call, so a Holder is never
        // reused.
        convertView = inflater.inflate(R.layout.sample_gridlayout, null);
        holder.os_text =(TextView) convertView.findViewById(R.id.os_texts);

        holder.os_text.setText(model.getText());


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tile's listener captures its own model, so the values passed match the
                // tapped tile.
                frg.Quick(model.getRecieve(),model.getSend());

            }
        });

        return convertView;
    }
}
