/*
 * Shows a store's products either as a featured list in a ListView or as an all-products grid in a
 * GridView, switched by a toggle button, the back key or the "show_all_products" intent extra.
 * onResume loads the country, the currency and the product list on a background thread. It then
 * reports back through messageHandler with an arg1 code: 1 means loaded, 2 means failed and 3
 * means the product list was replaced. The handler picks the adapter for the current mode. The
 * product lists, country, currency and categories are fields inherited from ActivitySideMenu and
 * shared with it. Searching swaps a SearchResultAdapter into the list view, closing the search
 * restores the adapter for the current mode, and a category drop-down narrows either view.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.network.RestClient;

import unnamed.ProductGridAdapter;
import unnamed.ProductListAdapter;
import unnamed.SearchResultAdapter;

public class ActivityFeaturedProducts extends ActivitySideMenu {

	private EditText searchEditText;
	
	/**
	 * True while the list view with featuredAdapter is the main view, false while the grid with
	 * allProductsAdapter is. Every show, filter and close path branches on it.
	 */
	private boolean featuredMode = true;
	private View pleaseTryAgainDialog;
	/**
	 * The category id 9 makes filterByCategory put the unfiltered adapter of the current mode
	 * back. Any other id builds a filtered adapter.
	 */
	private int selectedCategoryId = 9;
	
	private GridView productGridView;
	private ListView productListView;
	
	private ProductGridAdapter allProductsAdapter;
	private ProductListAdapter featuredAdapter;

	private LinearLayout countryDropDownLayout;
	private TextView countryDropDownText;

	private ImageView toggleFeaturedImage;

	/**
	 * Created on the thread that builds the activity. Background work posts here so adapter and
	 * view changes run on that thread and not on the worker's.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message message) {
			// A result that arrives after the activity stopped being active is dropped, and the
			// progress dialog stays as it is.
			if(!isActive){
				return;
			}
			
			hideProgressDialog();
			
			switch (message.arg1) {
			case 1:
				if(featuredMode){
					// The adapter is replaced only if there is none yet or the usual one for this
					// mode is in place. That way a code 1 arriving while a SearchResultAdapter is
					// showing does not wipe the search results.
					if(productListView.getAdapter() == null || (productListView.getAdapter() instanceof ProductListAdapter)){
						showFeaturedAdapter();
					}
				}else{
					if(productGridView.getAdapter() == null || (productGridView.getAdapter() instanceof ProductGridAdapter)){
						showAllProductsAdapter();
					}
				}
				
				// The help video starts after every successful load until onActivityResult clears
				// this preference.
				if(getSharedPrefs().getBoolean(Constants.PREF_PLAY_VIDEO, Constants.PREF_PLAY_VIDEO_DEFAULT_VALUE)){
					startHelpVideo();
				}
				
				break;

			case 2:
				pleaseTryAgainDialog.setVisibility(View.VISIBLE);
				break;
			
			// Code 3 comes from the products-loaded listener and always rebuilds the adapter, with
			// no check on the current one.
			case 3:
				if(featuredMode){
					showFeaturedAdapter();
				}else{
					showAllProductsAdapter();
				}
				
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent is needed so that getIntent below reads the new extras and not the ones that
		// first launched the activity.
		setIntent(intent);
		
		boolean showFeatured = !getIntent().getBooleanExtra("show_all_products", false);
		
		// Toggles only when the requested mode differs from the current one, so a repeated intent
		// leaves the view alone.
		if(featuredMode != showFeatured){
			onClickToggleFeaturedAllProducts(null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A null list means nothing has been fetched yet, or the last fetch failed. The empty list
		// assigned next stops a second fetch from starting while this one runs.
		if(featuredProducts == null){
			showProgressDialog();
			
			featuredProducts = new ArrayList<Product>();
			
			Thread fetchProductsThread = new Thread(){
				
				public void run() {
					
					Message message = new Message();
					// Starts as the failure code. Only a run that reaches the end of the try block
					// changes it to 1, so any caught exception reports failure.
					message.arg1 = 2;
					
					try {
						applyCountryCode(PIO.getCountryCode());
						loadCountry(PIO.getCountryCode());
						loadCurrency(PIO.getCurrencyCode());

						// When allProducts is already loaded, no request is made. featuredProducts
						// becomes every product with the featured ones first, each group keeping
						// its order. For example [A, B*, C] with B featured gives [B, A, C].
						if(allProducts != null){
							featuredProducts = new ArrayList<Product>();
							ArrayList<Product> otherProducts = new ArrayList<Product>();
							
							for(int i=0; i<allProducts.size(); i++){
								Product product = allProducts.get(i);
								
								if(product.isFeatured()){
									featuredProducts.add(product);
								}else{
									otherProducts.add(product);
								}
							}
							
							featuredProducts.addAll(otherProducts);
						}else{
							featuredProducts = RestClient.getFeaturedProducts(country.getCode(), currency.getCode(), getApiParameter(), ActivityFeaturedProducts.this);
						}
						
						message.arg1 = 1;
					} catch (org.apache.http.client.ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A failed fetch drops the empty placeholder list, so the next onResume fetches
					// again.
					if(message.arg1 == 2 && featuredProducts.isEmpty()){
						featuredProducts = null;
					}
					
					messageHandler.sendMessage(message);
				}
			};
			
			fetchProductsThread.start();
		}else{
			// On a later resume nothing is fetched. Code 1 is sent only if the view for the
			// current mode has no adapter.
			boolean adapterIsNull = featuredMode ? productListView.getAdapter() == null : productGridView.getAdapter() == null;
			
			if(adapterIsNull){
				Message message = new Message();
				message.arg1 = 1;
				
				messageHandler.sendMessage(message);
			}
		}
		
		// Runs on every resume, whatever the result of the fetch.
		clearExpiredCart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featured_products);
	
		countryDropDownLayout = (LinearLayout) findViewById(R.id.layout_country_drop_down);
		countryDropDownText = (TextView) findViewById(R.id.textview_country_drop_down);
		toggleFeaturedImage = (ImageView) findViewById(R.id.imageview_toggle_featured_all_products);
		
		// Read before any view is filled, so the first handler message already knows which mode to
		// show.
		featuredMode = !getIntent().getBooleanExtra("show_all_products", false);
		
		if (PIO.isThreeButtonsBarStyle()) {
			View backButton = findViewById(R.id.layout_back_button);
			backButton.setOnClickListener(this);
			backButton.setVisibility(View.VISIBLE);

			// check if we are using the secondary logo
			if (PIO.getApplicationIconId() != 0) {
				ImageView secondaryLogo = (ImageView) findViewById(R.id.imageview_top_left_logo);
				if (secondaryLogo != null) {
					secondaryLogo.setImageResource(PIO.getApplicationIconId()); 
				}
			}
		}
		
		if(PIO.isSideMenuEnabled()){
			if(PIO.isRightSideMenu()){
				View menuRight = findViewById(R.id.imageview_menu_right);
				menuRight.setOnClickListener(this);
				
				menuRight.setVisibility(View.VISIBLE);
			}else{
				View menuLeft = findViewById(R.id.imageview_menu);
				menuLeft.setOnClickListener(this);
				
				menuLeft.setVisibility(View.VISIBLE);
			}
		}
		
		if(PIO.isCountryOnFeaturedProducts()){
			// Country may still be null here. In that case loadCountry sets this text later, once
			// the country list has arrived.
			if(country != null){
				countryDropDownText.setText(getResources().getString(R.string.shipping_to_drop_down) + " " + country.getName().toUpperCase());
				countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_caret_white, 0);
			}
			
			countryDropDownLayout.setVisibility(View.VISIBLE);
		}else{
			countryDropDownLayout.setVisibility(View.GONE);
		}

		pleaseTryAgainDialog = findViewById(R.id.dialog_please_try_again);
		
		searchEditText = (EditText) findViewById(R.id.edittext_search);
		
		if (PIO.isHideCategorySearchBar()) {
			findViewById(R.id.layout_categories).setVisibility(View.GONE);
		}
		
		if(!isInitialized()){
			initialize();
		}
		
		productListView = (ListView) findViewById(R.id.listview_product);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item from whichever adapter is current, so the same listener serves
				// the featured, filtered and search adapters.
				Product product = (Product) productListView.getAdapter().getItem(position);
				
				openProductDetails(product.toString());
				
				// Picking a search result clears the query, which refilters the search adapter to
				// an empty query through the TextWatcher.
				if(productListView.getAdapter() instanceof SearchResultAdapter){
					searchEditText.setText("");
				}
			}
		});
		
		productGridView = (GridView) findViewById(R.id.gridview_product);
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = (Product) productGridView.getAdapter().getItem(position);
				
				openProductDetails(product.toString());
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering only happens while the list shows search results. Typing at other
				// times changes nothing.
				if(productListView != null && productListView.getAdapter() != null){
					if(productListView.getAdapter() instanceof SearchResultAdapter){
						SearchResultAdapter searchResultAdapter = (SearchResultAdapter) productListView.getAdapter();
						searchResultAdapter.getFilter().filter(s);
					}
				}
			}
		});
		
		setOnProductsLoadedListener(new OnProductsLoadedListener() {
			
			@Override
			public void onProductsLoaded(ArrayList<Product> products) {
				// Unlike the fetch in onResume, this fills featuredProducts with featured products
				// only. Non-featured ones are left out.
				allProducts = products;
				featuredProducts = new ArrayList<Product>();
				
				for(int i=0; i<allProducts.size(); i++){
					Product product = allProducts.get(i);
					
					if(product.isFeatured()){
						featuredProducts.add(product);
					}
				}
				
				Message message = new Message();
				message.arg1 = 3;
				
				// Sent through the handler so the adapter rebuild runs on the handler's thread,
				// not the caller's.
				ActivityFeaturedProducts.this.messageHandler.sendMessage(message);
			}
		});
	}
	
	private void filterByCategory(int categoryId){
		// Category 9 restores the adapter saved for the current mode instead of filtering.
		if(categoryId == 9){
			if(featuredMode){
				productListView.setAdapter(featuredAdapter);
			}else{
				productGridView.setAdapter(allProductsAdapter);
			}
			
			return;
		}
		
		ArrayList<Product> products = new ArrayList<Product>();
		
		// Filtering always starts from allProducts, even in featured mode. A category in featured
		// mode therefore lists every product of that category, featured or not.
		for (int i = 0; i < allProducts.size(); i++) {
			Product product = allProducts.get(i);
			
			// Only the first category of a product counts, and products with an empty category
			// array never match.
			if (product.getCategoryArray().length > 0 && product.getCategoryArray()[0].getId() == categoryId) {
				products.add(product);
			}
		}
		
		// When nothing matches, the current adapter stays, so the view keeps showing its previous
		// contents.
		if(products.size() > 0){
			if(featuredMode){
				productListView.setAdapter(new ProductListAdapter(ActivityFeaturedProducts.this, products, currency));
			}else{
				productGridView.setAdapter(new ProductGridAdapter(this, products, currency));
			}
		}
	}
	
	private void toggleViewVisibility(View toToggle) {
		
		Animation anim = AnimationUtils.loadAnimation(ActivityFeaturedProducts.this, R.anim.fade_in_fast);
		
		// Any state other than GONE, INVISIBLE included, counts as shown, gets the fade-out and
		// becomes GONE.
		if(toToggle.getVisibility() != View.GONE){
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
		}
		
		toToggle.setAnimation(anim);
		
		toToggle.setVisibility(toToggle.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	private void clearExpiredCart(){
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// When no change date is stored, the default is the current time, so the cart never
		// expires until a date has been saved.
		long changeDate = getSharedPrefs().getLong(Constants.PREF_SHOPING_CART_CHANGE_DATE, Calendar.getInstance().getTimeInMillis());
		
		// The cart is cleared once more than NUMBER_OF_MILIS_IN_30_DAYS has passed since the
		// stored change date. Clearing it also saves the cart and refreshes the count.
		if(currentTime > (changeDate + Constants.NUMBER_OF_MILIS_IN_30_DAYS)){
			cart.getItems().clear();
			
			saveCart();
			updateCartCount();
		}
	}
	
	private void showFeaturedAdapter() {
		// The adapter field must be rebuilt before filterByCategory, because category 9 installs
		// this field directly.
		featuredAdapter = new ProductListAdapter(this, featuredProducts, currency);
		
		filterByCategory(selectedCategoryId);
		
		productGridView.setVisibility(View.GONE);
		productListView.setVisibility(View.VISIBLE);
		toggleFeaturedImage.setImageResource(R.drawable.icon_show_all_products);
	}

	private void showAllProductsAdapter() {
		allProductsAdapter = new ProductGridAdapter(this, allProducts, currency);
		
		filterByCategory(selectedCategoryId);
		
		productListView.setVisibility(View.GONE);
		productGridView.setVisibility(View.VISIBLE);
		toggleFeaturedImage.setImageResource(R.drawable.icon_show_featured_products);
	}

	private void startHelpVideo() {
		Intent i = new Intent(this, ActivityAnimatedHelp.class);
		// Builds an android.resource URI for the raw help video in this package.
		i.putExtra("video_to_play", "android.resource://" + getPackageName() + "/" + R.raw.help_first);

		startActivityForResult(i, Constants.REQUEST_VIDEO_PLAYBACK);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// Loads the country list and selects the country matching the given code
	protected void loadCountry(String code) {
		try {
			// Called from the fetch thread in onResume. Network, protocol and JSON errors are
			// printed and leave country unchanged.
			countries = RestClient.getAllCountires(this, getApiParameter());
			
			for (Country c : countries) {
				// The code match ignores case. Every match sets country and calls both change
				// hooks.
				if (c.getCode().equalsIgnoreCase(code)) {
					country = c;
					onCountryChanged();
					onShippingSettingsChanged();
				}
			}
			
			if(country != null){
				// The drop-down text is updated on the UI thread because this method runs on the
				// background fetch thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						countryDropDownText.setText(
								getResources().getString(R.string.shipping_to_drop_down) + " " + country.getName().toUpperCase());
						countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_caret_white, 0);
					}
				});
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void loadCurrency(String currencyCode){
		try {
			// Works like loadCountry but for currencies, and makes no UI update. If no code
			// matches, currency stays as it was.
			currencies = RestClient.getAllCurrencies(this, getApiParameter());
			
			for (Currency c : currencies) {
				if (c.getCode().equalsIgnoreCase(currencyCode)) {
					currency = c;
					onCurrencyChanged();
					onShippingSettingsChanged();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isFeaturedMode(){
		return featuredMode;
	}
	
	public void openProductDetails(String JSONProduct){
		Intent detailsIntent = new Intent(ActivityFeaturedProducts.this, ActivityProductDetails.class);
		// The extra carries the string produced by Product.toString, as passed in by both item
		// listeners.
		detailsIntent.putExtra("product", JSONProduct);
		ActivityFeaturedProducts.this.startActivity(detailsIntent);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == Constants.REQUEST_VIDEO_PLAYBACK){
			if(resultCode == RESULT_OK){
				// Only a playback that ends with RESULT_OK stops the video from starting again
				// after loads. Cancelling leaves the preference set.
				getSharedPrefs().edit().putBoolean(Constants.PREF_PLAY_VIDEO, false).commit();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, intent);	
		}
	}
	
	@Override
	public void onBackPressed() {
		// An open search is closed first, all-products mode goes back to featured next, and only
		// then does back leave the activity.
		if(searchEditText.isShown()){
			onClickClose(null);
		}else if(!featuredMode){
			onClickToggleFeaturedAllProducts(null);
		}else{
			super.onBackPressed();
		}
	}
	
	public void onClickClose(View button) {
		searchEditText.setVisibility(View.GONE);
		findViewById(R.id.imageview_close).setVisibility(View.GONE);
		findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.VISIBLE);
		findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.VISIBLE);
		
		// Search shows the list view even in grid mode, so closing it has to bring the grid back.
		if(!featuredMode){
			productListView.setVisibility(View.GONE);
			productGridView.setVisibility(View.VISIBLE);
		}

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		searchEditText.setText("");
		
		if(featuredMode){
			// Restores the mode's saved adapter and the divider height of 5, replacing the search
			// adapter and its divider height of 2.
			productListView.setAdapter(featuredAdapter);
			productListView.setDividerHeight(5);
		}else{
			productGridView.setAdapter(allProductsAdapter);
		}

	}

	public void onClickDropDownMenu(View button) {
		if (categories != null) {
			LinearLayout dropDownMenu = (LinearLayout) findViewById(R.id.drop_down_menu);

			// The menu entries are built once, the first time the menu opens, and reused after
			// that. Categories loaded later do not add entries.
			if (dropDownMenu.getChildCount() == 0) {
				for (int i = 0; i < categories.size(); i++) {
					TextView menuButton = new TextView(this);
					menuButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					menuButton.setClickable(true);
					if (i == 0) {
						// The first entry has no top padding, and every other entry has 10 on all
						// sides.
						menuButton.setPadding(10, 0, 10, 10);
					} else {
						menuButton.setPadding(10, 10, 10, 10);
					}
					menuButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					menuButton.setTextColor(0xff222222);
					menuButton.setBackgroundResource(R.drawable.bg_selector_white);
					menuButton.setOnClickListener(dropDownItemClickListener);
					// The tag holds the category id, which the click listener reads back as the
					// selected category.
					menuButton.setTag(categories.get(i).getId());
					menuButton.setText(categories.get(i).getName());
					dropDownMenu.addView(menuButton);
				}
			}

			toggleViewVisibility(dropDownMenu);
		}
	}
	
	private View.OnClickListener dropDownItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The selection is stored in selectedCategoryId, so later mode switches and reloads
			// keep this category filter.
			selectedCategoryId = (Integer) view.getTag();
			filterByCategory(selectedCategoryId);
			
			// Calling this with the menu already open toggles it closed.
			onClickDropDownMenu(null);
		}
	};
	
	@Override
	public void onClickHelp(View button) {
		startHelpVideo();
	}
	
	@Override
	public void onClickOk(View button) {
		if(pleaseTryAgainDialog.isShown()){
			pleaseTryAgainDialog.setVisibility(View.GONE);
		}
		
		super.onClickOk(button);
	}
	
	public void onClickSearch(View button) {
		// Does nothing while the search field is already visible.
		if(!searchEditText.isShown()){
			findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.GONE);
			findViewById(R.id.imageview_toggle_featured_all_products).setVisibility(View.GONE);
			
			final int screenLayout = getResources().getConfiguration().screenLayout;
			// The size passed to SearchResultAdapter depends on screen size: 70 by default, 50 on
			// normal screens and 30 on small ones. A normal phone screen, for example, gets 50.
			int px = 70;
			
			if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				px = 50;
			}
			
			if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				px = 30;
			}
			
			productListView.setAdapter(new SearchResultAdapter(this, allProducts, px, 0xff222222));
			productListView.setDividerHeight(2);
			((SearchResultAdapter)productListView.getAdapter()).getFilter().filter("");
			
			if(!featuredMode){
				productGridView.setVisibility(View.GONE);
				productListView.setVisibility(View.VISIBLE);
			}
			
			searchEditText.setVisibility(View.VISIBLE);

			findViewById(R.id.imageview_close).setVisibility(View.VISIBLE);
			
			LinearLayout dropDownMenu = (LinearLayout) findViewById(R.id.drop_down_menu);
			
			// Closes the category menu if it is open, so it does not sit above the search results.
			if(dropDownMenu.isShown()){
				toggleViewVisibility(dropDownMenu);
			}
			
			searchEditText.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(searchEditText, 0);
		}
	}

	@Override
	public void onClickShoppingCart(View button) {
		Intent i = new Intent(ActivityFeaturedProducts.this, ActivityShoppingCart.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void onClickToggleFeaturedAllProducts(View button){
		// The mode flips first, so the show methods below and filterByCategory see the new mode.
		featuredMode = !featuredMode;
		
		if(featuredMode){
			showFeaturedAdapter();
		}else{
			showAllProductsAdapter();
		}
	}
}
