/*
 * Shows a card-sales report that arrives as a JSON string. It lists each sold card with totals and
 * lets the user download the report PDF, share one row's receipt through a WhatsApp send link, or
 * reprint a row on a paired Bluetooth receipt printer. onCreate parses the arguments into
 * ResultData and the date range, and onCreateView builds the list and totals from its "details"
 * array. Printing is a chain over shared fields: the print option copies the row's texts into
 * fields, findBT lists bonded printers, and the chosen printer is connected on a worker thread
 * that streams header, body and footers, then closes the link. The PDF path sets file_name,
 * downloads into an external-storage folder, and view() opens that same path.
 */
package layout;

import Adapter.BTAdapter;
import Adapter.CustomAdapterWallet2;
import Adapter.GeneralFunctions;

import Global.GlobalDeclarations;
import Global.GlobalMethods;

import Model.BTModel;
import Model.ListModel5;
import Model.ListModel_wallet;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pelberen.BluetoothConnector;
import com.pelberen.HomeFragment;
import com.pelberen.PrinterCommands;
import com.pelberen.R;
import com.pelberen.Utils;

import helper.ConnectionDetector;
import helper.FileDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ImageUtils;

/**
 * A support-library Fragment whose fields hold both the report state and the current print job.
 * The print helpers read header, body, footer1, footer2, card_type, serial_no, bitmap and the
 * stream fields instead of taking them as arguments, so those fields must be set before printing
 * starts.
 */
