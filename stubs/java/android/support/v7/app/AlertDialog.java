// Stand-in for the Android support library's AlertDialog: only its Builder with the members this
// app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class AlertDialog {

	private AlertDialog() {
	}

	/**
	 * Builds an alert dialog on the framework AlertDialog.Builder.
	 */
	public static class Builder {

		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setView(View view) {
			builder.setView(view);
			return this;
		}

		/** The listener gets DialogInterface.BUTTON_POSITIVE. */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		/** The listener gets DialogInterface.BUTTON_NEGATIVE. */
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		/** Called when the dialog is cancelled (back key or a touch outside). */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			builder.setOnCancelListener(listener);
			return this;
		}

		/** Creates the dialog (a framework one); the caller shows it. */
		public android.app.AlertDialog create() {
			// Gives a framework dialog; the library's create returns its own AlertDialog class.
			return builder.create();
		}
	}
}
