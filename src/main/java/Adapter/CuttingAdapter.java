/*
 * Lists DataCCModel cards for CutFragment in custom_list_cc rows, reusing recycled views. Each row
 * shows the card name in upper case and a card image loaded by Glide. It has two tap targets:
 * details calls fragment.ShowDetails, and select calls fragment.ShowCount with the mode "calling".
 * The fragment decides what happens next; the adapter only passes on the row's name, amount and
 * card id.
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
import com.pelberen.R;
import com.pelberen.RechargeCCReviewActivity;

import java.util.ArrayList;

import layout.CutFragment;

public class CuttingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DataCCModel> dataList;
    private final int REQUEST_BROWSE_PLAN = 2;
    private CutFragment fragment;
    private static final String ARG_PARAM2 = "param2";


    public CuttingAdapter(Context context, CutFragment fragment, ArrayList<DataCCModel> data) {
        this.context = context;
        this.dataList = data;
        this.fragment = fragment;

        // inflater is set only for a non-null context, so getView needs a non-null context before
        // it has to inflate a row.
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

        // Every row reports id 0.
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
        TextView text_select_card = (TextView) convertView.findViewById(R.id.text_select_card);
        TextView text_details = (TextView) convertView.findViewById(R.id.text_details);
        TextView des = (TextView) convertView.findViewById(R.id.des);


        // Upper-casing uses the default locale.
        des.setText(data.getCardName().toLowerCase().toUpperCase());


        try {

            // Glide first draws a half-resolution thumbnail and shows loading_image until the
            // image arrives. It then cross-fades the image in, fits it within the view, and caches
            // both source and resized images on disk. An OutOfMemoryError during the request is
            // swallowed, leaving the view as it was.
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

        // Listeners are set again on every call, so a recycled row acts on its current data and
        // not on the row it first showed.
        text_details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                fragment.ShowDetails(data.getCardName(),data.getAmount(),data.getCard());
            }
        });

        text_select_card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, RechargeCCReviewActivity.class);
                intent.putExtra("cardName",data.getCardName());
                intent.putExtra("amount",data.getAmount());
                intent.putExtra("cardid",data.getCard());
                // The mode "calling" tells the fragment which flow this tap belongs to.
                fragment.ShowCount(data.getCardName(),data.getAmount(),data.getCard(),"calling");

            }
        });



        return convertView;
    }



}
