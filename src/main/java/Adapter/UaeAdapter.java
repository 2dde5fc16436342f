/*
 * Renders a list of UaeModel products, each as its product name in a bundled bold font. The entry
 * named "hipay special", in any letter case, is highlighted with a blue row, white text and a
 * visible image. All other rows get a white background, black text and a hidden image. The
 * constructor reads a stored name under the key BPNAME from the app's private shared preferences
 * once. Rows are rebuilt from the model on each getView.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.UaeModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class UaeAdapter extends BaseAdapter {
    private ArrayList<UaeModel> planList;
    private LayoutInflater inflater;
    Context ctx;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    String product_name;
    double convert;

    public UaeAdapter(Context context, ArrayList<UaeModel> list1) {
        inflater = LayoutInflater.from(context);
        planList = list1;
        this.ctx = context;
        this.sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        // Read once here and null when the key was never stored. Later preference changes are not
        // seen by this adapter.
        product_name = sharedPreferences.getString("BPNAME", null);

    }

    @Override
    public int getCount() {
        return planList.size();
    }

    @Override
    public Object getItem(int i) {
        return planList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        UaeModel model = planList.get(i);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item3, null);
        }
        TextView product = (TextView) convertView.findViewById(R.id.product_name);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
        LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.ly1);
        // The font is loaded from the asset file on every bind rather than kept in a field.
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "Manjari-Bold.ttf");

        product.setText(model.getProduct());

        String to_compare = "hipay special";
        // Both branches set the background, text colour and image visibility, because a recycled
        // row may still carry the highlight from an earlier position. For example, "HiPay Special"
        // matches, while "hipay" does not.
        if (model.getProduct().equalsIgnoreCase(to_compare)) {

            ly.setBackgroundColor(Color.parseColor("#009FE3"));
            product.setTextColor(Color.WHITE);
            imageView.setVisibility(View.VISIBLE);

        } else {
            imageView.setVisibility(View.GONE);
            product.setTextColor(Color.BLACK);
            ly.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        product.setTypeface(font);
        return convertView;
    }
}
