/*
 * Shows a list of transactions from a JSON string passed as an argument, totals the successful
 * ones, and lets the user download a PDF report. onCreate parses the argument into ResultData.
 * onCreateView then turns its "details" rows into KsebModel beans for KsebAdapter, fills in the
 * totals and the date range, and keeps the "path" value for the download. Tapping the pdf view
 * runs DownloadFileFromURL, which saves the file under a HiPay folder in external storage;
 * showDialog1 then offers to open it through view(). The field file_name links these steps: the
 * click handler sets it, and both the download and view() build the same file path from it.
 */
package layout;

import Adapter.GeneralFunctions;
import Adapter.KsebAdapter;

import Base.BaseActivity;

import Global.GlobalDeclarations;

import Model.KsebModel;
import Model.ListModel5;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberen.R;

import helper.ConnectionDetector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ksebHistoryFragment extends Fragment {

    Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int starthMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);
    String from_date,to_date;
    TextView name;
    TextView user;
    private String user_id;
    private ArrayList<KsebModel> planList;
    private ArrayList<ListModel5> planList2;
    private KsebAdapter adapter;
    ListView lv;
    TextView topdf,to_pdf;
    Float total = 0.0f;
    Double total_amount = 0.0,total_commision=0.0;
    TextView t_amount,t_amount_aed,t_commision;
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    private BaseActivity activity;
    Context context;
    String paths;
    TextView tot,from_to;
    ProgressDialog progressDialog;
    String url;
    GeneralFunctions gnfn;
    String aed_conv;
    private static final String ARG_PARAM1 = "param1";
    JSONObject ResultData;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    View rootview;
    JSONArray jsonArray;
    JSONObject jsonObject;
    private SharedPreferences sharedPreferences;
    private String file_url;

    public ksebHistoryFragment() {
    }

    /**
     * Puts only param1, the JSON text that onCreate parses, into the argument bundle under
     * ARG_PARAM1; param2 is not stored.
     */
    public static ksebHistoryFragment newInstance(String param1, String param2) {
        ksebHistoryFragment fragment = new ksebHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            // from_date and to_date are read from the same argument bundle, so a caller must add
            // them there itself, since newInstance does not set them.
            from_date = getArguments().getString("from_date");
            to_date = getArguments().getString("to_date");
        }
        // If the text is not valid JSON, the exception is only printed and ResultData stays null.
        try {
            ResultData = new JSONObject(mParam1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_kseb_history, container, false);
        lv = (ListView) rootview.findViewById(R.id.lst1);
        planList = new ArrayList<KsebModel>();
        // The totals are reset here because onCreateView runs again each time the view is
        // recreated, and the loop below adds onto them.
        total_amount = 0.0;
        total_commision = 0.0;
        t_amount = (TextView) rootview.findViewById(R.id.t_amount);
        t_amount_aed = (TextView) rootview.findViewById(R.id.t_amount_aed);
        t_commision = (TextView) rootview.findViewById(R.id.t_commision);
        from_to = (TextView) rootview.findViewById(R.id.t_date);
        to_pdf = (TextView) rootview.findViewById(R.id.pdf);
        cd = new ConnectionDetector(getContext());
        gnfn = new GeneralFunctions(getContext());
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, Context.MODE_PRIVATE);

        user_id = sharedPreferences.getString("user_id", null);

        try {
            JSONArray jsonArray = ResultData.getJSONArray("details");
            // The "path" value is kept for the PDF download. A missing "details" or "path" key
            // throws JSONException, which skips the whole list and the totals.
            file_url = ResultData.getString("path");
            if (jsonArray.length() > 0 && jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    KsebModel bean = new KsebModel();

                    bean.setChanges(jsonObject.optString("amount"));
                    bean.setTrnDate(jsonObject.optString("date"));
                    bean.setFromId(jsonObject.optString("consumerno"));
                    bean.setToId(jsonObject.optString("sectionno"));
                    bean.setTrnId(jsonObject.optString("user_txid"));
                    bean.setTrnStatus(jsonObject.optString("status"));
                    // aed_rate is overwritten on every row, so the rate from the last row is the
                    // one applied to the total below.
                    aed_conv = jsonObject.optString("aed_rate");
                    // only successful transactions count towards the totals
                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        // A success row whose amount or commission_applied does not parse as a
                        // number throws NumberFormatException, which ends the loop before the list
                        // and totals are shown. For example, success rows with amounts "100" and
                        // "250.5" and commissions "2" and "3" give total_amount 350.5 and
                        // total_commision 5.0, while rows with any other status are listed but not
                        // added.
                        total_amount = total_amount + Double.parseDouble(jsonObject.optString("amount"));
                        total_commision = total_commision + Double.parseDouble(jsonObject.optString("commission_applied"));
                    }
                    planList.add(bean);
                }
                setAdapter();
                t_amount.setText("Total Success Transaction Amount INR :"+String.format("%.2f", total_amount));
                // The converted figure is total_amount times that last rate, formatted to two
                // decimals; for example, 350.5 times 0.04 shows 14.02.
                t_amount_aed.setText("Total Success Transaction Amount SAR :"+String.format("%.2f",total_amount*Double.parseDouble(aed_conv)));
                t_commision.setText("Total amount of commision  SAR :"+String.format("%.2f", total_commision));
                // When the two date strings match, a single "As on" date is shown; otherwise the
                // label shows the range.
                if(from_date.matches(to_date)){

                    from_to.setText("As on :"+from_date);
                }  else {
                    from_to.setText("From :"+from_date+" To :"+to_date);
                }

            }

        } catch (JSONException | NumberFormatException E) {
            E.printStackTrace();
        }
        to_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    Log.e("file_name",""+file_url);
                    // The file name is the text after the last "/" in the path, so
                    // "reports/abc.pdf" gives "abc.pdf". It must be set before the task starts,
                    // because doInBackground reads it.
                    file_name = file_url.substring(file_url.lastIndexOf("/")+1);
                    Log.e("final_name",""+file_name);

                    new DownloadFileFromURL().execute(file_url);
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }

    /**
     * Forwards the Uri only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void setAdapter() {

        adapter = new KsebAdapter(getContext(), planList);
        lv.setAdapter(adapter);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Dismisses the dialog created in onPreExecute, so it may only run after a download task has
     * started.
     */
    public void Dismiss() {
        pDialog.dismiss();
    }


    /**
     * Runs the download off the main thread. onPreExecute shows a horizontal progress dialog,
     * doInBackground copies the bytes and reports percentages, and onPostExecute closes the dialog
     * and reacts to the result string.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The path passed to execute is turned into the request URL by
                // Service.HTTPUtil.serverURL before connecting. The content length comes from this
                // connection, while the bytes are read from a new stream opened on the same URL.
                URL url = new URL(Service.HTTPUtil.serverURL(f_url[0]));
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                String root = Environment.getExternalStorageDirectory().toString();
                String ini_name= String.valueOf(System.currentTimeMillis()/1000);
                // The output name is copied from file_name, which the click handler set, so view()
                // can later find the same file.
                folder_name=file_name;
                File file = new File(root, "HiPay");
                // mkdir creates the HiPay folder if it is missing and leaves an existing one as it
                // is; its result is not checked.
                file.mkdir();
                File mypath = new File(file, folder_name);
                // Opening the output creates the file, or overwrites one of the same name.
                OutputStream output = new FileOutputStream(mypath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The running total drives the percentage; for example, after 512 of 2048
                    // bytes the update is 512*100/2048 = 25. A content length of 0 makes the long
                    // division throw ArithmeticException, which the catch turns into an error
                    // result.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure ends the task with the exception text as its result, while a null
                // result means the copy finished; onPostExecute branches on exactly that.
                Log.e("Error: ", "" + e);
                return "" + e;
            }

            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * */
        @Override
        protected void onPostExecute(final String error) {
            // dismiss the dialog after the file was downloaded, or report that it was not
            final Handler handler = new Handler();
            // The dialog stays up one more second before it is dismissed. A null result then leads
            // to the open-file prompt, and anything else to an error toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dismiss();
                    if (error == null) {
                        showDialog1();
                    } else {
                        Toast.makeText(getContext(), "An error occured please try again .", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1000);

        }

    }

    /**
     * file_name is set by the pdf click handler; folder_name is the copy made in doInBackground.
     */
    private String file_name;
    private String folder_name;

    /**
     * Opens the downloaded PDF through a content URI. FileProvider maps the file under the HiPay
     * folder to a URI for the authority given here, which must match a provider declared for the
     * app, and the read-permission flag lets the viewer app open it.
     */
    public void view(){

        Toast.makeText(getContext(),"Report downloaded", Toast.LENGTH_SHORT).show();
        Log.e("folder_name",""+ folder_name);
        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/HiPay/"+file_name);
        Uri path = FileProvider.getUriForFile(getContext(),
                "com.hipay_uae.fileprovider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no installed app handles PDFs, startActivity throws ActivityNotFoundException and
        // only a toast is shown.
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether to open the report now. The dialog cannot be cancelled, so only its two buttons
     * close it, and the open button dismisses it before calling view().
     */
    public void showDialog1(){

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.file_open, null);
        Button okBtn = (Button) dialogView.findViewById(R.id.open);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.later);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                view();

            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }

}
