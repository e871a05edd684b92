/*
 * Stand-in for google.com.android.cloudprint.PrintDialogActivity, the Google Cloud Print sample
 * activity (the Cloud Print service no longer exists and no registry serves the class). It keeps
 * the contract BaseActivity.printPDF relies on: started with the document as the intent's data
 * Uri, its MIME type and a "title" extra, it finishes when done. Instead of sending the document
 * to a printer it records the last document handed to it, which tests can read back.
 */
package google.com.android.cloudprint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Takes a document to print and finishes at once with RESULT_OK (RESULT_CANCELED when the intent
 * carries no document). The last document received is kept in static fields.
 */
public class PrintDialogActivity extends Activity {

	/** Name of the intent extra that holds the print job title. */
	public static final String EXTRA_TITLE = "title";

	private static volatile Uri lastPrintedUri;
	private static volatile String lastPrintedType;
	private static volatile String lastPrintedTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri document = intent != null ? intent.getData() : null;
		if (document == null) {
			setResult(RESULT_CANCELED);
		} else {
			lastPrintedType = intent.getType();
			lastPrintedTitle = intent.getStringExtra(EXTRA_TITLE);
			lastPrintedUri = document;
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * @return the Uri of the last document received, or null when none was
	 */
	public static Uri getLastPrintedUri() {
		return lastPrintedUri;
	}

	/**
	 * @return the MIME type of the last document received, or null
	 */
	public static String getLastPrintedType() {
		return lastPrintedType;
	}

	/**
	 * @return the title of the last document received, or null
	 */
	public static String getLastPrintedTitle() {
		return lastPrintedTitle;
	}
}
