/*
 * Lists DataCCModel data cards for DataCCFragment in custom_list_cc rows, reusing recycled views.
 * Each row shows the upper-cased card name and a Glide-loaded image. Tapping details calls
 * fragment.ShowDetails, and tapping select calls fragment.ShowCount with mode "data"; both pass
 * that row's name, amount and card id.
 */
package Adapter;

import Model.DataCCModel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelberen.DataCCReviewActivity;
import com.pelberen.R;

import java.util.ArrayList;

import layout.DataCCFragment;

public class DataCCAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DataCCModel> dataList;
    private final int REQUEST_BROWSE_PLAN = 2;
    private DataCCFragment fragment;
    private static final String ARG_PARAM2 = "param2";


    public DataCCAdapter(Context context, DataCCFragment fragment, ArrayList<DataCCModel> data) {
        this.context = context;
        this.dataList = data;
        this.fragment = fragment;

        // inflater is set only for a non-null context, so getView needs one before it inflates a
        // row.
        if (this.context != null) {
            inflater = LayoutInflater.from(this.context);
        }
    }
    @Override
    public int getCount() {

        return dataList.size();
    }

    @Override
    public Object getItem(int arg0) {

        return dataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        // Every row reports id 0, so ids carry no identity.
        return 0;
    }
    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {

        final DataCCModel data = dataList.get(arg0);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_list_cc,
                    null);
        }
        ImageView image_card = (ImageView) convertView.findViewById(R.id.image_card);
        TextView des = (TextView) convertView.findViewById(R.id.des);
        TextView text_select_card = (TextView) convertView.findViewById(R.id.text_select_card);
        TextView text_details = (TextView) convertView.findViewById(R.id.text_details);

        // The name is shown upper-cased using the default locale.
        des.setText(data.getCardName().toLowerCase().toUpperCase());

        try {

            // Glide shows loading_image while fetching, first draws a half-resolution thumbnail,
            // then cross-fades to the full image fitted to the view, and caches source and resized
            // images on disk. An OutOfMemoryError raised by the request is caught and ignored, so
            // the row still renders.
            Glide
                    .with(context)
                    .load(data.getImageUrl())
                    .thumbnail(0.5f)
                    .crossFade()
                    .fitCenter()
                    .placeholder(R.drawable.loading_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_card);


        }
        catch (OutOfMemoryError e) {

        }

        // Listeners are reattached on every bind, so a recycled row's taps use the data of the row
        // now shown.
        text_details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                fragment.ShowDetails(data.getCardName(),data.getAmount(),data.getCard());
            }
        });

        text_select_card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                    Intent intent = new Intent(context, DataCCReviewActivity.class);
                    intent.putExtra("cardName",data.getCardName());
                    intent.putExtra("amount",data.getAmount());
                    intent.putExtra("cardid",data.getCard());
                    intent.putExtra("count","1");
                    intent.putExtra("type",data.getCardType());
                    // The fragment receives the row's card name, amount and card id, together with
                    // the mode "data" that marks this flow.
                    fragment.ShowCount(data.getCardName(),data.getAmount(),data.getCard(),"data");

            }
        });



        return convertView;
    }



}
