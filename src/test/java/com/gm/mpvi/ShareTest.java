/*
 * Tests e-mailing, printing and viewing as PDFs the inspection, the maintenance menu and the
 * dashboard, and the summary report after a save. They run against the BackendRule backend, whose
 * outbox records every mail it accepts. Most tests save an inspection through InspectionDriver,
 * and hubWithMenuAndInspection adds a saved menu; item then clicks sliding-menu entries, and
 * shownDialogWith, send and positiveButton work the dialogs. print catches the start of
 * PrintDialogActivity, runs it, hands its result back and returns the printed file, which pdfText
 * reads with PDFBox. Assertions combine dialog texts, toast text, stored preferences and the
 * outbox.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import dealerbackend.EmailArea.Mail;
import google.com.android.cloudprint.PrintDialogActivity;

import static com.gm.mpvi.InspectionDriver.click;
import static com.gm.mpvi.InspectionDriver.idle;
import static com.gm.mpvi.InspectionDriver.saveAndWait;
import static com.gm.mpvi.InspectionDriver.spf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E-mailing, printing and viewing the inspection, the menu and the dashboard as PDFs the stand-in
 * backend renders, and the summary report after a save.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	// Spinners report a selection as on a device (after layout): the full inspection's pages
	// colour the selected item's view in their selection listeners.
	@Rule
	public final BackendRule backend = new BackendRule(true);

	@Test
	public void emailOfTheMenuAndTheInspectionSendsBothThenPrintsThemOnRequest() throws Exception {
		CustomerInfo hub = hubWithMenuAndInspection();
		// With both a menu and an inspection saved, the e-mail item first asks which to share, and
		// btnShareBoth picks both.
		item(hub, R.id.menu_email);
		clickInDialog(R.id.btnShareBoth);
		assertTrue(AppDriver.dialogTexts().contains(hub.getString(R.string.lblEmailAllHdr)));
		send("rjohnson@example.com", "Your truck is ready");
		// Printing is offered only after the mails have gone, so the test waits for that offer.
		AppDriver.waitFor("the offer to print", () -> AppDriver.dialogTexts().contains(hub.getString(R.string.printOption)));
		List<Mail> outbox = backend.get().outbox();
		// One mail is sent per document, in no fixed order, so each expected mail is matched by
		// its kind.
		assertEquals(2, outbox.size());
		// A Mail holds the kind, the document id stored after its save, the address, the message,
		// the locale and the user.
		assertEquals(new Mail("mpvi", stored(hub, R.string.spfMPVIId), "rjohnson@example.com", "Your truck is ready", "en_US", "usconsult"),
				outbox.get(outbox.get(0).kind().equals("mpvi") ? 0 : 1));
		assertEquals(new Mail("menu", stored(hub, R.string.spfCustMenuID), "rjohnson@example.com", "Your truck is ready", "en_US", "usconsult"),
				outbox.get(outbox.get(0).kind().equals("menu") ? 0 : 1));

		// Yes prints the menu, then the inspection
		positiveButton();
		// Request code 101 prints the menu and 100 the inspection, in that order.
		assertTrue(pdfText(print(hub, 101)).contains("Maintenance Menu"));
		assertEquals("Print menu PDF file", PrintDialogActivity.getLastPrintedTitle());
		assertTrue(pdfText(print(hub, 100)).contains("Multi-Point Vehicle Inspection"));
		assertEquals("application/pdf", PrintDialogActivity.getLastPrintedType());
		// printSent appears once both prints have been handed back.
		assertTrue(AppDriver.dialogTexts().contains(hub.getString(R.string.printSent)));
	}

	@Test
	public void invalidAddressIsNotSentAndAnUnknownInspectionGetsTheBackendsMessage() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		click(insp, R.id.gvBatCond, R.id.btnR);
		saveAndWait(insp, R.id.btnSave);
		InspectionDriver.waitForRetrieve(insp);
		// With no saved menu, the e-mail item goes straight to the inspection's form, with no
		// choice of document.
		item(insp, R.id.menu_email);
		assertTrue(AppDriver.dialogTexts().contains(insp.getString(R.string.lblEmailHdr)));
		send("rjohnson@example", "");
		// An address without a domain suffix is refused with a toast, and the form stays open with
		// nothing sent.
		assertEquals(insp.getString(R.string.errorInvEmailFormat),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertTrue(emailForm().isShowing());
		assertTrue(backend.get().outbox().isEmpty());

		// An MPVI id unknown to the backend makes it answer with its not-found message, which the
		// app shows as given.
		spf(insp).edit().putString(insp.getString(R.string.spfMPVIId), "123").apply();
		item(insp, R.id.menu_email);
		send("rjohnson@example.com", "");
		AppDriver.waitFor("the error", () -> AppDriver.dialogTexts().contains("MPVI 123 was not found"));
		assertTrue(backend.get().outbox().isEmpty());

		// With the backend stopped, the app falls back to errorInternalUnknown.
		backend.get().stop();
		item(insp, R.id.menu_email);
		send("rjohnson@example.com", "");
		AppDriver.waitFor("the error", () -> AppDriver.dialogTexts().contains(insp.getString(R.string.errorInternalUnknown)));
	}

	@Test
	public void printingFromTheDashboardSendsTheCheckedDocumentToThePrintService() throws Exception {
		CustomerInfo hub = hubWithMenuAndInspection();
		item(hub, R.id.menu_dashboard);
		Dashboard dashboard = (Dashboard) InspectionDriver.nextScreen(hub);
		item(dashboard, R.id.menu_print);
		// The print dialog opens with all three documents checked.
		CheckedTextView dash = printChoice(R.id.checkedDash), menu = printChoice(R.id.checkedMenu),
				inspection = printChoice(R.id.checkedInspection);
		assertTrue(dash.isChecked() && menu.isChecked() && inspection.isChecked());
		// Unchecking the menu and the inspection leaves the dashboard alone, which prints under
		// request code 102.
		menu.performClick();
		inspection.performClick();
		positiveButton();
		String pdf = pdfText(print(dashboard, 102));
		// The dashboard PDF carries the vehicle, the customer and the open recall.
		assertTrue(pdf, pdf.contains("Vehicle Dashboard") && pdf.contains(InspectionDriver.VIN) && pdf.contains("Johnson")
				&& pdf.contains("Open safety recall: front seat belt pretensioner"));
		assertTrue(AppDriver.dialogTexts().contains(dashboard.getString(R.string.printSent)));

		// the menu alone, then the offer to e-mail it
		item(dashboard, R.id.menu_print);
		printChoice(R.id.checkedDash).performClick();
		printChoice(R.id.checkedInspection).performClick();
		positiveButton();
		// The menu printed alone is followed by an offer to e-mail it, and accepting opens the
		// menu's form.
		pdf = pdfText(print(dashboard, 101));
		assertTrue(pdf, pdf.contains("Maintenance Menu") && pdf.contains(stored(hub, R.string.spfCustMenuID)));
		assertTrue(AppDriver.dialogTexts().contains(dashboard.getString(R.string.emailOption)));
		positiveButton();
		assertTrue(emailForm().isShowing());
		assertTrue(AppDriver.dialogTexts().contains(dashboard.getString(R.string.lblEmailMenuHdr)));

		// the menu and the inspection, each printed, with no e-mail after, then an e-mail of the menu alone
		dashboard.dismissDialog(BaseActivity.EMAILFORM);
		item(dashboard, R.id.menu_print);
		printChoice(R.id.checkedDash).performClick();
		// Checking only the dashboard off prints the menu and then the inspection, and no e-mail
		// offer follows, so the negative button closes the last alert.
		positiveButton();
		print(dashboard, 101);
		print(dashboard, 100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		item(dashboard, R.id.menu_email);
		// The e-mail item still offers the choice, and btnShareMenu opens the menu's form.
		clickInDialog(R.id.btnShareMenu);
		assertTrue(AppDriver.dialogTexts().contains(dashboard.getString(R.string.lblEmailMenuHdr)));
	}

	@Test
	public void theLastInspectionOnTheDashboardOpensAsAPdf() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		click(insp, R.id.gvBatCond, R.id.btnR);
		saveAndWait(insp, R.id.btnSave);
		InspectionDriver.waitForRetrieve(insp);
		// The edit item goes back to CustomerInfo, from which the dashboard opens.
		item(insp, R.id.menu_edit);
		CustomerInfo hub = (CustomerInfo) InspectionDriver.next(insp);
		item(hub, R.id.menu_dashboard);
		Dashboard dashboard = (Dashboard) InspectionDriver.nextScreen(hub);
		dashboard.findViewById(R.id.btnLastMPVI).performClick();
		// btnLastMPVI starts a view intent for a PDF whose Uri path is a local file.
		Intent view = nextScreenIntent(dashboard);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		String pdf = pdfText(view.getData());
		// The PDF names the MPVI and shows the battery's red rating.
		assertTrue(pdf, pdf.contains("MPVI " + stored(insp, R.string.spfMPVIId)) && pdf.contains("Red"));

		item(dashboard, R.id.menu_fullInspection); // the dashboard handed the vehicle's current MPVI on
		FullInspection full = (FullInspection) InspectionDriver.nextScreen(dashboard);
		full.findViewById(R.id.btnLastMPVI).performClick();
		// The full inspection's last-MPVI button opens the same PDF.
		assertTrue(pdfText(nextScreenIntent(full).getData()).contains("MPVI " + stored(insp, R.string.spfMPVIId)));
	}

	@Test
	public void summaryAfterASaveListsTheAsrsAndDamageAndEmailsTheInspection() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		click(insp, R.id.gvBatCond, R.id.btnR);
		// the damage as ButterFlyCar leaves it
		spf(insp).edit().putString(insp.getString(R.string.spfMpviDamageSelectionList),
				"[{\"damageSecCode\":\"HOOD\",\"damageTypes\":\"Dent\",\"damageSecNotes\":\"Hail\",\"damageSecTitle\":\"\"},"
						+ "{\"damageSecCode\":\"OTHER1\",\"damageTypes\":\"Torn\",\"damageSecNotes\":\"\",\"damageSecTitle\":\"Mat\"}]")
				.apply();
		// The save sends the red battery and the two damage entries stored above.
		saveAndWait(insp, R.id.btnSave);
		InspectionDriver.waitForRetrieve(insp);
		// After the save, a dialog offers the summary, which btnShowSummary opens.
		clickInDialog(R.id.btnShowSummary);
		SummaryReport summary = (SummaryReport) InspectionDriver.next(insp);

		ViewGroup asrs = (ViewGroup) summary.findViewById(R.id.llAsrs);
		// The one red item gives one ASR row, with its header shown.
		assertEquals(1, asrs.getChildCount());
		assertTrue(InspectionDriver.shown(summary, R.id.trAsrHeader));
		ViewGroup damage = (ViewGroup) summary.findViewById(R.id.llsdamagePartsSummary);
		assertTrue(InspectionDriver.shown(summary, R.id.llsdamagePartsSummary));
		// Each damage row's texts are joined: HOOD shows as Hood, and OTHER1 shows with its title
		// as Other-Mat; the types and notes follow, and the empty note is dropped.
		assertEquals("Hood|Dent|Hail|Other-Mat|Torn", String.join("|", texts(damage.getChildAt(0)), texts(damage.getChildAt(1))));

		// Share opens the e-mail form for the inspection; the backend's answer is shown as
		// code70304.
		summary.findViewById(R.id.btnShare).performClick();
		idle();
		send("rjohnson@example.com", "Summary");
		AppDriver.waitFor("the answer", () -> AppDriver.dialogTexts().contains(summary.getString(R.string.code70304)));
		assertEquals(stored(insp, R.string.spfMPVIId), backend.get().outbox().get(0).id());
		summary.findViewById(R.id.btnDone).performClick();
		// Done starts the inspection screen again.
		assertEquals(Inspection.class.getName(), AppDriver.nextStarted(summary).getComponent().getClassName());
	}

	/**
	 * Saves an inspection of the seed's Silverado and then its maintenance menu, and returns
	 * CustomerInfo as the sliding menu's edit item opens it.
	 */
	private static CustomerInfo hubWithMenuAndInspection() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		// A red battery gives the inspection something to save; the retrieve then settles the
		// screen before the service menu opens.
		click(insp, R.id.gvBatCond, R.id.btnR);
		saveAndWait(insp, R.id.btnSave);
		InspectionDriver.waitForRetrieve(insp);
		item(insp, R.id.menu_serviceMenu);
		Activity home = InspectionDriver.next(insp);
		AppDriver.waitFor("the options", () -> ((ViewGroup) home.findViewById(R.id.rgLastMaint)).getChildCount() > 0);
		home.findViewById(R.id.btnNext).performClick();
		PresentMenu menu = (PresentMenu) InspectionDriver.nextScreen(home);
		menu.findViewById(R.id.btnSave).performClick();
		// The wait ends when the menu id is stored and the saving message is gone, so both saves
		// have answered.
		AppDriver.waitFor("the menu and the inspection saved", () -> stored(menu, R.string.spfCustMenuID).length() > 0
				&& !AppDriver.dialogTexts().contains(menu.getString(R.string.saving)));
		menu.showNext(R.id.menu_edit);
		return (CustomerInfo) InspectionDriver.next(menu);
	}

	/** Clicks a sliding-menu item as the user does. */
	private static void item(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling lets the screen or dialog that the click opens appear.
		idle();
	}

	private static String stored(Activity activity, int key) {
		return spf(activity).getString(activity.getString(key), "");
	}

	/** The texts of the views under the view, joined with "|". */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		Start.collectTexts(view, out);
		// The texts are trimmed, and their newline separators become "|".
		return out.toString().trim().replace("\n", "|");
	}

	/** The shown dialog that holds the view with this id. */
	private static Dialog shownDialogWith(int id) {
		// The shown dialogs are scanned in order, and dismissed ones are skipped; the first that
		// holds the view wins, and an AssertionError is thrown when none does.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(id) != null)
				return dialog;
		throw new AssertionError("no dialog shows view " + id);
	}

	private static void clickInDialog(int id) {
		shownDialogWith(id).findViewById(id).performClick();
		idle();
	}

	private static Dialog emailForm() {
		// The e-mail form is the shown dialog that holds the address field.
		return shownDialogWith(R.id.etToEmailId);
	}

	/** Types the address and message into the e-mail form and clicks Send. */
	private static void send(String to, String message) {
		Dialog form = emailForm();
		((EditText) form.findViewById(R.id.etToEmailId)).setText(to);
		((EditText) form.findViewById(R.id.etMsg)).setText(message);
		// Idling lets the validation toast or the request's start happen before the caller checks.
		form.findViewById(R.id.btnSend).performClick();
		idle();
	}

	private static CheckedTextView printChoice(int id) {
		// The print choices are checkable rows of the shown print dialog.
		return (CheckedTextView) shownDialogWith(id).findViewById(id);
	}

	/** Clicks the positive button of the alert dialog shown last. */
	private static void positiveButton() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the next print, dialog or offer follow the click.
		idle();
	}

	/**
	 * Waits until the activity starts the print service (skipping the screens started before), checks
	 * the request code, runs the service on the document and hands its result back; returns the
	 * document printed.
	 */
	private static Uri print(Activity from, int requestCode) throws Exception {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		AppDriver.waitFor("the print service", () -> {
			// Each poll drains the activity's started-for-result queue until the print service
			// turns up, discarding the screens started before it; a later poll resumes where the
			// last one stopped.
			while ((next[0] = shadowOf(from).getNextStartedActivityForResult()) != null)
				if (next[0].intent.getComponent() != null
						&& next[0].intent.getComponent().getClassName().equals(PrintDialogActivity.class.getName()))
					return true;
			return false;
		});
		ShadowActivity.IntentForResult started = next[0];
		assertEquals(requestCode, started.requestCode);
		// setup runs the print service on the intent, and it finishes at once with a result code.
		PrintDialogActivity service = Robolectric.buildActivity(PrintDialogActivity.class, started.intent).setup().get();
		assertTrue(service.isFinishing());
		// The result code is handed back as the system would on finish, so the activity goes on to
		// its next print or offer.
		shadowOf(from).receiveResult(started.intent, shadowOf(service).getResultCode(), null);
		idle();
		// The printed Uri must be the intent's data, that is, the document the activity asked for.
		assertEquals(started.intent.getData(), PrintDialogActivity.getLastPrintedUri());
		return PrintDialogActivity.getLastPrintedUri();
	}

	private static Intent nextScreenIntent(Activity from) throws InterruptedException {
		Intent[] next = new Intent[1];
		// A one-element array carries the intent out of the polling lambda.
		AppDriver.waitFor("the next screen", () -> (next[0] = AppDriver.nextStarted(from)) != null);
		return next[0];
	}

	/** The text of the PDF file. */
	private static String pdfText(Uri file) throws Exception {
		// The Uri's path names a local file, and try-with-resources closes the document after its
		// text is extracted.
		try (PDDocument document = Loader.loadPDF(new File(file.getPath()))) {
			return new PDFTextStripper().getText(document);
		}
	}
}
