/*
 * Gathers app-wide values: shared-preference keys and their defaults, intent extra keys, request
 * codes for startActivityForResult, tag strings and a few numeric settings. All fields are static
 * final and read without an instance. Most are public; NUMBER_OF_DAYS_TILL_ARRIVAL is protected.
 */
package print.io;

import android.os.Environment;

public class Constants {

	/* SharedPreferences keys are prefixed with "PREF_"
	 */
	
	//Shipping 
	public static final String INTENT_SHIPING_PRICES_RESPONSE = "shiping_response" ;
	
	
	/**
	 * Preference file name, separate from the PREF_ key strings that follow.
	 */
	public static final String SHARED_PREFERENCES = "com.picture.app.prefs";
	public static final String PREF_PRODUCTS = "products_all";
	public static final String PREF_CURRENCY = "currency";
	public static final String PREF_COUNTRY = "country";
	public static final String PREF_VIDEO_TO_PLAY = "video_to_play";
	
	public static final String PREF_SHOPING_CART = "shoping_cart";
	public static final String PREF_SHOPING_CART_CHANGE_DATE = "cart_change_date";
	
	public static final String PREF_LANGUAGE = "language";
	
	public static final String PREF_PLAY_VIDEO = "play_video";
	/**
	 * Default paired with the PREF_PLAY_VIDEO key.
	 */
	public static final boolean PREF_PLAY_VIDEO_DEFAULT_VALUE = false;
	
	public static final String PREF_PLAY_HELP_VIDEO = "play__help_video";
	public static final boolean PREF_PLAY_HELP_VIDEO_DEFAULT_VALUE = false;

	public static final String PREF_FIRST_TIME = "first_time";
	public static final String PREF_ORDER_NUMBER = "order_number";
	public static final String PREF_SELECTED_COLOR = "selected_color";
	
	public static final String PREF_SELECTED_COLOR_TYPE = "selected_color_type";

	/**
	 * Built once when the class initialises, from the external storage directory at that moment.
	 */
	public static final String PREF_SAVED_IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleStudio/ProductLayoutImages";
	
	/**
	 * 30 days times 86,400,000 ms per day is 2,592,000,000, above the int maximum of
	 * 2,147,483,647, so the literal needs the L suffix.
	 */
	public static final long NUMBER_OF_MILIS_IN_30_DAYS=2592000000L;
	public static final int REQUEST_VIDEO_PLAYBACK = 56797;
	/**
	 * ActivityThrowPillowGrid uses this both to start the option chooser and to recognise its
	 * result; the request codes in this class all have distinct values.
	 */
	public static final int REQUEST_CODE_ORDER = 48059;
	public static final int REQUEST_CODE_CHANGE_COUNTRY = 65535;
	public static final int REQUEST_CODE_CHANGE_CURRENCY = 61166;
	
	public static final String TAG_DB_INIT = "tag_db_init";
	
	
	public static final int REQUEST_CODE_ADDRESS = 43690;
	public static final String INTENT_EXTRA_ADDRESS_TO_EDIT = "address_to_edit";
	public static final String INTENT_EXTRA_PRODUCT_TEMPLATE = "product_template";
	public static final String INTENT_ONLY_SHIPMENT = "only shipment";
	
	public static final String SHIPPING_ADDRESSES = "shipping_addresses";
	public static final String INTENT_CHOSEN_ADDRESS = "chosen_address";
	
	public static final int REQUEST_CODE_PICK_ADDRESS_FROM_CONTACTS = 43692;
	

	
	public static final int REQUEST_CODE_CHECKOUT = 52428;
	
	public static final String TAG_COUNTRY = "tag_country"; 
	
	public static final String TAG_SIDEBAR_HOR_OFFSET = "tag_sidebar_hor_offset";

	
	/* Case's style constants
	 */
	public static final int CASE_STYLE_MATTE = 0;
	public static final int CASE_STYLE_GLOSSY = 1;


	/*
	 * Activity's request codes in startActivityForResult calls
	 */
	public static final int REQUEST_CHANGE_COLOR_FROM_CUSTOMIZE = 1;
	public static final int ADDRESS_VERIFICATION_SCORE_CONSTANT = 88;
	
	/* Cancelled constant for Activity's result code
	 */
	
	public static final int CANCELLED = 0;
	
	
	/* Delivery Constants
	 */
	protected static final int NUMBER_OF_DAYS_TILL_ARRIVAL = 10;
}
