/*
 * Shows throw-pillow variants as a two-column grid split into zipper and sewn sections, and sends
 * the tapped variant to an option chooser screen. onResume shows a loading dialog and starts a
 * thread that calls loadProducts. Its callback posts to messageHandler, which on success runs
 * loadProductData. loadProductData parses the product and variant JSON from the launching intent
 * and sorts the variants into zipperVariants and sewnVariants. It then posts a second message
 * whose arg1 selects between building the grid and showing the try-again view. A RESULT_OK coming
 * back from the chooser is passed on, and this screen finishes.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.view.TextViewFontLight;

import unnamed.ImageLoader;
import unnamed.LoadingDialog;

public class ActivityThrowPillowGrid extends ActivitySideMenu {

	/**
	 * Scrolling container that the handler clears and refills with headings, separators and rows
	 * of pillow cells.
	 */
	private LinearLayout gridLayout;

	/**
	 * Made visible when the variant list is missing from the intent or product loading fails;
	 * onClickOk hides it again.
	 */
	private View tryAgainView;

	/**
	 * Built in the constructor so it exists before onResume starts the loading thread; it receives
	 * both the load-outcome message and the grid-build message.
	 */
	private Handler messageHandler;

	/**
	 * loadProductData replaces this with the matching entry of allProducts when one has the same
	 * id; it stays as it was if the intent JSON cannot be parsed.
	 */
	private Product product = null;
	/**
	 * Set by either click listener just before openOptionChooser reads it.
	 */
	private ProductVariant selectedVariant;
	/**
	 * Filled in loadProductData with variants whose Pillow Type option is Zipper; read when arg1
	 * is 1.
	 */
	private ArrayList<ProductVariant> zipperVariants;
	/**
	 * Filled in loadProductData with variants whose Pillow Type option is Sewn; read when arg1 is
	 * 1.
	 */
	private ArrayList<ProductVariant> sewnVariants;

	/**
	 * Shown on every onResume and dismissed when the handler processes a message while isActive is
	 * true.
	 */
	private LoadingDialog progressDialog;

	/**
	 * Loads each cell's image; released in onDestroy.
	 */
	private ImageLoader imageLoader;
	
 	public ActivityThrowPillowGrid()
 	{ // Handles results posted by the background loading
 		messageHandler = new Handler() {
 		
 			public void handleMessage(Message message) {
 				// Messages that arrive while isActive is false are ignored entirely, so even the
 				// loading dialog is left showing.
 				if(isActive) {
 					progressDialog.dismiss();
 					// what == 5: products loaded; otherwise arg1 tells whether the variants could be read
 					if(message.what==5)
 						loadProductData();
 					else
 					{
 						// loadProductData sends 1 when the variant list was present and 2 when it
 						// was absent; the failed-load callback in onResume also sends 2. Any other
 						// value only dismisses the dialog.
 						switch(message.arg1)
 						{
 							case 1:
 							{
 								// Clearing first keeps a repeated onResume pass from stacking a
 								// second copy of the grid below the first.
 								gridLayout.removeAllViews();
 								
 								LayoutInflater inflater = getLayoutInflater();
 								
 								TextViewFontLight step1TextView = new TextViewFontLight(ActivityThrowPillowGrid.this);
 								step1TextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
 								step1TextView.setGravity(Gravity.CENTER);
 								step1TextView.setPadding(0, dpToPx(10), 0, dpToPx(10));
 								
 								// The step heading string is parsed as HTML, so its markup renders
 								// as styled text.
 								Spanned step1TextSpan = Html.fromHtml(getResources().getString(R.string.step_1_throw_pillow));
 								step1TextView.setTextColor(Color.parseColor("#333333"));
 								step1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
 								step1TextView.setText(step1TextSpan);
 								gridLayout.addView(step1TextView);
 								
 								View separator = new View(ActivityThrowPillowGrid.this);
 								// A full-width view 1 pixel high acts as the horizontal divider.
 								separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
 								separator.setBackgroundColor(getResources().getColor(R.color.step_separator));
 								gridLayout.addView(separator);
 								
 								TextViewFontLight pillowTypeTextView = new TextViewFontLight(ActivityThrowPillowGrid.this);
 		 						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		 						layoutParams.bottomMargin = dpToPx(6);
 								pillowTypeTextView.setLayoutParams(layoutParams);
 								pillowTypeTextView.setBackgroundColor(getResources().getColor(R.color.green));
 								pillowTypeTextView.setGravity(Gravity.CENTER);
 								// Sizes go through dpToPx, so 160 dp becomes 320 px on a screen
 								// with density 2.
 								pillowTypeTextView.setMinWidth(dpToPx(160));
 								pillowTypeTextView.setPadding(dpToPx(20), dpToPx(4), dpToPx(20), dpToPx(4));
 								pillowTypeTextView.setTextColor(Color.WHITE);
 								pillowTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
 								
 								pillowTypeTextView.setText(R.string.with_zipper);
 								gridLayout.addView(pillowTypeTextView);
 								
 								// two items per row
 								LinearLayout row = null;
 								// Cells are paired into rows: an even index starts a new row and
 								// the following odd index completes it. For 3 variants, indices 0
 								// and 1 fill the first row and index 2 opens a second row holding
 								// one cell.
 								for (int i=0; i<zipperVariants.size(); i++) {
	 								if (i%2 == 0) {
	 									row = createRowLayout();
	 								}
	 								
	 								View pillowItem = inflater.inflate(R.layout.grid_item_throw_pillow, row, false);
	 								
	 								ImageView pillowImageView = (ImageView)pillowItem.findViewById(R.id.imageview_pillow);
	 								TextView pillowSizeTextView = (TextView)pillowItem.findViewById(R.id.textview_pillow_size);
	 								TextView pillowPriceTextView = (TextView)pillowItem.findViewById(R.id.textview_pillow_price);
	 								
	 								pillowImageView.setTag(pillowItem.findViewById(R.id.progress));
	 								
	 								// A variant without a Pillow Size option keeps the layout's
	 								// default image and size text but still shows its price.
	 								Option pillowSizeOption = findPillowSizeOption(zipperVariants.get(i));
	 								if (pillowSizeOption != null) {
	 									imageLoader.loadImage(pillowSizeOption.getImageUrl(), pillowImageView, R.drawable.icon_iphone, 400);
	 									// US users, and options whose getCmValue is empty, see
	 									// getValue; every other country sees the getCmValue text.
	 									if( (country.getCode()).equalsIgnoreCase("us") || ((pillowSizeOption.getCmValue()).equals("")))
	 					 				{
	 										pillowSizeTextView.setText(pillowSizeOption.getValue());
	 					 				}
	 					 				else
	 					 				{
	 					 					pillowSizeTextView.setText(pillowSizeOption.getCmValue());
	 					 				}	
	 								}
	 								
	 								pillowPriceTextView.setText(zipperVariants.get(i).getPriceInfo().getFormattedPrice());
	 								
	 								// Zero width with weight 1, in a row whose weight sum is 2,
	 								// gives each cell half the row, so a lone last cell stays half
	 								// width instead of stretching.
	 								pillowItem.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	 								// The variant rides on the view's tag so the shared click
	 								// listener can tell which cell was tapped.
	 								pillowItem.setTag(zipperVariants.get(i));
	 								pillowItem.setOnClickListener(zipperClickListener);
	 								row.addView(pillowItem);
	 								
	 								// A row is attached when its second cell is added, or when an
	 								// even index is the last one and the row will get no partner.
	 								if ((i%2 == 1) || (i%2 == 0 && i == zipperVariants.size()-1)) {
	 									gridLayout.addView(row);
	 								}
 								}
 								
 								View separator2 = new View(ActivityThrowPillowGrid.this);
 		 						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
 		 						// The top margin separates the sewn section from the last zipper
 		 						// row.
 		 						layoutParams2.topMargin = dpToPx(30);
 		 						separator2.setLayoutParams(layoutParams2);
 		 						separator2.setBackgroundColor(getResources().getColor(R.color.step_separator));
 								gridLayout.addView(separator2);
 		 						
 								pillowTypeTextView = new TextViewFontLight(ActivityThrowPillowGrid.this);
 		 						layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		 						layoutParams.bottomMargin = dpToPx(6);
 		 						pillowTypeTextView.setLayoutParams(layoutParams);
 		 						pillowTypeTextView.setBackgroundColor(getResources().getColor(R.color.green));
 		 						pillowTypeTextView.setGravity(Gravity.CENTER);
 		 						// Same 160 dp minimum width as the zipper heading, computed inline
 		 						// instead of through dpToPx.
 		 						pillowTypeTextView.setMinWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics() ));
 		 						pillowTypeTextView.setPadding(dpToPx(20), dpToPx(4), dpToPx(20), dpToPx(4));
 		 						pillowTypeTextView.setTextColor(Color.WHITE);
 		 						pillowTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
 		 						
 		 						pillowTypeTextView.setText(R.string.without_zipper);
 		 						gridLayout.addView(pillowTypeTextView);
 								
 		 						row = null;
 		 						// Same two-per-row pairing as the zipper loop, reusing the
 		 						// inflater and the row variable.
 		 						for (int i=0; i<sewnVariants.size(); i++) {
	 		 						if (i%2 == 0) {
	 		 							row = createRowLayout();
	 		 						}
	 		 						
	 		 						View pillowItem = inflater.inflate(R.layout.grid_item_throw_pillow, row, false);
	 		 						
	 		 						ImageView pillowImageView = (ImageView)pillowItem.findViewById(R.id.imageview_pillow);
	 		 						TextView pillowSizeTextView = (TextView)pillowItem.findViewById(R.id.textview_pillow_size);
	 		 						TextView pillowPriceTextView = (TextView)pillowItem.findViewById(R.id.textview_pillow_price);
	 		 						
	 		 						pillowImageView.setTag(pillowItem.findViewById(R.id.progress));
	 		 						
	 		 						Option pillowSizeOption = findPillowSizeOption(sewnVariants.get(i));
	 		 						if (pillowSizeOption != null) {
		 		 						imageLoader.loadImage(pillowSizeOption.getImageUrl(), pillowImageView, R.drawable.icon_iphone, 400);
		 		 						if( (country.getCode()).equalsIgnoreCase("us") || ((pillowSizeOption.getCmValue()).equals("")))
		 						 		{
		 						 			pillowSizeTextView.setText(pillowSizeOption.getValue());
		 						 		}
		 						 		else
		 						 		{
		 						 			pillowSizeTextView.setText(pillowSizeOption.getCmValue());
		 						 		}
	 		 						}
	 		 						
	 		 						pillowPriceTextView.setText(sewnVariants.get(i).getPriceInfo().getFormattedPrice());
	 		 						
	 		 						pillowItem.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	 		 						pillowItem.setTag(sewnVariants.get(i));
	 		 						// Behaves like the zipper cells; in both cases the tapped
	 		 						// variant is read back from the tag.
	 		 						pillowItem.setOnClickListener(sewnClickListener);
	 		 						row.addView(pillowItem);
	 		 						
	 		 						if ((i%2 == 1) || (i%2 == 0 && i == sewnVariants.size()-1)) {
	 		 							gridLayout.addView(row);
	 		 						}
 		 						}
 		 						
 								break;
 							}
 							case 2:
 							{
 								// The grid is left as it was; onClickOk hides this view again.
 								tryAgainView.setVisibility(View.VISIBLE);
 								break;
 							}
 						}
 					}
 				}
 			}
 		};
 		
 	}
 	
 	/**
 	 * Runs on the handler's thread after loadProducts succeeds. It posts its own message back to
 	 * the handler instead of building views here.
 	 */
 	protected void loadProductData(){
 		
 		findViewById(R.id.textview_price).setVisibility(View.INVISIBLE);
 		findViewById(R.id.imageview_info).setVisibility(View.VISIBLE);
		// currency and country are read fresh from shared preferences on each load; each grid cell
		// reads country and openOptionChooser reads currency.
		currency = Currency.fromJsonString(getSharedPrefs().getString(Constants.PREF_CURRENCY, ""));
		country = Country.fromJsonString(getSharedPrefs().getString(Constants.PREF_COUNTRY, ""));
 		String productString = getIntent().getStringExtra("product");
        
        try {
			// A malformed product extra is only logged through its stack trace, leaving product as
			// it was before this call.
			product=new Product(new JSONObject(productString));
			// prefer the already loaded instance of the same product
			if(allProducts!=null)
			{
				// The first entry in allProducts with an equal id replaces the freshly parsed
				// copy.
				for(int j=0; j<allProducts.size(); j++)
				{
					if(allProducts.get(j).getId()==product.getId())
					{
						product=allProducts.get(j);
						break;
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        
        // what stays 0 on this message, so the handler goes into its arg1 switch.
        Message message = new Message();
 	    ArrayList<String> variantInfoStringArray = getIntent().getStringArrayListExtra("product_variants_string_array");
 			
 		// A missing extra sends arg1 2 and the try-again view; an empty list still sends 1 and
 		// builds a grid with only headings and separators.
 		if(variantInfoStringArray!=null){	
 				// New lists on each call, so a second load does not append to the previous
 				// variants.
 				sewnVariants = new ArrayList<ProductVariant>();
 				zipperVariants = new ArrayList<ProductVariant>();
 	 			for (String productVariantString: variantInfoStringArray) {
 	 				try {
 						ProductVariant productVariant = new ProductVariant(new JSONObject(productVariantString));
 						ArrayList<Option> optionsArrayList = productVariant.getOptions();
 						for (Option option: optionsArrayList) {
 							// Only the first option named Pillow Type is checked, ignoring case. A
 							// value other than Zipper or Sewn puts the variant in neither list,
 							// and so does having no such option at all.
 							if (option.getName().equalsIgnoreCase("Pillow Type")) {
 								if (option.getValue().equalsIgnoreCase("Zipper")) {
 									zipperVariants.add(productVariant);
 								} else if(option.getValue().equalsIgnoreCase("Sewn")) {
 			 						sewnVariants.add(productVariant);
 			 					}
 								break;
 							}
 						}
 					} catch (JSONException e) {
 						// A variant whose JSON fails to parse is skipped and the loop continues
 						// with the rest.
 						e.printStackTrace();
 					}
 	 			}
 	 			
 	 			message.arg1 =1;
        }
 		else
 		{
 			message.arg1 = 2;
 		}
	    messageHandler.sendMessage(message);
 	}
 	
 	/**
 	 * Weight sum 2 gives each row two half-width slots whether it holds one cell or two.
 	 */
 	private LinearLayout createRowLayout() {
 		LinearLayout row = new LinearLayout(ActivityThrowPillowGrid.this);
 		row.setOrientation(LinearLayout.HORIZONTAL);
 		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
 		row.setWeightSum(2f);
 		return row;
 	}
	
	/**
	 * Returns the first option named Pillow Size, ignoring case, or null if the variant has none.
	 */
	public Option findPillowSizeOption(ProductVariant productVariant) {
		for (Option option: productVariant.getOptions()) {
			if (option.getName().equalsIgnoreCase("Pillow Size")) {
				return option;
			}
		}
		return null;
	}

	private OnClickListener zipperClickListener =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectedVariant = (ProductVariant)v.getTag();
			// Cells tapped earlier keep their highlight background; nothing resets it.
			v.setBackgroundResource(R.drawable.bg_blue_phone_type);
			Log.i("ActivityThrowPillowGrid","selectedProductVariant:"+selectedVariant.toString());
			openOptionChooser();
		}
	};
	private OnClickListener sewnClickListener =  new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedVariant = (ProductVariant)v.getTag();
			v.setBackgroundResource(R.drawable.bg_blue_phone_type);
			Log.i("ActivityThrowPillowGrid","selectedProductVariant:"+selectedVariant.toString());
			openOptionChooser();
		}
	};
	
	
	/**
	 * Passes product and variant as their toString JSON text, plus the variant's price and the
	 * currency code; needs product, selectedVariant and currency to be set.
	 */
	public void openOptionChooser () {
		Intent intent = new Intent(this, ActivityChooseGridLayoutTwoScollViews.class); 
		intent.putExtra("product", product.toString());
		intent.putExtra("product_variant", selectedVariant.toString());
		intent.putExtra("selected_canvas_price", selectedVariant.getPriceInfo().getPrice());
		intent.putExtra("selected_canvas_price_currency_code", currency.getCode());
		
		// REQUEST_CODE_ORDER lets onActivityResult recognise the chooser's reply.
		startActivityForResult(intent, Constants.REQUEST_CODE_ORDER);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
 	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only RESULT_OK for an order request closes this screen; other result codes for that
		// request do nothing, and other requests go to the superclass.
		if( requestCode==Constants.REQUEST_CODE_ORDER )
		{
			if( resultCode==RESULT_OK ){
				setResult( RESULT_OK); // forward same result
				finish();
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back first closes the coming-soon overlay if it is visible; only otherwise does it leave
		// the screen with the reverse slide animation.
		if( findViewById(R.id.item_coming_soon).getVisibility()==View.VISIBLE )
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
		else
		{
			super.onBackPressed();
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
	
	public void onClickBack(View view){
		onBackPressed();
	}
	
	@Override
	public void onClickHelp(View view){
		TextView helpTextView = (TextView)findViewById(R.id.item_help).findViewById(R.id.textview_help);
		TextView helpTitle = (TextView)findViewById(R.id.item_help).findViewById(R.id.textview_help_bold);
		// The canvas help texts are set first and then replaced by the throw-pillow texts when the
		// product id is THROW_PILLOWS; item_help is made visible even if the text view is missing.
		if(helpTextView!=null){
			helpTextView.setText(getString(R.string.help_text_canvas_choose_options_2));
			helpTitle.setText(getString(R.string.canvas_title));
				if(product.getId()==PublicConstants.ProductIds.THROW_PILLOWS)	
				{
					helpTextView.setText(getString(R.string.help_product_throw_pillow_1_2));
					helpTitle.setText(getString(R.string.throw_pillow_title));
				}
		}
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClickOk(View view) {
		// The try-again view is hidden before the superclass handling runs.
		if(tryAgainView.isShown())
			tryAgainView.setVisibility(View.GONE);
		super.onClickOk(view);
	}
	
	@Override
	public void onClickShoppingCart(View view){
		startActivity(new Intent(this, ActivityShoppingCart.class));
	}
	
	private int dpToPx(int dp)
    {
		// The cast truncates, so 10 dp at density 1.5 gives 15 px, and 7 dp gives 10 px from 10.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics() );
    }
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_throw_pillow_grid);
		
		// These views and helpers are looked up here, before onResume shows the dialog or the
		// handler touches them.
		tryAgainView = findViewById(R.id.dialog_please_try_again);
		progressDialog = new LoadingDialog(this);
		
		gridLayout = (LinearLayout)findViewById(R.id.linearLayoutMainScroll);
		imageLoader = new ImageLoader(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so returning from the chooser without an order triggers
		// another full load and grid rebuild.
		progressDialog.show();
		
		new Thread( new Runnable(){
			@Override
			public void run() {
				// Products load off the main thread; success posts what 5, a failure arg1 2, which
				// shows the try-again view.
				loadProducts(getIntent(), new LoadCallback() {
					public void onLoaded(boolean success) {
						if( success ) {
							// what 5 makes the handler call loadProductData, which then posts a
							// second message to build the grid.
							messageHandler.sendEmptyMessage(5);
						} else {
							// what 0 with arg1 2 reaches the try-again branch of the handler.
							messageHandler.obtainMessage(0, 2, 0).sendToTarget();
						}
					}
				});
			}			
		}).start();
	}
}
