/*
 * Holds the app-wide constants the screens read: a SharedPreferences file name and key, a message
 * text, endpoint URLs, a fixed product-code list and a JSON text of provider names and codes keyed
 * by two-letter country code. Most members are static final and need no instance. product_image is
 * static but not final, so any class can overwrite it and every reader sees the last value
 * written. iso is an instance field, so reading it needs a new GlobalDeclarations object.
 */
package Global;

/**
 * Settings shared by the screens: the SharedPreferences file and key names, a message text, the
 * backend URLs that have no literal at their call site, the product names and the providers of
 * each international country.
 */
public class GlobalDeclarations {

    /**
     * Name of the SharedPreferences file; code that writes and code that reads API_KEY must open
     * this same name, or they work on separate stores.
     */
    public static final String MY_PREFERENCE = "MyPrefs";
    // Preference key the login screen stores the api key under.
    public static final String API_KEY = "api_key";
    /**
     * As a compile-time String constant it is inlined into each caller, so changing the text needs
     * those callers recompiled too.
     */
    public static final String NO_INTERNET = "No Internet Connection";

    /**
     * A URL handed to JsonParser goes through HTTPUtil.serverURL before the connection opens.
     */
    public static final String SIGNUP_URL = "https://wallet-api.example/Hipay_api/signup";
    public static final String GET_BALANCE = "https://wallet-api.example/Hipay_api/getBalance";
    public static final String VERIFY_MOBILE_NO_URL = "https://recharge.example/api/verifyMobileNumber";
    public static final String TRANSFER_AMOUNT_IN = "https://recharge.example/api/indianRecharge";
    public static final String DTH_RECHARGE = "https://recharge.example/api/dthRecharge";
    public static final String LAND_LINE = "https://recharge.example/api/landlineRecharge";
    public static final String TRANSFER_AMOUNT = "https://recharge.example/api/internationalRecharge";
    public static final String KSEB = "https://recharge.example/api/electricityBillPayment";
    public static final String PIN_TO_PIN = "https://app.example/Hipay_api/pin_to_pin_transfer";
    public static final String RECHARGE_PLAN = "https://recharge.example/api/mobileBrowsePlans";
    public static final String DTH_PLAN_URL = "http://payments.example/api/dthBrowsePlansNew";

    /**
     * The array reference is final but its elements are not, so any class can replace an entry at
     * runtime.
     */
    public static final String[] Products = {"2WAYGOLD", "MINI10", "NEWDX", "riyadhflat1000", "paki700"};
    /**
     * Starts null and has no final modifier; whatever any class stores here last is what every
     * reader gets.
     */
    public static String product_image;

    // Providers of each country InternationalFragment lists, by ISO code.
    public String iso = "{\"providers\":{"
            + "\"AE\":[{\"Name\":\"Etisalat\",\"ProviderCode\":\"AEET\"},{\"Name\":\"du\",\"ProviderCode\":\"AEDU\"}],"
            + "\"IN\":[{\"Name\":\"Airtel\",\"ProviderCode\":\"INAT\"},{\"Name\":\"Jio\",\"ProviderCode\":\"INJO\"}],"
            + "\"PK\":[{\"Name\":\"Jazz\",\"ProviderCode\":\"PKJZ\"},{\"Name\":\"Telenor\",\"ProviderCode\":\"PKTN\"}],"
            + "\"BD\":[{\"Name\":\"Grameenphone\",\"ProviderCode\":\"BDGP\"},{\"Name\":\"Robi\",\"ProviderCode\":\"BDRB\"}],"
            + "\"NP\":[{\"Name\":\"Ncell\",\"ProviderCode\":\"NPNC\"},{\"Name\":\"Nepal Telecom\",\"ProviderCode\":\"NPNT\"}],"
            + "\"LK\":[{\"Name\":\"Dialog\",\"ProviderCode\":\"LKDG\"},{\"Name\":\"Mobitel\",\"ProviderCode\":\"LKMB\"}],"
            + "\"PH\":[{\"Name\":\"Globe\",\"ProviderCode\":\"PHGL\"},{\"Name\":\"Smart\",\"ProviderCode\":\"PHSM\"}],"
            + "\"AF\":[{\"Name\":\"Roshan\",\"ProviderCode\":\"AFRS\"}],"
            + "\"GH\":[{\"Name\":\"MTN\",\"ProviderCode\":\"GHMT\"}],"
            + "\"UG\":[{\"Name\":\"MTN\",\"ProviderCode\":\"UGMT\"}],"
            + "\"NG\":[{\"Name\":\"MTN\",\"ProviderCode\":\"NGMT\"},{\"Name\":\"Glo\",\"ProviderCode\":\"NGGL\"}],"
            + "\"ID\":[{\"Name\":\"Telkomsel\",\"ProviderCode\":\"IDTS\"}],"
            + "\"BH\":[{\"Name\":\"Batelco\",\"ProviderCode\":\"BHBT\"}],"
            + "\"EG\":[{\"Name\":\"Vodafone\",\"ProviderCode\":\"EGVF\"},{\"Name\":\"Orange\",\"ProviderCode\":\"EGOR\"}],"
            + "\"ET\":[{\"Name\":\"Ethio Telecom\",\"ProviderCode\":\"ETET\"}],"
            + "\"KW\":[{\"Name\":\"Zain\",\"ProviderCode\":\"KWZN\"}],"
            + "\"YE\":[{\"Name\":\"Yemen Mobile\",\"ProviderCode\":\"YEYM\"}]"
            + "}}";
}
