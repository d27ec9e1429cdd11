/*
 * Keeps the shop's settings in static fields that the host app fills through the setters, and
 * opens the first shop screen from start. Because the fields are static, each setting holds for
 * the whole process and the last value set wins. start stores the callback that the screens use to
 * report cart changes and orders, then launches either the cart or the product screen. The country
 * and currency codes are read at each product load, so a change takes effect on the next load.
 */
package print.io;

import android.content.Context;
import android.content.Intent;

/**
 * Configuration and entry point of the shop: the host app sets what it wants through the
 * setters, then calls start.
 */
public class PIO {

	/**
	 * Off unless the host switches it on.
	 */
	private static boolean liveApplication = false;
	private static boolean splashScreenEnabled = true;
	private static int splashScreenTimeout = 1500;
	private static String googlePlayAppUrl = "market://details?id=print.io";
	/**
	 * Null until the host supplies a key.
	 */
	private static String bugSenseKey = null;
	/**
	 * These defaults go into the product request query as countryCode=US&currencyCode=USD.
	 */
	private static String countryCode = "US";
	private static String currencyCode = "USD";
	private static boolean threeButtonsBarStyle = false;
	private static int applicationIconId = 0;
	private static boolean sideMenuEnabled = true;
	private static boolean rightSideMenu = false;
	private static boolean countryOnFeaturedProducts = true;
	private static boolean hideCategorySearchBar = false;
	private static boolean removePlusFromAddMoreProductsButton = false;
	private static String promoCode = null;
	/**
	 * Screen id is -1 by default; start only compares it with 1.
	 */
	private static int screenIdFromApp = -1;
	/**
	 * Null until start runs; updateCartCount in the screens checks for that.
	 */
	private static PIOCallback callback;

	/**
	 * Opens the shop: the shopping cart when the host asked for screen 1, else the products.
	 */
	public static void start(Context context, PIOCallback callback) throws PIOException {
		// Stored before the screen starts, so the screen can reach the callback as soon as it
		// runs.
		PIO.callback = callback;
		// Only 1 picks the cart; the default -1 or any other value opens the featured products
		// screen.
		Intent intent = new Intent(context, screenIdFromApp == 1 ? ActivityShoppingCart.class : ActivityFeaturedProducts.class);
		context.startActivity(intent);
	}

	public static PIOCallback getCallback() {
		return callback;
	}

	public static boolean isLiveApplication() {
		return liveApplication;
	}

	public static void setLiveApplication(boolean liveApplication) {
		PIO.liveApplication = liveApplication;
	}

	public static boolean isSplashScreenEnabled() {
		return splashScreenEnabled;
	}

	public static void setSplashScreenEnabled(boolean splashScreenEnabled) {
		PIO.splashScreenEnabled = splashScreenEnabled;
	}

	public static int getSplashScreenTimeout() {
		return splashScreenTimeout;
	}

	public static void setSplashScreenTimeout(int splashScreenTimeout) {
		PIO.splashScreenTimeout = splashScreenTimeout;
	}

	public static String getGooglePlayAppUrl() {
		return googlePlayAppUrl;
	}

	public static void setGooglePlayAppUrl(String googlePlayAppUrl) {
		PIO.googlePlayAppUrl = googlePlayAppUrl;
	}

	public static String getBugSenseKey() {
		return bugSenseKey;
	}

	public static void setBugSenseKey(String bugSenseKey) {
		PIO.bugSenseKey = bugSenseKey;
	}

	public static String getCountryCode() {
		return countryCode;
	}

	public static void setCountryCode(String countryCode) {
		// Not checked against the server's country list; the text goes into the query as given.
		PIO.countryCode = countryCode;
	}

	public static String getCurrencyCode() {
		return currencyCode;
	}

	public static void setCurrencyCode(String currencyCode) {
		PIO.currencyCode = currencyCode;
	}

	public static boolean isThreeButtonsBarStyle() {
		return threeButtonsBarStyle;
	}

	public static void setThreeButtonsBarStyle(boolean threeButtonsBarStyle) {
		PIO.threeButtonsBarStyle = threeButtonsBarStyle;
	}

	public static int getApplicationIconId() {
		return applicationIconId;
	}

	public static void setApplicationIconId(int applicationIconId) {
		PIO.applicationIconId = applicationIconId;
	}

	public static boolean isSideMenuEnabled() {
		return sideMenuEnabled;
	}

	public static void setSideMenuEnabled(boolean sideMenuEnabled) {
		PIO.sideMenuEnabled = sideMenuEnabled;
	}

	public static boolean isRightSideMenu() {
		return rightSideMenu;
	}

	public static void setRightSideMenu(boolean rightSideMenu) {
		PIO.rightSideMenu = rightSideMenu;
	}

	public static boolean isCountryOnFeaturedProducts() {
		return countryOnFeaturedProducts;
	}

	public static void setCountryOnFeaturedProducts(boolean countryOnFeaturedProducts) {
		PIO.countryOnFeaturedProducts = countryOnFeaturedProducts;
	}

	public static boolean isHideCategorySearchBar() {
		return hideCategorySearchBar;
	}

	public static void setHideCategorySearchBar(boolean hideCategorySearchBar) {
		PIO.hideCategorySearchBar = hideCategorySearchBar;
	}

	public static boolean isRemovePlusFromAddMoreProductsButton() {
		return removePlusFromAddMoreProductsButton;
	}

	public static void setRemovePlusFromAddMoreProductsButton(boolean removePlusFromAddMoreProductsButton) {
		PIO.removePlusFromAddMoreProductsButton = removePlusFromAddMoreProductsButton;
	}

	public static String getPromoCode() {
		return promoCode;
	}

	public static void setPromoCode(String promoCode) {
		PIO.promoCode = promoCode;
	}

	public static int getScreenIdFromApp() {
		return screenIdFromApp;
	}

	public static void setScreenIdFromApp(int screenIdFromApp) {
		// Read at the moment start runs, so it has to be set before that call to have any effect.
		PIO.screenIdFromApp = screenIdFromApp;
	}
}
