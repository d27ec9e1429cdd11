package print.io.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A TextView in the system's light sans-serif.
 */
public class TextViewFontLight extends TextView {

	public TextViewFontLight(Context context) {
		super(context);
		// Looked up by family name, so no font file has to be bundled.
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
