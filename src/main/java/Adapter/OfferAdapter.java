/*
 * Supplies offer cards to a list or grid view. Each row inflates the offer layout and loads the
 * card image from its URL with Glide. A tap on the image calls the owning OfferFragment's
 * ShowCount with that row's card name, amount and card value. The backing list is kept as the same
 * reference the caller passed in, and is read by position.
 */
package Adapter;

import Model.DataCCModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelberen.R;

import java.util.ArrayList;

import layout.OfferFragment;

public class OfferAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DataCCModel> dataList;
    private LayoutInflater inflater;
    private final int REQUEST_BROWSE_PLAN = 2;
    private OfferFragment fragment;
    private static final String ARG_PARAM2 = "param2";


    public OfferAdapter(Context context, OfferFragment fragment, ArrayList<DataCCModel> list) {
        this.context = context;
        dataList = list;
        this.fragment = fragment;

        // getView inflates rows through this inflater, so a non-null context must be passed before
        // any row is drawn.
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

        // A recycled row view is reused as is. Only when the list hands back null is a new row
        // inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offer, null);
        }

        ImageView cardImage = (ImageView) convertView.findViewById(R.id.image_card);

        try {
            // A half-size thumbnail shows first, then the full image cross-fades in.
            // DiskCacheStrategy.NONE writes nothing to the disk cache, so each bind is served from
            // Glide's memory cache or fetched again from the URL.
            Glide.with(context)
                    .load(model.getImageUrl())
                    .thumbnail(0.5f)
                    .crossFade()
                    .fitCenter()
                    .placeholder(R.drawable.loading_image)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(cardImage);

        } catch (OutOfMemoryError e) {

        }
        // The listener is replaced on every bind, so a recycled view always reports the card at
        // its current position. The model is final so the anonymous class can capture it.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.ShowCount(model.getCardName(), model.getAmount(), model.getCard());
            }
        });

        return convertView;
    }
}
