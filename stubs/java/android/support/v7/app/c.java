// Stand-in for the Android support library's AlertDialog, which this app names "c": only its
// builder "c.a" with the members this app calls.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class c {

	private c() {
	}

	/**
	 * Builds an alert dialog on the framework AlertDialog.Builder.
	 */
	public static class a {

		private final AlertDialog.Builder builder;

		public a(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** Title from a string resource. */
		public a a(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		/** Message text. */
		public a b(String message) {
			builder.setMessage(message);
			return this;
		}

		/** Custom content view. */
		public a a(View view) {
			builder.setView(view);
			return this;
		}

		/** OK button; the listener gets DialogInterface.BUTTON_POSITIVE. */
		public a a(DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(android.R.string.ok, listener);
			return this;
		}

		/** Cancel button; the listener gets DialogInterface.BUTTON_NEGATIVE. */
		public a b(DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(android.R.string.cancel, listener);
			return this;
		}

		/** Called when the dialog is cancelled (back key or a touch outside). */
		public a a(DialogInterface.OnCancelListener listener) {
			builder.setOnCancelListener(listener);
			return this;
		}

		/** Creates the dialog; the caller shows it. */
		public AlertDialog a() {
			return builder.create();
		}
	}
}
