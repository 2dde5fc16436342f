/*
 * Lists selectable recharge cards. Each row shows the card name in upper case, loads the card
 * image with Glide and offers two text actions. Both actions call back into the owning
 * RechargeCCFragment with the row's card name, amount and card value. The details text calls
 * ShowDetails. The select text calls ShowCount with the extra type "recharge". The adapter reads
 * the caller's list by position and holds the fragment for its whole lifetime.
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

import layout.RechargeCCFragment;

public class RechargeCCAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DataCCModel> dataList;
    private LayoutInflater inflater;
    private final int REQUEST_BROWSE_PLAN = 2;
    private RechargeCCFragment fragment;
    private static final String ARG_PARAM2 = "param2";


    public RechargeCCAdapter(Context context, RechargeCCFragment fragment, ArrayList<DataCCModel> list) {
        this.context = context;
        dataList = list;
        this.fragment = fragment;

        // Without a context no inflater exists and getView cannot build rows, so a context is
        // required before rows are drawn.
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DataCCModel model = dataList.get(position);

        // Inflating with a null parent means the row root's layout_* attributes are not applied
        // against the list.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_list_cc, null);
        }

        ImageView cardImage = (ImageView) convertView.findViewById(R.id.image_card);
        TextView textSelect = (TextView) convertView.findViewById(R.id.text_select_card);
        TextView descTextView = (TextView) convertView.findViewById(R.id.des);
        TextView textDetails = (TextView) convertView.findViewById(R.id.text_details);

        // The card name is displayed fully upper-cased, e.g. "Gold card" becomes "GOLD CARD".
        descTextView.setText(model.getCardName().toLowerCase().toUpperCase());

        try {
            // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on
            // disk. Rebinding the same URL can then be served without the network, unlike the
            // offer list.
            Glide.with(context)
                    .load(model.getImageUrl())
                    .thumbnail(0.5f)
                    .fitCenter()
                    .crossFade()
                    .placeholder(R.drawable.loading_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cardImage);

        } catch (OutOfMemoryError e) {

        }

        // Both listeners are set on every bind, so a recycled row acts on its current model rather
        // than on the card it showed before.
        textDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.ShowDetails(model.getCardName(), model.getAmount(), model.getCard());
            }
        });

        textSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cc = new Intent(context, RechargeCCReviewActivity.class);
                cc.putExtra("cardName", model.getCardName());
                cc.putExtra("amount", model.getAmount());
                cc.putExtra("cardid", model.getCard());
                cc.putExtra("type", "recharge");
                // Passes the same three card values as the details action plus the fixed type
                // string "recharge". What follows is decided by the fragment.
                fragment.ShowCount(model.getCardName(), model.getAmount(), model.getCard(), "recharge");
            }
        });

        return convertView;
    }
}
