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

import layout.NonCutFragment;

/**
 * Uses the same card row layout as the entertainment list. Selecting a card goes to the fragment's
 * ShowCount with type "calling".
 */
public class NonCutAdapter extends BaseAdapter{
    private ArrayList<DataCCModel> dataList;
    private Context context;
    private NonCutFragment fragment;
    private static final String ARG_PARAM2 = "param2";
    private LayoutInflater inflater;
    private final int REQUEST_BROWSE_PLAN = 2;

    public NonCutAdapter(Context applicationContext, NonCutFragment fragment, ArrayList<DataCCModel> dataList){

        this.context = applicationContext;
        this.dataList = dataList;
        this.fragment = fragment;
        // With a null context no inflater is created, so getView needs this adapter to be built
        // with a non-null context.
        if(applicationContext!=null)
        {
            this.inflater = LayoutInflater.from(applicationContext);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        final DataCCModel model=dataList.get(position);
        if(convertView==null)
        {
            convertView = inflater.inflate(R.layout.custom_list_cc,null);
        }
        ImageView imageCard = (ImageView)convertView.findViewById(R.id.image_card);
        TextView textCard = (TextView)convertView.findViewById(R.id.text_select_card);
        TextView textDetails = (TextView)convertView.findViewById(R.id.text_details);

        TextView textDescription = (TextView)convertView.findViewById(R.id.des);

        textDescription.setText(model.getCardName().toLowerCase().toUpperCase());

        // An OutOfMemoryError while starting the image load is swallowed so the row is still
        // returned.
        try {

            Glide.with(context).load(model.getImageUrl())
                    .thumbnail(0.5f)
                    .crossFade()
                    .fitCenter()
                    .placeholder(R.drawable.loading_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageCard);

        }catch (OutOfMemoryError o)
        {

        }

        // Listeners are set again on every bind, so a recycled row always acts on its current
        // model.
        textDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.ShowDetails(model.getCardName(),model.getAmount(),model.getCard());

            }
        });
        textCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i=new Intent(context, RechargeCCReviewActivity.class);
                i.putExtra("cardName",model.getCardName());
                i.putExtra("type","calling");
                i.putExtra("amount",model.getAmount());
                i.putExtra("cardid",model.getCard());
                // ShowCount receives the card name, amount and card id together with type
                // "calling".
                fragment.ShowCount(model.getCardName(),model.getAmount(),model.getCard(),"calling");
            }
        });

        return convertView;


    }
}