public class CardsHistoryFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate. param1 carries the report
     * object as JSON text and param2 carries the report type flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public CardsHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CardsHistoryFragment.
     */
    public static CardsHistoryFragment newInstance(String param1, String param2) {
        // Both strings go into the argument bundle so they survive fragment recreation. from_date
        // and to_date are not written here, so a caller must add them to the bundle under those
        // keys, or getString returns null for them in onCreate.
        CardsHistoryFragment fragment = new CardsHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when a bundle was supplied. ARG_PARAM1 holds the whole report as
        // JSON text, and ARG_PARAM2 becomes flag, which picks the report title in onCreateView.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            from_date = getArguments().getString("from_date");
            to_date = getArguments().getString("to_date");
            flag = getArguments().getString(ARG_PARAM2);
        }
        // If the text is not valid JSON, the exception is only printed and ResultData stays unset.
        // Everything that reads it later, in onCreateView and in the print and share dialogs,
        // depends on this parse succeeding.
        try {
            ResultData = new JSONObject(mParam1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    TextView user, name, t_amount, t_commision, from_to, type, t_credit, to_pdf, tot, topdf;
    ListView lstView;
    private ListView listView;
    LinearLayout ly_num;
    private ArrayList<ListModel_wallet> planList;
    private ArrayList<ListModel5> planList2;
    View rootview;
    private SharedPreferences sharedPreferences;
    String user_id, folder_name;
    String txt_name, txt_number, flag;
    /**
     * These start values are taken from the clock when the fragment object is constructed, not
     * when its view is shown.
     */
    Calendar calendar = Calendar.getInstance();
    int startYear = calendar.get(Calendar.YEAR);
    int starthMonth = calendar.get(Calendar.MONTH);
    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * The parsed report. Its "details" array supplies the list rows and the per-row print and
     * share texts, and its "path" entry supplies the PDF location.
     */
    JSONObject ResultData;
    ConnectionDetector connectionDetector;
    GeneralFunctions generalFunctions;
    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;
    /**
     * file_url is the report path read from the JSON. file_name is derived from it when the PDF
     * button is clicked, and it names both the saved file and the file that view() opens.
     */
    private String file_url, file_name;
    Float total = 0.00f;
    /**
     * Running sums built in onCreateView from the amount and commission_applied values of every
     * detail row.
     */
    Double total_amount = 0.00;
    Double total_commision = 0.00;
    Double total_credit = 0.00;


    Bitmap bitmap;
    BluetoothConnector bluetoothConnector;
    Context context;
    boolean is_connect = false;


    String mobile, from, to_date, from_date, body, footer1, footer2, timestamp, card_type, header;
    JSONArray jsonArray;
    JSONObject jsonObject;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Line-assembly state for the listener thread: bytes are appended at readBufferPosition until
     * a newline arrives, then the position returns to zero.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Read by the listener thread and set from other threads, so it is volatile. Setting it to
     * true ends the read loop at its next check.
     */
    volatile boolean stopWorker;
    String code, crd_name, count;
    String bt_name;
    private ArrayList<BTModel> bt_list;
    BTModel model_bt;
    private BTAdapter adapter2;
    private CustomAdapterWallet2 adapter;
    BluetoothAdapter mBluetoothAdapter;

    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    /**
     * Requested barcode width in pixels, passed to the writer together with a fixed height of 150.
     */
    public static final int QRcodeWidth = 400;
    private Bitmap mBitmap;
    String card_number;
    ProgressDialog progressDialog;
    OutputStream mmOutputStream;
    String url, paths;
    Long tsLong;
    private List<UUID> uuidCandidates;
    /**
     * Set by the printer picker's connect call. closeBT closes this wrapper when it is set and
     * otherwise closes mmSocket.
     */
    BluetoothConnector.BluetoothSocketWrapper mmSocket2;
    /**
     * Printer mode byte sequences written before text. The print methods use them by name to
     * switch the style between lines.
     */
    byte[] normalMode = {0x1B, 0X21, 0X00};
    byte[] emphasizedMode = {0x1B, 0X21, 0X08};
    byte[] doubleWidthMode = {0x1B, 0X21, 0X20};
    byte[] doubleHeightMode = {0x1B, 0X21, 0X10};
    /**
     * serial_no is set by the print option as a labelled line and printed after the body. receipt
     * is the row's share text.
     */
    String serial_no, receipt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the list and totals from ResultData each time the view is created. It assumes
        // onCreate has already parsed the arguments and that flag and both dates are present.
        rootview = inflater.inflate(R.layout.fragment_cards_history, container, false);
        lstView = (ListView) rootview.findViewById(R.id.lst1);
        name = (TextView) rootview.findViewById(R.id.name);
        user = (TextView) rootview.findViewById(R.id.user);
        t_amount = (TextView) rootview.findViewById(R.id.t_amount);
        t_commision = (TextView) rootview.findViewById(R.id.t_commision);
        from_to = (TextView) rootview.findViewById(R.id.t_date);
        type = (TextView) rootview.findViewById(R.id.type);
        t_credit = (TextView) rootview.findViewById(R.id.t_credit);
        to_pdf = (TextView) rootview.findViewById(R.id.pdf);

        planList = new ArrayList<>();
        connectionDetector = new ConnectionDetector(getContext());
        generalFunctions = new GeneralFunctions(getContext());
        // The name and number shown at the top come from the app's private preferences. A missing
        // key gives null, which leaves the label blank.
        sharedPreferences = getActivity().getSharedPreferences(GlobalDeclarations.MY_PREFERENCE, this.getActivity().MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", null);
        txt_name = sharedPreferences.getString("name", null);
        txt_number = sharedPreferences.getString("USERNAME", null);

        name.setText(txt_name);
        user.setText(txt_number);


        // String.matches tests the whole string against a pattern, so "10" matches only the exact
        // value 10, not "100". The checks run in sequence and the last one that matches sets the
        // title. Any other flag value leaves the title as the layout defines it.
        if (flag.matches("10")) {
            type.setText("Calling Cards Report");
        } else if (flag.matches("11")) {
            type.setText("Data Cards Report");
        }
        if (flag.matches("10")) {
            type.setText("Calling Cards Report");
        }
        if (flag.matches("8")) {
            type.setText("Recharge Cards Report");
        }
        if (flag.matches("9")) {
            type.setText("Entertainment Cards Report");
        }


        try {

            // getJSONArray and getString throw if "details" or "path" is missing. That skips the
            // whole list-and-totals block, including the jump to the home screen, and ends in the
            // catch below.
            JSONArray result = ResultData.getJSONArray("details");
            file_url = ResultData.getString("path");
            if (result.length() > 0 && result != null) {
                Log.e("result", "" + result);
                // Rows are added in the order of the details array, so a list position is also
                // that row's index in the array. The item click and the print option both rely on
                // this match.
                for (int j = 0; j < result.length(); j++) {
                    JSONObject json = result.getJSONObject(j);
                    ListModel_wallet model = new ListModel_wallet();
                    model.setDetails(json.optString("card_name"));
                    model.setOld(json.optString("card_code"));
                    model.setdate(json.optString("date"));
                    model.setAmount(json.optString("amount"));
                    model.setRecMobile(json.optString("customer"));
                    model.setCommission(json.optString("commission_applied"));

                    // Each row's amount text is parsed as a double and added to the sum. For rows
                    // of 10.5 and 4.5 the total becomes 15.0, which is shown later as 15.00.
                    total_amount = total_amount + Double.parseDouble(json.optString("amount"));
                    total_credit = total_credit + Double.parseDouble(json.optString("commission_applied"));
                    planList.add(model);
                }

                setAdapter();

                // The spanned text paints the label white and the formatted figure red.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString str1 = new SpannableString("Total amount Deducted " + " SAR :");
                str1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str1.length(), 0);
                builder.append(str1);

                String totals1 = String.format("%.2f", total_amount);

                SpannableString str2 = new SpannableString(totals1);
                str2.setSpan(new ForegroundColorSpan(Color.RED), 0, totals1.length(), 0);
                builder.append(str2);

                t_amount.setText(builder, TextView.BufferType.SPANNABLE);

                // These plain-text labels replace the spanned text set just above, so only these
                // strings are shown, each formatted to two decimals. The commission line is hidden
                // because the credit line carries the commission total.
                t_amount.setText("Total Success Transaction Amount " + " SAR :" + String.format("%.2f", total_amount));
                t_credit.setText("Total Commission amount " + "SAR :" + String.format("%.2f", total_credit));
                t_commision.setVisibility(View.GONE);


                // to_date is used as a pattern here. For equal plain date strings this works as an
                // exact comparison, and the view shows one "As on" date; otherwise it shows a
                // from-and-to range.
                if (!(from_date.matches(to_date))) {


                    from_to.setText("From :" + from_date + " " + "To :" + to_date);
                } else {
                    from_to.setText("As on :" + from_date);
                }

            } else {
                // An empty details array leaves this report and puts the home fragment into the
                // navigation content area.
                Fragment fragment = new HomeFragment();
                Bundle extras = new Bundle();
                fragment.setArguments(extras);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fn = fm.beginTransaction();
                fn.replace(R.id.content_navigation_home, fragment);
                fn.commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The PDF button needs a connection. The last path segment of file_url becomes file_name
        // before the download task starts; for example, a path ending in /reports/sales.pdf is
        // saved as sales.pdf.
        to_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = file_url;
                    file_name = url.substring(url.lastIndexOf("/") + 1);
                    new DownloadFileFromURL().execute(file_url);

                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping a row opens the print-and-share dialog for that row. It passes the whole report
        // and the row index instead of the list model.
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                ListModel_wallet data = planList.get(position);
                ShowPrintOption(ResultData, position);

            }
        });


        return rootview;
    }

    /**
     * Forwards the URI only when mListener is non-null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * Called after the parsing loop has filled planList, so the adapter starts with every row.
     */
    private void setAdapter() {
        adapter = new CustomAdapterWallet2(getContext(), planList);
        lstView.setAdapter(adapter);
    }

    /**
     * Opens the downloaded report through a FileProvider content URI and grants the viewer read
     * permission. The folder and file_name must match where DownloadFileFromURL wrote the file. If
     * no app can show a PDF, only a toast appears.
     */
    public void view() {
        Toast.makeText(getContext(), "Report downloaded", Toast.LENGTH_SHORT).show();
        Log.e("folder_name", "" + folder_name);

        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + "CardShop_Cards" + "/" + file_name);
        Uri path = FileProvider.getUriForFile(
                getContext(), "com.hipay_uae.fileprovider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }


    private OnFragmentInteractionListener mListener;

    /**
     * Closes the progress dialog created in DownloadFileFromURL.onPreExecute. It relies on that
     * task having started first, since pDialog is created there.
     */
    public void Dismiss() {
        pDialog.dismiss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Non-cancelable prompt shown after a successful download. The open button dismisses the
     * prompt and calls view(); the later button only dismisses it.
     */
    public void showDialog2() {

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.file_open, null);

        Button pay = (Button) dialogView.findViewById(R.id.open);
        Button menu = (Button) dialogView.findViewById(R.id.later);

        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                view();


            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Builds the per-row dialog. The listeners read ResultData and the captured row index pos when
     * they are clicked, not when the dialog is created.
     */
    public void ShowPrintOption(JSONObject ResultDatadata, int position) {
        final int pos = position;
        final JSONObject resultData = ResultDatadata;
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_print_option, null);

        Button print = (Button) dialogView.findViewById(R.id.btn_print);
        TextView des = (TextView) dialogView.findViewById(R.id.des);
        Button sms = (Button) dialogView.findViewById(R.id.btn_sms);
        Button dwn = (Button) dialogView.findViewById(R.id.btn_dwn);
        ImageButton close = (ImageButton) dialogView.findViewById(R.id.close);


        // The second button is relabelled for sharing, and the download button is hidden.
        sms.setText("SHARE");
        dwn.setVisibility(View.GONE);


        Log.e("reprint", "1");
        // The timestamp, in seconds, is fixed when the dialog opens. It later names the saved card
        // image.
        tsLong = System.currentTimeMillis() / 1000;
        timestamp = tsLong.toString();
        print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.e("reprint", "2");
                    // Each print click copies the row's texts into fields that the printer methods
                    // read later. A missing key throws and skips everything after it, including
                    // findBT, but the dialog still closes.
                    jsonArray = ResultData.getJSONArray("details");
                    Log.e("reprint", "" + jsonArray);
                    receipt = "";
                    header = jsonArray.getJSONObject(pos).getString("header");
                    Log.e("reprint", "" + header);
                    body = jsonArray.getJSONObject(pos).getString("body");
                    Log.e("reprint", "" + body);
                    footer1 = jsonArray.getJSONObject(pos).getString("footer1");
                    Log.e("reprint", "" + footer1);
                    footer2 = jsonArray.getJSONObject(pos).getString("footer2");
                    Log.e("reprint", "" + footer2);
                    card_type = jsonArray.getJSONObject(pos).getString("card_name");
                    Log.e("reprint", "" + card_type);
                    serial_no = "Sl. No : " + jsonArray.getJSONObject(pos).getString("serial_no");
                    Log.e("reprint", "" + serial_no);


                    // When the header has a colon, it is cut into name, amount and number parts.
                    // For example, "Xyz:20 SAR Card Number 12345" splits into "Xyz", then "20 "
                    // and " Card Number 12345", then " Card " and " 12345", so card_number becomes
                    // " 12345" with its leading space.
                    if (header.contains(":")) {
                        Log.e("header", "" + header);
                        String[] splited = header.split(":");
                        String crd_name = splited[0];
                        String[] splitedd = splited[1].split("SAR");
                        String amt = splitedd[0];
                        String[] splitedd2 = splitedd[1].split("Number");
                        String number = splitedd2[0] + " Number";
                        String num = splitedd2[1];
                        card_number = num;
                        Log.e("helpppppp", "" + card_number);
                    } else {
                        // Without a colon, only the text after "Number" is kept. For example,
                        // "Recharge Card Number 12345" gives card_number " 12345".
                        String[] splited2 = header.split("Number");

                        String number = splited2[0] + " Number";
                        String num = splited2[1];
                        card_number = num;
                        Log.e("helpppppp2", "" + card_number);
                    }

                    try {
                        // The card number is drawn as a barcode for the second footer. If the
                        // writer rejects the content, the method returns null and no barcode is
                        // printed.
                        bitmap = TextToImageEncode(card_number);
                    } catch (WriterException e) {
                        Log.e("alex here", "1");
                        e.printStackTrace();
                    }

                    // Starts printer selection. The connection and printing happen later, on a
                    // worker thread, after a device is picked.
                    findBT();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });

        // Share reads the row's receipt and opens the number prompt. If the key is missing,
        // receipt keeps whatever value it held before.
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    jsonArray = ResultData.getJSONArray("details");
                    receipt = jsonArray.getJSONObject(pos).getString("receipt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("got it", "" + receipt);
                ShowNumber();
                dialog.dismiss();
            }
        });
        // Reads "image" from the top-level report object rather than from the row, then loads that
        // image for saving.
        dwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String image = resultData.getString("image");
                    getCard(image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Asks for the destination number. The send button checks only that the field is not empty and
     * leaves the dialog open; only cancel closes it.
     */
    public void ShowNumber() {

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_number, null);

        Button send = (Button) dialogView.findViewById(R.id.send);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        final EditText number = (EditText) dialogView.findViewById(R.id.edt_count);



        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number.getText().toString().isEmpty()) {
                    number.setError("Enter Number to share");
                } else {


                    // Html.fromHtml turns the receipt markup into plain text before it goes into
                    // the message.
                    openWhatsApp(number.getText().toString(), String.valueOf(Html.fromHtml(receipt)));

                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Opens the send link with ACTION_VIEW. Any failure, such as no installed app being able to
     * handle the link, is only logged.
     */
    private void openWhatsApp(String numberWhats, String messageWhats) {
        try {

            // The number and text are percent-encoded into the link's query.
            Uri smsUri = Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(numberWhats) + "&text=" + Uri.encode(messageWhats));
            Log.e("uri", "" + smsUri);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsUri);
            startActivity(sendIntent);


        } catch (Exception e) {
            Log.e("here", "" + e);
        }
    }


    /**
     * Loads the image at url through Glide as a bitmap fitted to 420 by 203 and skips the disk
     * cache. The loaded bitmap goes to DownloadImage, which writes it to a file.
     */
    private void getCard(String url) {
        Glide
                .with(getContext())
                .load(url)
                .asBitmap()
                .fitCenter()
                .thumbnail(0.5f)
                .placeholder(R.drawable.loading_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(420, 203) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                        mBitmap = resource;
                        if (mBitmap != null) {
                            DownloadImage downloadTask1 = new DownloadImage(mBitmap);
                            downloadTask1.execute();
                        }
                    }
                });
    }


    /**
     * Collects the names of bonded devices and shows them in the printer picker. Only names are
     * kept, so the picker later finds the device again by name.
     */
    void findBT() {


        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // If Bluetooth is off, an enable request is launched, but the code carries on at once
            // without waiting for its result.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // With no bonded devices, no picker is shown and nothing is printed.
            if (pairedDevices.size() > 0) {
                bt_list = new ArrayList<BTModel>();
                for (BluetoothDevice device : pairedDevices) {

                    model_bt = new BTModel();
                    model_bt.setName(device.getName());
                    bt_list.add(model_bt);

                }
                showDialogPrinter(bt_list);
            }
        } catch (Exception e) {
            // Any failure here, including a device with no Bluetooth adapter at all, is only
            // logged.
            Log.e("success", "2");
            e.printStackTrace();
        }
    }

    /**
     * Connects to mmDevice by trying several kinds of socket in turn. Once one connects, it
     * streams the header, the body and any non-empty footers. mmDevice must already be chosen
     * before this is called.
     */
    void openBT(String name, String header1, String body1, String footer1, String footer2) throws IOException {
        try {

            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // First attempt: an insecure socket looked up by service UUID.
            mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            try {
                mmSocket.connect();
                is_connect = true;
            } catch (IOException e2) {
                // Fallbacks, in order: a socket made by reflection on channel 1, a second connect
                // on that same socket, an insecure reflective socket on channel 1, and finally a
                // secure UUID socket. Each step catches every exception and moves on to the next.
                try {
                    BluetoothSocket tmp_socket = null;
                    Method m = null;
                    m = mmDevice.getClass().getMethod("createRfcommSocket", int.class);
                    tmp_socket = (BluetoothSocket) m.invoke(mmDevice, 1);
                    mmSocket = tmp_socket;
                    mmSocket.connect();
                    is_connect = true;
                } catch (final Exception e) {
                    try {
                        mmSocket.connect();
                        is_connect = true;
                    } catch (final Exception f) {
                        try {
                            BluetoothSocket tmp_socket = null;
                            Method m = null;
                            m = mmDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
                            tmp_socket = (BluetoothSocket) m.invoke(mmDevice, 1);
                            mmSocket = tmp_socket;
                            mmSocket.connect();
                            is_connect = true;
                        } catch (final Exception g) {
                            try {
                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                                mmSocket.connect();
                                is_connect = true;
                            } catch (final Exception h) {

                                // Every attempt failed. is_connect stays false, so the sending
                                // block below is skipped.
                                is_connect = false;

                                Toast.makeText(getContext(), "Could not connect to bluetooth device", Toast.LENGTH_LONG).show();

                            }

                        }

                    }

                }
            }
            if (is_connect) {

                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();


                // The reader thread is started before the first write.
                beginListenForData();

                sendDataHeader(header1);
                sendData(body1, "1");

                // Footers are optional, and an empty string skips that section.
                if (footer1.length() > 0) {
                    sendDataFooter1(footer1);
                }

                if (footer2.length() > 0) {
                    sendDataFooter2(footer2);
                }

            } else {


                Toast.makeText(getContext(), "Could not connect to bluetooth device. please try again", Toast.LENGTH_LONG).show();

            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("opn exc", "" + e);
        }
    }

    /**
     * Starts a background reader that polls the input stream and splits incoming bytes into lines.
     * It runs until it is interrupted, stopWorker is set, or a read fails.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // These fields are reset before each listener thread starts. Another call replaces
            // workerThread, so the old thread is stopped first.
            if (workerThread != null) workerThread.interrupt();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {

                            // available() is polled, so the loop never blocks in read. When no
                            // bytes are waiting, it goes straight back to the next check.
                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                // Each byte is either appended to the line buffer or, at the
                                // delimiter, ends the current line. The buffer holds at most 1024
                                // bytes between delimiters.
                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == delimiter) {

                                        // The collected bytes become an ASCII string, and the
                                        // buffer position resets for the next line.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");

                                        readBufferPosition = 0;

                                        // Work for the completed line is posted to the main thread
                                        // through the handler created at the top.
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });

                                    } else {

                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {

                            // A read error ends the loop by setting stopWorker.
                            stopWorker = true;

                            Log.e("io exc", "" + ex);
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exc22", "" + e);
        }
    }

    /**
     * Writes the body as plain text, left aligned in emphasized mode. When serial_no is set, it
     * follows as its own line between newlines.
     */
    void sendData(String msg, String n) throws IOException {
        try {

            // Html.fromHtml strips the markup, so tags such as <br> become line breaks while raw
            // newlines in the text are treated as spaces.
            msg = Html.fromHtml(msg).toString();

            msg += "\n";

            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(emphasizedMode);
            // getBytes uses the platform default charset, so the printer receives text in that
            // encoding.
            mmOutputStream.write(msg.getBytes());

            if (serial_no != null) {
                mmOutputStream.write('\n');
                mmOutputStream.write(emphasizedMode);
                mmOutputStream.write(serial_no.getBytes());
                mmOutputStream.write('\n');
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Prints the header block: a logo chosen from card_type, the card name when one was found, the
     * text before "Number", a "Card Number" label, and the number between asterisk lines. It also
     * sets card_number.
     */
    void sendDataHeader(String msg) throws IOException {
        try {

            msg = Html.fromHtml(msg).toString();
            String crd_name = "";
            String number;
            String num;
            // Same split as in the print option. If the text after the colon lacks "SAR" or
            // "Number", too few parts remain and the indexing throws; the outer catch logs it and
            // the rest of the header is not printed.
            if (msg.contains(":")) {

                String[] splited = msg.split(":");
                crd_name = splited[0];
                String[] splited1 = splited[1].split("SAR");
                String amt = splited1[0];
                String[] splited2 = splited1[1].split("Number");
                number = splited2[0] + "Number";
                num = splited2[1];
                card_number = num;
            }else{
                // Without a colon, the header field is split on "Number", and the number label
                // keeps no added suffix.
                String[] splited2 = header.split("Number");
                number = splited2[0];
                num = splited2[1];
                card_number = num;
                Log.e("helpppppp", "" + card_number);
            }
            msg += "\n";
            Bitmap bmp = null;
            try {
                Log.e("card_type", "" + card_type);
                // Branches are tested top to bottom and the first substring hit wins, so a longer
                // name that contains a shorter key is kept out of that key's branch by an explicit
                // exclusion there, as "madeenagold" is from the "go" branch.
                if (card_type.toLowerCase().contains("voiz") && !card_type.toLowerCase().contains("big") && !card_type.toLowerCase().contains("mahravoiz") && !card_type.toLowerCase().contains("megavoiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabianvoiz);
                } else if (card_type.toLowerCase().contains("jim")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.jim);
                } else if (card_type.toLowerCase().contains("plus")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabian);
                } else if (card_type.toLowerCase().contains("talk")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.talkmore);
                } else if (card_type.toLowerCase().contains("best")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bestarabia);
                } else if (card_type.toLowerCase().contains("big") && !card_type.toLowerCase().contains("voiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bigarabia);
                } else if (card_type.toLowerCase().contains("mabrook")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mabrook);
                } else if (card_type.toLowerCase().contains("play") && !card_type.toLowerCase().contains("google") && !card_type.toLowerCase().contains("playstation")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.playstar);
                } else if (card_type.toLowerCase().contains("marry")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.marie);
                } else if (card_type.toLowerCase().contains("oiiitel")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.oi);
                } else if (card_type.toLowerCase().contains("hi-tel")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.hitel);
                } else if (card_type.toLowerCase().contains("yes")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.yes);
                } else if (card_type.toLowerCase().contains("mobily")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mobily_black);
                } else if (card_type.toLowerCase().contains("virgin")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.virgin_black);
                } else if (card_type.toLowerCase().contains("stc")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                } else if (card_type.toLowerCase().contains("sawa")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.stc_black);
                } else if (card_type.toLowerCase().contains("lebara")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.lebara_black);
                } else if (card_type.toLowerCase().contains("friendi")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.frndi_black);
                } else if (card_type.toLowerCase().contains("zain")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.zain_black);
                } else if (card_type.toLowerCase().contains("itunes")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.itunes);
                } else if (card_type.toLowerCase().contains("google")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.google);
                } else if (card_type.toLowerCase().contains("playstation")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.playstation);
                } else if (card_type.toLowerCase().contains("kamar")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.kamar);
                } else if (card_type.toLowerCase().contains("zamzam")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.zamzam);
                } else if (card_type.toLowerCase().contains("go") && !card_type.toLowerCase().contains("madeenagold")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.go);
                } else if (card_type.toLowerCase().contains("belfone")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.belfone);
                } else if (card_type.toLowerCase().contains("bismi")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bismi);
                } else if (card_type.toLowerCase().contains("fiza")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.fiza);
                } else if (card_type.toLowerCase().contains("hello")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.hello_new);
                } else if (card_type.toLowerCase().contains("mobie")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mobie);
                } else if (card_type.toLowerCase().contains("madeenagold")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.madeena);
                } else if (card_type.toLowerCase().contains("noor")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.noor);
                } else if (card_type.toLowerCase().contains("actionvioz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.actionvioz);
                } else if (card_type.toLowerCase().contains("arabfone")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabfone);
                } else if (card_type.toLowerCase().contains("arabvoice")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.arabvoice);
                } else if (card_type.toLowerCase().contains("big") && card_type.toLowerCase().contains("voiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bigvoiz);
                } else if (card_type.toLowerCase().contains("brand2z")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.brand2z);
                } else if (card_type.toLowerCase().contains("heart")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.heart);
                } else if (card_type.toLowerCase().contains("mahravoiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mahravoiz);
                } else if (card_type.toLowerCase().contains("megavoiz")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.megavoize);
                } else if (card_type.toLowerCase().contains("mira")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mira);
                } else if (card_type.toLowerCase().contains("mobinor")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mobinor);
                } else if (card_type.toLowerCase().contains("oyt")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.oyt);
                } else if (card_type.toLowerCase().contains("rosebery")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.rosebery);
                } else if (card_type.toLowerCase().contains("roxy")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.roxy);
                } else if (card_type.toLowerCase().contains("taibatel")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.taibatel);
                } else if (card_type.toLowerCase().contains("viberfone")) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.viberfone);
                }

                // A matched logo is turned into bytes by Utils.decodeBitmap and written centered.
                // With no match, the logo is skipped and printing continues.
                if (bmp != null) {
                    byte[] imagebyte = Utils.decodeBitmap(bmp);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(imagebyte);
                    mmOutputStream.write(normalMode);
                    mmOutputStream.write('\n');
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }
            // The name line, centered and emphasized, is printed only when a name was taken from
            // the header.
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(emphasizedMode);
            if (crd_name != "") {
                mmOutputStream.write(crd_name.getBytes());
                mmOutputStream.write('\n');
            }

            mmOutputStream.write(doubleWidthMode);
            mmOutputStream.write('\n');
            mmOutputStream.write(normalMode);
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write(number.getBytes());
            mmOutputStream.write(doubleHeightMode);
            mmOutputStream.write('\n');
            mmOutputStream.write(doubleWidthMode);
            mmOutputStream.write('\n');


            if (number.toLowerCase().contains("card")) {
                mmOutputStream.write(emphasizedMode);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(doubleHeightMode);
                mmOutputStream.write('\n');
            } else {
                mmOutputStream.write(emphasizedMode);
                mmOutputStream.write("Card Number".getBytes());
                mmOutputStream.write(doubleHeightMode);
                mmOutputStream.write('\n');
            }


            // The card number sits between two asterisk lines, and num keeps any leading space
            // left by the split.
            mmOutputStream.write(normalMode);
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write(doubleWidthMode);
            mmOutputStream.write('\n');
            mmOutputStream.write(num.getBytes());
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write('\n');
            mmOutputStream.write("******************".getBytes());
            mmOutputStream.write('\n');


            mmOutputStream.write('\n');
            mmOutputStream.write(doubleWidthMode);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Prints a fixed title and a dashed rule, then the first footer as plain text, left aligned.
     */
    void sendDataFooter1(String msg) throws IOException {
        try {
            msg = Html.fromHtml(msg).toString();
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write("Recharge Information\n".getBytes());
            mmOutputStream.write("-----------------------\n".getBytes());
            mmOutputStream.write(msg.getBytes());


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Prints the barcode made from card_number when one exists, then the second footer centered,
     * and finally asks on the UI thread whether to print again.
     */
    void sendDataFooter2(String msg) throws IOException {
        try {

            if (bitmap != null) {
                byte[] imagebyte = Utils.decodeBitmap(bitmap);
                mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                mmOutputStream.write(imagebyte);
                mmOutputStream.write('\n');
            }
            msg = Html.fromHtml(msg).toString();
            msg += "\n";
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            mmOutputStream.write(emphasizedMode);
            mmOutputStream.write(msg.getBytes());
            mmOutputStream.write('\n');

            // Reached from the picker's worker thread, so the follow-up dialog is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowClose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }


    /**
     * Ends the listener loop, closes both streams, then closes the wrapper socket if the picker
     * path set one, or mmSocket otherwise. Any error is only logged.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            if (mmSocket2 != null)
                mmSocket2.close();
            else
                mmSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", "" + e);
        }
    }

    /**
     * Decodes the file shrunk by a power-of-two sample size so that both sides stay at or above
     * the given width and height.
     */
    public static Bitmap decodeFile(File f, int WIDTH, int HIGHT) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            // The new size we want to scale to
            final int REQUIRED_WIDTH = WIDTH;
            final int REQUIRED_HIGHT = HIGHT;
            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Halving continues while both halves still reach the target. A 1600 by 1200 image
            // with a 400 by 300 target goes through scales 1, 2 and 4, then stops because 200 is
            // below 400, so it decodes at 400 by 300.
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
                    && o.outHeight / scale / 2 >= REQUIRED_HIGHT)
                scale *= 2;
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened because the bounds pass has already read the first one.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f),
                    null, o2);
            return bitmap;
        } catch (FileNotFoundException e) {
        }
        // A missing file gives null.
        return null;
    }


    /**
     * Shows the bonded device names. Choosing one finds the matching device, connects and prints
     * on a new thread, and closes the link in finally whether or not sending succeeded.
     */
    public void showDialogPrinter(ArrayList<BTModel> modelArrayList) {
        final ArrayList<BTModel> dataset = modelArrayList;
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.bt_list2, null);
        ListView listview = (ListView) dialogView.findViewById(R.id.lst);

        try {

            adapter2 = new BTAdapter(getContext(), dataset);
            listview.setAdapter(adapter2);
        } catch (Exception e) {

        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BTModel data = (BTModel) parent.getItemAtPosition(position);

                bt_name = data.getName();

                // The chosen name is matched case-insensitively against the bonded devices, and
                // the first match wins. With no match, mmDevice keeps its earlier value.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {

                        if (device.getName().equalsIgnoreCase(bt_name)) {
                            mmDevice = device;
                            break;
                        }
                    }
                }


                // Connecting and writing block, so they run off the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                try {

                    if (mmDevice != null) {
                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        uuidCandidates = new ArrayList<>();

                        uuidCandidates.add(uuid);

                        // The connector is built from the device and the adapter. Its connect call
                        // returns the wrapper whose streams are used below.
                        bluetoothConnector = new BluetoothConnector(mmDevice, true, mBluetoothAdapter, null);

                        mmSocket2 = bluetoothConnector.connect();

                        // The header is stripped of markup and stored back into the field.
                        // card_number is taken again from the plain text, and the barcode is
                        // rebuilt from it before printing.
                        if (header.contains(":")) {

                            header = Html.fromHtml(header).toString();
                            String[] splited = header.split(":");
                            String crd_name = splited[0];
                            String[] splitedd = splited[1].split("SAR");
                            String amt = splitedd[0];
                            String[] splitedd2 = splitedd[1].split("Number");
                            String number = splitedd2[0] + " Number";
                            String num = splitedd2[1];
                            card_number = num;
                            Log.e("helpppppp", "" + card_number);
                        } else {
                            header = Html.fromHtml(header).toString();
                            String[] splited2 = header.split("Number");
                            String number = splited2[0];
                            String num = splited2[1];
                            card_number = num;
                        }

                        try {
                            bitmap = TextToImageEncode(card_number);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        mmOutputStream = mmSocket2.getOutputStream();
                        mmInputStream = mmSocket2.getInputStream();

                        beginListenForData();

                        // Sections go out in a fixed order: header, then body with serial number,
                        // then each non-empty footer.
                        sendDataHeader(header);
                        sendData(body, "1");

                        if (footer1.length() > 0) {
                            sendDataFooter1(footer1);
                        }

                        if (footer2.length() > 0) {
                            sendDataFooter2(footer2);
                        }
                    }

                } catch (IOException e) {
                    Log.e("exception here", "4");
                    e.printStackTrace();
                } finally {
                    // closeBT runs whether or not an IOException occurred.
                    try {
                        closeBT();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                dialog.dismiss(); // posts itself to the UI thread
                    }
                }).start();
            }
        });

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

    }

    /**
     * Encodes Value as a Code 128 barcode at the requested 400 by 150 size and paints it into an
     * ARGB_4444 bitmap. Returns null when the writer rejects the content.
     */
    private Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.CODE_128,
                    QRcodeWidth, 150, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row by row. With a width of 400, point (3, 2) lands at index 2 ×
            // 400 + 3 = 803.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set points take the black colour resource and clear points the white one.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Offered after a print finishes. The print button runs findBT again with the same stored row
     * texts, so the same receipt can be printed again; the other button only closes the dialog.
     */
    public void ShowClose() {

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_print_close, null);

        Button print = (Button) dialogView.findViewById(R.id.btn_print);
        TextView des = (TextView) dialogView.findViewById(R.id.des);
        Button sms = (Button) dialogView.findViewById(R.id.btn_sms);


        print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findBT();

                dialog.dismiss();
            }
        });

        sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });



        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

    }



    /*AsyncTask to save the card bitmap to a file*/
    class DownloadImage extends AsyncTask<Void, Integer, File> {

        /**
         * The bitmap handed in by getCard, written to a file off the UI thread.
         */
        Bitmap bitmap;

        public DownloadImage(Bitmap mBitmap) {
            this.bitmap = mBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... voids) {

            File file = null;
            try {
                // The name is "cardShop" plus the timestamp fixed when the print dialog opened, so
                // saves from the same dialog share one name.
                file = ImageUtils.getFileFromBitmap(bitmap, "cardShop" + timestamp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("file", "" + file);
            return file;
        }

        @Override
        protected void onPostExecute(File f) {
            super.onPostExecute(f);
            // A null file, from a failed write, is reported as a failure.
            if (f != null) {
                GlobalMethods.showToast(getContext(), "Card downloaded", Toast.LENGTH_SHORT);
            } else {
                GlobalMethods.showToast(getContext(), "Download failed", Toast.LENGTH_SHORT);
            }


        }
    }

    /**
     * Downloads the report into the external-storage folder under file_name while showing a
     * horizontal progress dialog. It returns null on success or the exception text on failure.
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
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Service.HTTPUtil.serverURL turns the path into the full address before the
                // connection opens.
                URL url = new URL(Service.HTTPUtil.serverURL(f_url[0]));
                Log.e("file", "" + f_url);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                // Output stream to write file
                String root = Environment.getExternalStorageDirectory().toString();
                String folder_name2 = new Long(System.currentTimeMillis() / 1000).toString();


                // folder_name is set to the file name, so the saved file is named after the end of
                // the server path and view() can find it.
                folder_name = file_name;

                File myDir = new File(root, "CardShop_Cards");
                // mkdir creates only the last folder level and just returns false when that folder
                // already exists.
                myDir.mkdir();

                File outputFile = new File(myDir, folder_name);
                OutputStream output = new FileOutputStream(outputFile);


                byte data[] = new byte[1024];

                long total = 0;

                // Progress is the share of bytes read so far against the reported length; for
                // example, 512 of 2048 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including a missing network or storage permission, is logged and
                // handed to onPostExecute, which then reports it instead of offering the file.
                Log.e("Error: ", e.getMessage());
                return "" + e;
            }

            // A null result tells onPostExecute that the download succeeded.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // After a one-second delay the progress dialog closes. A null result then
                    // offers to open the file, and any other result reports failure.
                    Dismiss();
                    if (file_url == null)
                        showDialog2();
                    else
                        Toast.makeText(getContext(), "Download failed", Toast.LENGTH_SHORT).show();
                }
            }, 1000);

        }
    }

    /**
     * Takes a URL and a file name, creates a new folder named "CardShop" plus the current seconds,
     * writes the file there through FileDownloader, and reports on the UI thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {

            Log.e("beforedsfdddddddd url", "" + strings);
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            // Each run takes a fresh seconds value, so separate downloads go to separate folders
            // unless they start within the same second.
            String folder_name = new Long(System.currentTimeMillis() / 1000).toString();
            File folder = new File(extStorageDirectory, "CardShop" + folder_name);
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                // An empty file is created first. An error here is only printed, and the download
                // still runs.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Report downloaded as pdf to folder CardShop", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }


}
