/*
 * Shows employees from a list of EmployeeModel: name, phone, commission package, commission and
 * balance in SAR, and an OTP warning. filter() narrows the rows by name. The list passed in is
 * used directly for display, with planList and employeeList both pointing to it, while arraylist
 * is a snapshot taken at construction. filter() clears and refills the caller's list from that
 * snapshot, so entries added to the caller's list after construction disappear on the next filter
 * call.
 */
package Adapter;

import Global.GlobalDeclarations;

import Model.EmployeeModel;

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
import java.util.List;
import java.util.Locale;

public class EmployeeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<EmployeeModel> planList;
    Context ctx;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    String product_name;
    double convert;
    private List<EmployeeModel> employeeList = null;
    private ArrayList<EmployeeModel> arraylist;
    /**
     * count is set once to the list size at construction, and filter() does not update it.
     */
    public int count=0;

    public EmployeeAdapter(Context activity, ArrayList<EmployeeModel> planList) {
        inflater = LayoutInflater.from(activity);
        this.planList = planList;
        count = count +planList.size();
        this.ctx = activity;

        this.employeeList = planList;

        this.arraylist = new ArrayList<EmployeeModel>();
        this.arraylist.addAll(employeeList);

        sharedPreferences = activity.getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);
        product_name  = sharedPreferences.getString("BPNAME",null);
    }
    @Override
    public int getCount() {

        return employeeList.size();

    }

    @Override
    public Object getItem(int arg0) {

        return employeeList.get(arg0);

    }


    @Override
    public long getItemId(int arg0) {

        // Every row reports id 0.
        return 0;
    }



    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_com,
                    null);
        }
        // planList is the same object as employeeList, so this is the current filtered
        // size.
        if(planList.size() > 0) {
            final EmployeeModel data = employeeList.get(arg0);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_com,
                        null);
            }

            TextView dt = (TextView) convertView.findViewById(R.id.dt);
            TextView msg = (TextView) convertView.findViewById(R.id.msg);
            TextView cmsn = (TextView) convertView.findViewById(R.id.cmsn);
            TextView wlt = (TextView) convertView.findViewById(R.id.wlt);
            TextView otp_st = (TextView) convertView.findViewById(R.id.otp_st);
            LinearLayout ly1 = (LinearLayout) convertView.findViewById(R.id.ly1);
            LinearLayout ly2 = (LinearLayout) convertView.findViewById(R.id.ly2);
            TextView slab = (TextView) convertView.findViewById(R.id.slab);

            dt.setText(data.getName());
            msg.setText(data.getPhone());
            slab.setText(data.getCommissionPackage());
            cmsn.setText("Commission gained : " + data.getCommission()+" SAR");
            wlt.setText("Wallet balance : " + data.getBalance()+" SAR");

            // Only an OTP status of exactly "0" shows the notice; any other value hides it. Hiding
            // it explicitly matters because a recycled row may still show a previous row's notice.
            if(data.getOtp_status().matches("0")){
                otp_st.setVisibility(View.VISIBLE);
                otp_st.setText("OTP not verified");
            }else{
                otp_st.setVisibility(View.GONE);

            }

        }
        return convertView;

    }

    /**
     * Both the query and the names are lower-cased with the default locale, and a row matches when
     * its name contains the query; for example, "AB" matches a name "xaby".
     */
    public void filter(String charText) {

        charText = charText.toLowerCase(Locale.getDefault());

        // The displayed list is emptied first, so the result is built only from the snapshot; an
        // empty query restores every snapshot entry.
        employeeList.clear();

        if (charText.length() == 0) {

            employeeList.addAll(arraylist);

        } else {


            for (EmployeeModel employee : arraylist) {
                // Each candidate name is logged, lower-cased, under tag name; a null name throws
                // here.
                Log.e("name",""+employee.getName().toLowerCase());
                if (employee.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {

                    employeeList.add(employee);

                }

            }

        }

        // Tells the attached view to redraw from the refilled list.
        notifyDataSetChanged();
    }

}
