/*
 * Drives the forgotten-password flow under Robolectric against CloudServer: each test reaches the
 * flow from the sign-in screen that Log out opens, then fills the email, code and new-password
 * steps through the helpers below. Each step is recognised by its view appearing: et_validcode for
 * the code step, btn_chgpwd for the new-password step, tv_found_succ for the done step. Server
 * replies arrive later, so the tests poll with TestSupport.waitFor for that view or for the last
 * tip to equal a string resource. ShadowToast.reset comes before each expected tip so that a tip
 * left by an earlier case cannot satisfy the wait.
 */
package com.zendevo.foscamnvr.view.subview.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.userwidget.EmailInput;
import com.zendevo.foscamnvr.userwidget.LoginPassWordInput;
import com.zendevo.foscamnvr.userwidget.PasswordInputVisible;
import com.zendevo.foscamnvr.userwidget.PasswordStrengthView;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;

/** Setting a new password with a code mailed to the account. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

	/**
	 * Each test starts signed out with CloudServer running and empty, so every test adds the
	 * accounts it needs.
	 */
	@Rule
	public final ExternalResource cloud = TestSupport.signedOutWithCloud();

	@Test
	public void aMailedCodeSetsANewPasswordThatSignsIn() throws Exception {
		// The last argument true marks an account that passes the activation check; the second
		// test shows that false gives the not-activated tip.
		CloudServer.addAccount("eve@example.com", "Secret12", "com", true);
		ForgetPwdFragmentActivity forget = openForgetPwd();
		requestCode(forget, "eve@example.com");
		// Waits on the code field being inflated rather than on a tip, because reaching the next
		// step is the only sign that the request succeeded.
		TestSupport.waitFor("the code step", () -> forget.findViewById(R.id.et_validcode) != null);
		forget.findViewById(R.id.btn_resend_activate_email).performClick();
		// The reset comes after the click and relies on the resend's reply arriving later; without
		// it, the first request's identical success tip could end the wait at once.
		ShadowToast.reset();
		String sent = forget.getString(R.string.forgetpwd_request_valid_succ);
		TestSupport.waitFor("the resent mail's outcome", () -> sent.equals(TestSupport.lastTip()));

		((TextView) forget.findViewById(R.id.et_validcode)).setText(CloudServer.lastCode("eve@example.com", "reset"));
		// The typed code is the latest one CloudServer recorded for this account under "reset",
		// which after the resend is the resent code.
		forget.findViewById(R.id.btn_verify_auth_code).performClick();
		TestSupport.waitFor("the new password step", () -> forget.findViewById(R.id.btn_chgpwd) != null);
		newPassword(forget, "NewPass34", "NewPass34");
		TestSupport.waitFor("the done step", () -> forget.findViewById(R.id.tv_found_succ) != null);
		// The done step must name the account whose password was changed.
		assertTrue(((TextView) forget.findViewById(R.id.tv_found_succ)).getText().toString().contains("eve@example.com"));

		forget.findViewById(R.id.btn_return_login).performClick();
		// Return to login starts LoginActivity; building it from that intent checks that the
		// intent carries the email into the form.
		Intent back = shadowOf(forget).getNextStartedActivity();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("eve@example.com", ((EmailInput) again.findViewById(R.id.ei_username)).emailInput.getText().toString());
		((LoginPassWordInput) again.findViewById(R.id.pi_pwd)).passwordInput.setText("NewPass34");
		again.findViewById(R.id.btn_login).performClick();
		// peek leaves the intent in place for the get on the next line, which takes it and reads
		// the class it targets.
		TestSupport.waitFor("signed in", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emailAccountCodeAndPasswordChecks() throws Exception {
		CloudServer.addAccount("eve@example.com", "Secret12", "com", true);
		CloudServer.addAccount("new@example.com", "Secret12", "com", false);
		ForgetPwdFragmentActivity forget = openForgetPwd();
		// Each pair is the typed email and the tip it must produce: blank, malformed, unknown
		// account, and an account that fails the activation check.
		String[][] cases = { { "", forget.getString(R.string.forgetpwd_email_is_null) },
				{ "eve.example.com", forget.getString(R.string.s_email_format_err) },
				{ "nobody@example.com", forget.getString(R.string.forgetpwd_account_not_exists) },
				{ "new@example.com", forget.getString(R.string.s_account_not_activation) } };
		for (String[] c : cases) {
			ShadowToast.reset();
			requestCode(forget, c[0]);
			// The expected tip also serves as the wait's label, so a timeout names the case that
			// failed.
			TestSupport.waitFor(c[1], () -> c[1].equals(TestSupport.lastTip()));
		}
		// The refused account must not have been mailed a code.
		assertNull("no code was mailed", CloudServer.lastCode("new@example.com", "reset"));

		requestCode(forget, "eve@example.com");
		TestSupport.waitFor("the code step", () -> forget.findViewById(R.id.et_validcode) != null);
		// Prefixing "x" to the real code makes a code that CloudServer rejects while keeping its
		// shape.
		String[][] codes = { { "", forget.getString(R.string.forgetpwd_err_activate_code_null) },
				{ "x" + CloudServer.lastCode("eve@example.com", "reset"), forget.getString(R.string.forgetpwd_valid_invalid) } };
		for (String[] c : codes) {
			ShadowToast.reset();
			((TextView) forget.findViewById(R.id.et_validcode)).setText(c[0]);
			forget.findViewById(R.id.btn_verify_auth_code).performClick();
			TestSupport.waitFor(c[1], () -> c[1].equals(TestSupport.lastTip()));
		}

		((TextView) forget.findViewById(R.id.et_validcode)).setText(CloudServer.lastCode("eve@example.com", "reset"));
		forget.findViewById(R.id.btn_verify_auth_code).performClick();
		TestSupport.waitFor("the new password step", () -> forget.findViewById(R.id.btn_chgpwd) != null);
		// Each row is the password, its repetition and the expected tip; the format tip is the
		// resource followed by a double quote, as the screen shows it.
		String[][] pwds = { { "", "", forget.getString(R.string.forgetpwd_pwd_blank) },
				{ "NewPass34", "NewPass43", forget.getString(R.string.register_err_pwd_diffrent) },
				{ "New34", "New34", forget.getString(R.string.register_cloud_pw_format_error) + "\"" },
				{ "newpasss", "newpasss", forget.getString(R.string.s_cloud_pw_strength_weak) } };
		for (String[] c : pwds) {
			ShadowToast.reset();
			newPassword(forget, c[0], c[1]);
			// Checked right after the click without waiting, because these checks end on the click
			// itself.
			assertEquals(c[2], TestSupport.lastTip());
		}
		// None of the rejected passwords may advance to the done step.
		assertEquals("the step stays", null, forget.findViewById(R.id.tv_found_succ));
	}

	@Test
	public void aSystemUpgradeEndsEachStepsWaitAndTheStepIsTriedAgain() throws Exception {
		CloudServer.addAccount("eve@example.com", "Secret12", "com", true);
		ForgetPwdFragmentActivity forget = openForgetPwd();
		CloudServer.setUpgrading(true);
		requestCode(forget, "eve@example.com");
		upgradeTip(forget);
		requestCode(forget, "eve@example.com");
		TestSupport.waitFor("the code step", () -> forget.findViewById(R.id.et_validcode) != null);

		((TextView) forget.findViewById(R.id.et_validcode)).setText(CloudServer.lastCode("eve@example.com", "reset"));
		CloudServer.setUpgrading(true);
		forget.findViewById(R.id.btn_verify_auth_code).performClick();
		upgradeTip(forget);
		// The code typed before the refused attempt is still in the field, so the retry sends it
		// again unchanged.
		forget.findViewById(R.id.btn_verify_auth_code).performClick();
		TestSupport.waitFor("the new password step", () -> forget.findViewById(R.id.btn_chgpwd) != null);

		CloudServer.setUpgrading(true);
		newPassword(forget, "NewPass34", "NewPass34");
		upgradeTip(forget);
		newPassword(forget, "NewPass34", "NewPass34");
		TestSupport.waitFor("the done step", () -> forget.findViewById(R.id.tv_found_succ) != null);
	}

	/** The system-upgrade tip with the step's progress gone; then the upgrade ends. */
	private static void upgradeTip(Activity forget) throws Exception {
		// Waits until the tip matches and the latest dialog is no longer showing, then clears the
		// tips and the upgrade flag so that the retry starts fresh.
		String tip = forget.getString(R.string.fs_system_upgrade);
		TestSupport.waitFor(tip, () -> tip.equals(TestSupport.lastTip()) && !ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		CloudServer.setUpgrading(false);
	}

	/** The forgotten-password screens as a user reaches them: the sign-in screen that Log out opens, then its link. */
	private static ForgetPwdFragmentActivity openForgetPwd() {
		// logOut is given the MainActivity that startApp opens and returns the LoginActivity that
		// signing out starts.
		LoginActivity login = TestSupport.logOut(TestSupport.startApp().get());
		login.findViewById(R.id.btn_forget).performClick();
		// Builds the flow from the intent that the forget link started, so any extras it carries
		// reach the screen.
		return Robolectric.buildActivity(ForgetPwdFragmentActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static void requestCode(Activity forget, String email) {
		((TextView) forget.findViewById(R.id.et_email)).setText(email);
		forget.findViewById(R.id.btn_validatecode).performClick();
	}

	/**
	 * Reaches the inner EditTexts of the two password widgets, then submits the step with both
	 * fields set.
	 */
	private static void newPassword(Activity forget, String pwd, String again) {
		((PasswordStrengthView) forget.findViewById(R.id.et_pwd1)).et_pwd.setText(pwd);
		((PasswordInputVisible) forget.findViewById(R.id.et_pwd2)).passwordInput.setText(again);
		forget.findViewById(R.id.btn_chgpwd).performClick();
	}
}
