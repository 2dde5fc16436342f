/*
 * Shows country rows with a name, a code and a flag image, and narrows them by name through
 * filter(). The list on screen is the caller's own list. filter() clears it and refills it from a
 * private copy taken at construction, so the full set survives any number of filters. Each flag is
 * found at run time by turning the country name into a drawable resource name.
 */
package Adapter;

import Model.CountryModel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountriesListAdapter extends BaseAdapter {


    Context ctx;
    private LayoutInflater inflater;
    private ArrayList<CountryModel> planList;
    private ArrayList<CountryModel> originalData;
    private ArrayList<CountryModel> filteredData;

    public CountriesListAdapter(Context ctx,  ArrayList<CountryModel> planList) {

        inflater = LayoutInflater.from(ctx);
        this.planList = planList;
        this.ctx =ctx;
        // planList, countryList, originalData and filteredData are all the caller's list.
        // Only arraylist is a separate copy, kept as the unfiltered source, so filter() changes
        // the caller's list in place.
        this.countryList = planList;
        arraylist = new ArrayList<>();
        this.arraylist.addAll(countryList);

        originalData = planList;
        filteredData = planList;

    }

    /**
     * Declared after the constructor but assigned inside it. Field initializers run before the
     * constructor body, so this null does not overwrite the value.
     */
    private List<CountryModel> countryList = null;
    /**
     * This is a snapshot of the list at construction. Items the caller adds later are not in it,
     * so clearing the filter brings back only the original items.
     */
    private ArrayList<CountryModel> arraylist ;

    public int getCount() {

        // planList is the same object that filter() refills, so the count reflects the last
        // filter.
        return planList.size();

    }
    public Object getItem(int position) {

        return planList.get(position);

    }

    public long getItemId(int position) {
        return 0L;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final CountryModel model = planList.get(position);
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered.
            convertView = inflater.inflate(R.layout.country_list_item, null);
        }
        final   TextView txtViewCountryName = (TextView) convertView.findViewById(R.id.txtViewCountryName);
        final   TextView code = (TextView) convertView.findViewById(R.id.code);
         final ImageView imgViewFlag =  (ImageView) convertView.findViewById(R.id.imgViewFlag);
        Typeface tf=Typeface.createFromAsset(ctx.getAssets(), "Manjari-Bold.ttf");

        txtViewCountryName.setText(model.getCountry());
        code.setText(model.getCode());

        txtViewCountryName.setTypeface(tf);
        code.setTypeface(tf);



        // Spaces are removed and the name is lower-cased, so "United Arab Emirates" is looked up
        // as drawable/unitedarabemirates. getIdentifier returns 0 when no drawable has that name.
        final  String b = model.getCountry().replace(" ","").toLowerCase();
        Log.e("country name",""+b);
        try {
            imgViewFlag.setImageResource(ctx.getResources().getIdentifier("drawable/" + b, null, ctx.getPackageName()));
        }
        catch (Exception e){
            Log.e("found here",""+e);
        }

        // Any name containing "select" in any case, such as a placeholder row, hides the flag and
        // the code. Both branches set the visibility, so reused rows are reset.
        if(model.getCountry().toLowerCase().contains("select")){
            imgViewFlag.setVisibility(View.GONE);
            code.setVisibility(View.GONE);
        }
        else{
            imgViewFlag.setVisibility(View.VISIBLE);
            code.setVisibility(View.VISIBLE);
        }

        return convertView;
    }



    //method to get the display name of a country from its code
    private String getCountryName(String code){
        return new Locale("", code).getDisplayCountry().trim();
    }

    // Filter the list by country name
    public void filter(String charText) {
        // The query and each name are lower-cased with the same locale, so matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        countryList.clear();
        // An empty query restores every item in the snapshot.
        if (charText.length() == 0) {
            countryList.addAll(arraylist);
        }
        else
        {
            for (CountryModel country : arraylist)
            {
                // This is a substring match anywhere in the name, so "ind" keeps both "India" and
                // "Indonesia".
                if (country.getCountry().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    countryList.add(country);
                }
            }
        }
        // Makes the list widget ask for the count and rows again, showing the refilled list.
        notifyDataSetChanged();
    }

}
