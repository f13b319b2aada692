/*
 * Walks through cloud registration under Robolectric against CloudServer: opening it from the
 * sign-in screen, choosing an area from the server's list, viewing the terms, the local checks on
 * email and password, the activation mail and the return to sign-in. Register_1.register_area is a
 * static cache of the area list that both the app and chooseArea read, so it is cleared before
 * each test and again wherever a fresh query must happen. Results are read from the screen's views
 * and tips, from CloudServer.outbox for the mails sent, and from preferences and the account table
 * for the zone kept.
 */
package com.zendevo.foscamnvr.view.subview.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.userwidget.EmailInput;
import com.zendevo.foscamnvr.userwidget.LoginPassWordInput;
import com.zendevo.foscamnvr.userwidget.PasswordInputVisible;
import com.zendevo.foscamnvr.userwidget.PasswordStrengthView;
import com.zendevo.foscamnvr.userwidget.RegisterCountryListDialog;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;

/** Registering a cloud account: area list, terms, checks, activation mail, back to login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The application context used to read the preferences and account table that registration
	 * writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public final ExternalResource cloud = TestSupport.signedOutWithCloud();

	@Before
	public void setUp() {
		// The static area list would otherwise carry from one test to the next and skip the server
		// query.
		Register_1.register_area = null;
	}

	@Test
	public void registerMailsTheActivationAndReturnsToLoginFilledIn() throws Exception {
		RegisterFragmentActivity reg = openRegister();
		chooseArea(reg, "Germany");
		reg.findViewById(R.id.btn_protocol).performClick();
		ShadowLooper.idleMainLooper();
		// The terms URL follows the chosen area's zone; Germany leads to the "com" path.
		assertTrue(shadowOf((WebView) reg.findViewById(R.id.wv_protocol)).getLastLoadedUrl().endsWith("/protocol/com/en.html"));
		// Leaving the terms page must keep the chosen area on the button.
		reg.findViewById(R.id.navigate_left).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Germany", ((Button) reg.findViewById(R.id.btn_register_area)).getText().toString());

		fill(reg, "kim@example.com", "Secret12", "Secret12");
		reg.findViewById(R.id.chk_agree).performClick();
		reg.findViewById(R.id.btn_validate).performClick();
		TestSupport.waitFor("the mail-sent page", () -> reg.findViewById(R.id.tv_register_tip) != null);
		assertTrue(((TextView) reg.findViewById(R.id.tv_register_tip)).getText().toString().contains("kim@example.com"));
		// Exactly one mail, the activation, is sent on registering.
		assertEquals(1, CloudServer.outbox().size());

		reg.findViewById(R.id.btn_resend_regitser_activate_email).performClick();
		String sent = reg.getString(R.string.register_register_succ);
		TestSupport.waitFor("resent", () -> sent.equals(TestSupport.lastTip()));
		// The resend adds a second mail of kind "activation".
		assertEquals("activation", CloudServer.outbox().get(1).kind);

		reg.findViewById(R.id.btn_register_return_login).performClick();
		Intent back = shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		LoginActivity filled = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("kim@example.com", ((EmailInput) filled.findViewById(R.id.ei_username)).emailInput.getText().toString());
		// Back at sign-in the email is filled in and the password left empty.
		assertEquals("", ((LoginPassWordInput) filled.findViewById(R.id.pi_pwd)).passwordInput.getText().toString());
	}

	@Test
	public void theTermsOutliveTheScreenBeingRecreated() throws Exception {
		LoginActivity login = TestSupport.logOut(TestSupport.startApp().get());
		login.findViewById(R.id.btn_register).performClick();
		ActivityController<RegisterFragmentActivity> reg = Robolectric.buildActivity(RegisterFragmentActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		reg.get().findViewById(R.id.btn_protocol).performClick();
		ShadowLooper.idleMainLooper();
		// Recreating the activity rebuilds it as after rotation or restore; the check is that the
		// terms link is still shown afterwards.
		reg.recreate(); // the phone turned, or the app restored after the system ended it
		ShadowLooper.idleMainLooper();
		assertTrue(reg.get().findViewById(R.id.btn_protocol).isShown());
	}

	@Test
	public void emailPasswordAndAreaChecks() throws Exception {
		RegisterFragmentActivity reg = openRegister();
		// Agreement is ticked once for all cases, so each case fails only on its fields; no area
		// is chosen, so the last case reaches the area warning.
		reg.findViewById(R.id.chk_agree).performClick();
		// The format tip is the resource followed by a double quote, as the screen shows it.
		String format = reg.getString(R.string.register_cloud_pw_format_error) + "\"";
		String weak = reg.getString(R.string.s_cloud_pw_strength_weak);
		// Each row is email, password, repetition and expected tip; passwords of digits, letters
		// or symbols alone are weak.
		String[][] cases = { { "", "Secret12", "Secret12", reg.getString(R.string.register_email_is_null) },
				{ "kim@", "Secret12", "Secret12", reg.getString(R.string.s_email_format_err) },
				{ "kim@example.com", "", "", reg.getString(R.string.register_pwd_blank) },
				{ "kim@example.com", "Secret12", "Secret13", reg.getString(R.string.register_err_pwd_diffrent) },
				{ "kim@example.com", "Se12", "Se12", format },
				{ "kim@example.com", "12345678", "12345678", weak }, { "kim@example.com", "abcdefgh", "abcdefgh", weak },
				{ "kim@example.com", "!@#%^*()", "!@#%^*()", weak },
				{ "kim@example.com", "Secret12", "Secret12", reg.getString(R.string.register_area_not_selected_warning) } };
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(reg, c[0], c[1], c[2]);
			reg.findViewById(R.id.btn_validate).performClick();
			// Checked right after the click without waiting, because these checks end before any
			// request; the message names the case.
			assertEquals(c[0] + " / " + c[1], c[3], TestSupport.lastTip());
		}
		// No case may have reached the server.
		assertTrue("nothing was sent", CloudServer.outbox().isEmpty());

		// The rating under the field as the password is typed: a character of no class, like &, still gets one,
		// and $ is a symbol, as the register check counts it.
		fill(reg, "kim@example.com", "abc", "");
		// Three characters show the notice rather than a strength rating.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_pwd_notice).getVisibility());
		fill(reg, "kim@example.com", "abcde&", "");
		assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_pwd_strength).getVisibility());
		assertEquals(reg.getString(R.string.register_password_strength_weak),
				((TextView) reg.findViewById(R.id.tv_pwd_strength)).getText().toString());
		// With $ in place of &, the rating rises to fair.
		fill(reg, "kim@example.com", "abcde$", "");
		assertEquals(reg.getString(R.string.register_password_strength_fair),
				((TextView) reg.findViewById(R.id.tv_pwd_strength)).getText().toString());
	}

	@Test
	public void aChineseAreaRegistersInTheCnZone() throws Exception {
		RegisterFragmentActivity reg = openRegister();
		chooseArea(reg, "China");
		reg.findViewById(R.id.btn_protocol).performClick();
		ShadowLooper.idleMainLooper();
		// A Chinese area leads to the "cn" terms path.
		assertTrue(shadowOf((WebView) reg.findViewById(R.id.wv_protocol)).getLastLoadedUrl().endsWith("/protocol/cn/en.html"));
		reg.findViewById(R.id.navigate_left).performClick();
		ShadowLooper.idleMainLooper();

		fill(reg, "wang@example.cn", "Secret12", "Secret12");
		reg.findViewById(R.id.chk_agree).performClick();
		reg.findViewById(R.id.btn_validate).performClick();
		TestSupport.waitFor("the mail-sent page", () -> reg.findViewById(R.id.tv_register_tip) != null);
		// The mail is requested with language CHS for this area.
		assertEquals("CHS", CloudServer.outbox().get(0).lang);
		// The zone is kept under "register_zone" and in the account table, so the first sign-in
		// need not look it up.
		assertEquals("cn", SharedPreferenceUtils.getString(app, "register_zone", null));
		DBHelper.getInstance(app).selectAccountTable("wang@example.cn");
		assertEquals("the first sign-in needs no zone lookup", EFosCloudZone.CN, Account.getInstance().getZone());
	}

	@Test
	public void failuresAndAnAccountThatExistsEndInTheirMessages() throws Exception {
		CloudServer.addAccount("kim@example.com", "Secret12", "com", true);
		RegisterFragmentActivity reg = openRegister();
		chooseArea(reg, "France");
		fill(reg, "kim@example.com", "Other345", "Other345");
		reg.findViewById(R.id.chk_agree).performClick();
		reg.findViewById(R.id.btn_validate).performClick();
		// An account that already exists and is active ends in a dialog rather than a tip.
		TestSupport.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog exists = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(reg.getString(R.string.register_tip_register_account_exist), shadowOf(exists).getMessage().toString());
		assertTrue("no mail for an active account", CloudServer.outbox().isEmpty());

		CloudServer.stop();
		ShadowToast.reset();
		// The form is still filled, so only the stopped server differs from the attempt above.
		reg.findViewById(R.id.btn_validate).performClick();
		String fail = reg.getString(R.string.register_register_fail);
		TestSupport.waitFor(fail, () -> fail.equals(TestSupport.lastTip()));
		// Clearing the cache forces the area button to query the stopped server.
		Register_1.register_area = null;
		ShadowToast.reset();
		reg.findViewById(R.id.btn_register_area).performClick();
		String noList = reg.getString(R.string.register_query_country_fail);
		TestSupport.waitFor(noList, () -> noList.equals(TestSupport.lastTip()));

		// The account-exists dialog is still open underneath; its OK must close registration.
		exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("OK leaves registration", reg.isFinishing());
	}

	/** Registration as a user reaches it: the sign-in screen that Log out opens, then Register. */
	private static RegisterFragmentActivity openRegister() {
		LoginActivity login = TestSupport.logOut(TestSupport.startApp().get());
		login.findViewById(R.id.btn_register).performClick();
		return Robolectric.buildActivity(RegisterFragmentActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Opens the area list from the server and taps the named country. */
	private static void chooseArea(RegisterFragmentActivity reg, String country) throws Exception {
		// The area list comes from the server, so the wait is for the dialog to appear.
		reg.findViewById(R.id.btn_register_area).performClick();
		TestSupport.waitFor("the area list", () -> ShadowDialog.getLatestDialog() instanceof RegisterCountryListDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.drop_down_list);
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by index against Register_1.register_area, the list the dialog
			// shows; if the name is absent, row stays -1.
			if (Register_1.register_area.get(i).getCountryName().equals(country)) {
				row = i;
			}
		}
		shadowOf(list).performItemClick(row);
		ShadowLooper.idleMainLooper();
		// Picking an area closes the list and puts its name on the button.
		assertFalse(dialog.isShowing());
		assertEquals(country, ((Button) reg.findViewById(R.id.btn_register_area)).getText().toString());
	}

	/**
	 * Sets the fields without submitting; setting the first password field also updates the
	 * strength rating that the checks above read.
	 */
	private static void fill(RegisterFragmentActivity reg, String email, String pwd, String again) {
		((TextView) reg.findViewById(R.id.et_email)).setText(email);
		((PasswordStrengthView) reg.findViewById(R.id.et_pwd1)).et_pwd.setText(pwd);
		((PasswordInputVisible) reg.findViewById(R.id.piv_pwd_2)).passwordInput.setText(again);
	}
}
