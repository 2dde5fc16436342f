/*
 * Binds a list of EmployeeModel2 entries to rows of the list_item3 layout, showing each entry's
 * name. The row count is fixed when the adapter is built, and a stored preference string is read
 * at the same time.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.EmployeeModel2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelberen.R;

import java.util.ArrayList;

public class EmployeeAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<EmployeeModel2> planList;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name;
    /**
     * Set once in the constructor from the list size, and getCount returns it. Items added to or
     * removed from the list later are not counted until a new adapter is built.
     */
    public int count=0;
    double convert;
    Context ctx;


    public EmployeeAdapter2(Context c, ArrayList<EmployeeModel2> p) {
        inflater = LayoutInflater.from(c);
        planList = p;
        // The field starts at zero, so count equals p.size(); a null list throws here.
        count += p.size();

        ctx = c;
        Log.e("success_ad", count + "");
        sharedPreferences = ctx.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        // Read from the shared preference file; null when the key is absent.
        product_name = sharedPreferences.getString("BPNAME", null);
    }


    public int getCount() {
        return count;
    }


    public Object getItem(int position) {
        return planList.get(position);
    }


    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item3, null);
        }
        // With an empty list the inflated row is returned without any text set.
        if (planList.size() > 0) {
            EmployeeModel2 entry = planList.get(position);

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.list_item3, null);


            }

            TextView productNameTextview = (TextView) convertView.findViewById(R.id.product_name);


            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ly1);


            productNameTextview.setText(entry.getName());


        }
        return convertView;

    }
}
