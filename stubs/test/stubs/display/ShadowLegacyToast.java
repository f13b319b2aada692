// Stands in for the phone's toast window as apps that target SDK 22 get it: Toast.makeText gives a
// toast whose view is the platform's LinearLayout holding the message, which common/Tip decorates.
// Robolectric's own toast shadow keeps the text but gives no view.
package stubs.display;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		// The TextView gets no id here, so findViewById(android.R.id.message) finds nothing,
		// unlike the platform's inflated toast layout.
		TextView message = new TextView(context);
		message.setText(text);
		layout.addView(message);
		toast.setView(layout);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
