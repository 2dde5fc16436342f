/*
 * Drives a grid of tiles from HomeModel records. Each tile shows the record's text, and a tap
 * passes the record's receive and send values to the fragment's Quick method. The caller's list is
 * kept as quickList, which the count and rows read, plus a copy in arraylist taken at
 * construction. Every position gets a freshly inflated sample_gridlayout view; recycled views are
 * not reused.
 */
package Adapter;

import Model.HomeModel;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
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

import layout.InternationalFragment;

public class CustomAdapter extends BaseAdapter
{


    Context context;
    InternationalFragment frg;
    FragmentTransaction ft;
    int[] imageId;
    String[] result;
    /**
     * Set by the constructor when it gets a non-null context.
     */
    private LayoutInflater inflater=null;
    private ArrayList<HomeModel> homemodel;
    private List<HomeModel> quickList = null;

    private ArrayList<HomeModel> arraylist ;
    public CustomAdapter(Context context, InternationalFragment frg, ArrayList<HomeModel> homemodel) {

        this.context=context;
        this.frg= frg;
        this.homemodel = homemodel;
        this.quickList = homemodel;
        arraylist = new ArrayList<>();
        this.arraylist.addAll(quickList);

        // A null context leaves both inflater and ft null.
        if(context!=null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The context must be a FragmentActivity, or this cast throws ClassCastException. A
            // fragment transaction is begun at construction and kept in ft.
            ft =((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

        }
    }


    @Override
    public int getCount() {
        return  quickList.size();
    }

    @Override
    public Object getItem(int position) {

        return quickList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so every row id is distinct.
        return i;
    }
    /**
     * Holds a row's views; getView fills only os_text.
     */
    public class Holder
    {
        TextView os_text;
        ImageView os_img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HomeModel model  = quickList.get(position);
        Holder holder=new Holder();
        View rowView = null;
        // A new view is inflated on every call, whether or not a recycled one was offered.
        if(inflater!=null) {
            rowView = inflater.inflate(R.layout.sample_gridlayout, null);
        }
        holder.os_text = (TextView) rowView.findViewById(R.id.os_texts);
        holder.os_text.setText(model.getText());
        // The listener captures this position's model, so a tap always sends that record's values,
        // whichever tile view is clicked.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg.Quick(model.getRecieve(),model.getSend());
            }
        });
        return rowView;
    }

}
