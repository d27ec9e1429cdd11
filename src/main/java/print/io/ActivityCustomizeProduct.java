package print.io;

import android.app.Activity;

/**
 * Next screen of the larger program; here it only opens, under its title.
 */
public class ActivityCustomizeProduct extends Activity {
}
