/*
 * Owns the local SQLite database. It creates tables for agent account data, registration, device
 * details, an mPin and a single Firebase record, and offers read and write helpers around them.
 * Upgrading from an older schema drops these tables and rebuilds them empty. The Firebase methods
 * all act on the row with id_fire 1, which emptyFirebaseID must insert before the update methods
 * have a row to change. It also encrypts strings with an AES key derived from a fixed string. On
 * creation it generates a random AES key, kept in shared preferences and loaded into the static
 * sks.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Database file name. Opening under another name gives a separate, empty database.
     */
    static final String dbName = "db_agent_collection";

    static final String tblmpin = "tblmpin";
    /**
     * Used in getmacID only as a map key, not as a column name in SQL, as is colmPin.
     */
    static String colmacId = "MacId";
    static final String colmPin = "MPin";

    static final String tblproducts = "tbl_products";
    static final String tblcollection = "tbl_collection";
    static final String tblagentdata = "tbl_agentdata";
    static final String tblonline = "tblonline";
    static final String tblbranch = "tbl_branch";

    static final String colID = "ID";
    static final String colAgentCode = "AgentCode";
    static final String colAcNo = "AcNo";
    static final String colAcno = "Acno";
    static final String colAcName = "AcName";
    static final String colAmount = "Amount";
    static final String colDateAsOn = "DateAsOn";
    static final String colOutAmt = "OutAmt";
    static final String colInstDues = "InstDues";
    static final String colInstAmt = "InstAmt";
    static final String colFine = "Fine";
    static final String colNotice = "Notice";
    static final String colInterest = "Interest";
    static final String colProductID = "ProductID";
    static final String colProductName = "ProductName";
    static final String colMobileNo = "MobileNo";
    static final String colBranchID = "BranchID";
    static final String colBranchName = "BranchName";
    static final String colIsCollected = "IsCollected";
    static final String colColAmount = "ColAmount";
    static final String colBillNo = "BillNo";
    static final String colSyncStatus = "SyncStatus";
    static final String colIscancelled = "Iscancelled";
    static final String colOpeningdate = "Openingdate";
    static final String colIscollectmultipples = "Iscollectmultipples";
    static final String colIsDeposit = "IsDeposit";
    static final String colIsCollectionDetails = "IsCollectionDetails";
    static final String colNoOfCollection = "NoOfCollection";
    static final String colProdshort = "Prodshort";
    static final String colOpCode = "OpCode";
    static final String colIdFire = "id_fire";
    static final String colFireId = "firebase_id";
    static final String colphone = "phone_num";
    static final String colbankid = "bank_code";
    static final String colagentid = "agent_code";
    static final String colNotiCount = "notification_count";
    static final String colSendToServer = "send_to_server";

    static final String colBrName = "BrName";
    static final String colBrCode = "BrCode";


    private Context ctxt;

    public DBHelper(Context context) {
        // Schema version 7. A database created at a lower version runs onUpgrade. One at a higher
        // version makes the open throw, since onDowngrade is not overridden.
        super(context, dbName, null, 7);
        ctxt = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only this statement uses IF NOT EXISTS. The other creates are plain, so a second
        // onCreate works only after onUpgrade has dropped them. OpCode defaults to '0' when an
        // insert leaves it out.
        String s1 = "create table IF NOT EXISTS " + tblagentdata + "(" +
                colID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                colAgentCode + " INTEGER ," +
                colAcNo + " TEXT ," +
                colAcName + " TEXT ," +
                colDateAsOn + " TEXT ," +
                colOutAmt + " TEXT ," +
                colInstDues + " INTEGER ," +
                colInstAmt + " TEXT ," +
                colFine + " TEXT ," +
                colNotice + " TEXT ," +
                colInterest + " TEXT ," +
                colProductID + " INTEGER ," +
                colProductName + " TEXT ," +
                colMobileNo + " TEXT ," +
                colBranchID + " INTEGER ," +
                colBranchName + " TEXT ," +
                colIsCollected + " INTEGER ," +
                colColAmount + " TEXT ," +
                colBillNo + " INTEGER ," +
                colSyncStatus + " INTEGER ," +
                colIscancelled + " INTEGER , " +
                colOpeningdate + " TEXT , " +
                colIscollectmultipples + " TEXT , " +
                colIsDeposit + " TEXT , " +
                colIsCollectionDetails + " TEXT , " +
                colNoOfCollection + " TEXT , " +
                colProdshort + " TEXT, " +
                colOpCode + " TEXT DEFAULT '0'" +
                ");";
        db.execSQL(s1);

        // agentid is the primary key, so a second registration with the same agent id is rejected.
        String tbl_regester = "create table registration (" +
                "agentid" + "  TEXT PRIMARY KEY, " +
                "bankid" + " TEXT, " +
                "phone" + " TEXT, " +
                "agentName" + " TEXT" +
                ");";
        db.execSQL(tbl_regester);

        // Columns are read by position: getmacID uses indexes 0 and 1, and getBankName uses index
        // 3 (BankName).
        String reg_macid = "create table tbl_Details(" +
                "macId" + " TEXT PRIMARY KEY," +
                "mPin" + " TEXT, " +
                "syncDate" + " TEXT," +
                "BankName" + " TEXT" +
                ");";
        db.execSQL(reg_macid);

        // Single-column table in which the mPin itself is the key, so inserting the same mPin
        // twice is rejected.
        String mpin = "create table tblmpin" + "(" +
                "mPin" + " TEXT PRIMARY KEY" + ");";

        db.execSQL(mpin);

        // column order matters: getPushCount reads index 2, flagFireIdInServer index 3
        String tbl_fire = "create table firebase_details (" +
                colIdFire + " TEXT PRIMARY KEY, " +
                colFireId + " TEXT, " +
                colNotiCount + " TEXT, " +
                colSendToServer + " TEXT);";
        db.execSQL(tbl_fire);

        // A fresh random key is generated whenever the tables are created, including after
        // onUpgrade, and replaces any key already stored.
        setsksKey();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No foreign keys link these tables, so drop order does not matter. onCreate then rebuilds
        // them with no rows.
        db.execSQL("DROP TABLE IF EXISTS " + tblagentdata);
        db.execSQL("DROP TABLE IF EXISTS registration");
        db.execSQL("DROP TABLE IF EXISTS tbl_Details");
        db.execSQL("DROP TABLE IF EXISTS tblmpin");
        db.execSQL("DROP TABLE IF EXISTS firebase_details");
        onCreate(db);

    }


    public void deletealldetails() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all agent data rows are deleted. Other
        // tables are left unchanged.
        db.delete(tblagentdata, "1", null);
    }

    public void insertBankName(String bankname) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("value",""+bankname);
        if (db != null) {
            ContentValues cv = new ContentValues();

            // Inserts a new row holding only BankName. macId is left null, which SQLite accepts
            // for a non-integer primary key, so repeated calls add more rows.
            cv.put("BankName", bankname);
            db.insert("tbl_Details", null, cv);
        }

    }

    public String getBankName() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            // Returns index 3 (BankName) from whichever row the query yields first. Returns null
            // when the table is empty.
            Cursor cursor = db.rawQuery("select * from tbl_Details", null);
            Log.e("in get name", "1");
            Log.e("in get cursorBankName",""+cursor);

            if (cursor.moveToFirst()) {
                return cursor.getString(3);
            }
        }
        return null;

    }

    public HashMap<String, String> getmacID() {
        HashMap<String, String> macIDMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            // Returns null, not an empty map, when tbl_Details has no rows. Otherwise the map
            // holds keys MacId and MPin filled from columns 0 and 1.
            Cursor cursor = db.rawQuery("select * from tbl_Details", null);
            if (cursor.moveToFirst()) {
                macIDMap.put(colmacId, cursor.getString(0));
                macIDMap.put(colmPin, cursor.getString(1));
                return macIDMap;
            }
        }
        return null;

    }

    public void emptyFirebaseID(String firebaseID) {

        SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {
            Log.e("in empty id", "1");
            ContentValues cv = new ContentValues();

            // id_fire is the primary key, so this insert succeeds only once. A later call
            // conflicts, SQLiteDatabase.insert returns -1, and the stored ID stays as it was;
            // updateFirebaseID changes it instead.
            cv.put("id_fire", "1");
            cv.put(colFireId, firebaseID);
            Log.e("in empty id", "2");
            Log.e("in empty id values", "" + cv);
            db.insert("firebase_details", null, cv);
            Log.e("in empty id", "3");

            // Closes the helper's shared database. The next getWritableDatabase or
            // getReadableDatabase call reopens it.
            db.close();

        }
    }

    public void updateFirebaseID(String FireId) {
        Log.e("in updateFirebaseID", "1");
        Log.e("in updateFirebaseID", "" + FireId);
        SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {
            Log.e("in updateFirebaseID", "2");
            ContentValues cv = new ContentValues();
            cv.put(colFireId, FireId);

            Log.e("in updateFirebaseID", "3");
            Log.e("in updateFirebaseID", "" + cv);

            // The TEXT column id_fire holding "1" matches the numeric 1 because SQLite applies the
            // column's TEXT affinity to the literal. If no row exists yet, nothing is updated.
            db.update("firebase_details", cv, "id_fire = 1", null);

        }
    }

    public void updatePushCount(String count) {

        SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {

            ContentValues cv = new ContentValues();
            // The count is stored as text. With no Firebase row yet, the update touches zero rows
            // and the count is not kept.
            cv.put(colNotiCount, count);
            db.update("firebase_details", cv, "id_fire = 1", null);

        }
    }

    public String getFirebaseID() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            // Column 1 is firebase_id. Null is returned when no row with id_fire 1 exists.
            Cursor cursor = db.rawQuery("select * from firebase_details where id_fire = 1", null);
            if (cursor.moveToFirst()) {
                return cursor.getString(1);
            }
        }
        return null;
    }

    public String flagFireIdInServer() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from firebase_details where id_fire = 1", null);
            if (cursor.moveToFirst()) {
                // Index 3 is send_to_server. Null is returned when the row is missing or that
                // column was never written.
                return cursor.getString(3);
            }
        }
        return null;
    }

    public String getPushCount() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from firebase_details where id_fire = 1", null);
            if (cursor.moveToFirst()) {
                return cursor.getString(2);
            }
        }
        return null;
    }

    /**
     * Static, so a single key is shared by all helper instances. Only getsksKey assigns it.
     */
    public static SecretKeySpec sks;

    /**
     * Encrypts SentStr with AES under a key derived from a fixed string and returns the ciphertext
     * as Base64 text.
     */
    public String encodeURL(String SentStr) {

        byte[] raw = null;
        try {

            String key = "ENCRYPTION_KEY_PLACEHOLDER";
            byte[] keyBytes = key.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // SHA-1 yields 20 bytes. The copy below keeps the first 16, the length an AES-128 key
            // needs.
            keyBytes = sha.digest(keyBytes);
            keyBytes = Arrays.copyOf(keyBytes, 16); // use only first 128 bit

            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // The plaintext bytes come from the platform default charset, while the key string was
            // converted explicitly as UTF-8.
            raw = cipher.doFinal(SentStr.getBytes());

        } catch (Exception e) {
        }

        // Base64.DEFAULT inserts line breaks, including one at the end, so the returned text ends
        // with a newline.
        return Base64.encodeToString(raw, Base64.DEFAULT);

    }

    /**
     * Loads the key saved by setsksKey from the sksKey preferences into the static sks. An
     * IllegalArgumentException from decoding or building the key is caught and leaves sks as it
     * was, which may still be null.
     */
    public void getsksKey() {
        try {

            SharedPreferences sharedPreferences = ctxt.getSharedPreferences("sksKey", Context.MODE_PRIVATE);

            byte[] encodedKey = Base64.decode(sharedPreferences.getString("skskey", "default"), Base64.DEFAULT);

            sks = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");

        } catch (IllegalArgumentException ex) {

        }


    }

    public void setsksKey() {
        try {
            // KeyGenerator seeded with a SecureRandom and set to 128 bits yields a 16-byte key. It
            // is Base64-encoded because SharedPreferences stores strings.
            SecureRandom sr = new SecureRandom();
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128, sr);
            SecretKeySpec sks1 = new SecretKeySpec((kgen.generateKey()).getEncoded(), "AES");

            SharedPreferences sharedPreferences = ctxt.getSharedPreferences("sksKey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("skskey", Base64.encodeToString(sks1.getEncoded(), Base64.DEFAULT));
            // commit writes synchronously, so the key is persisted before onCreate returns.
            editor.commit();
        } catch (Exception ex) {

        }

    }
}
