/*
 * Exercises cloud sign-in and sign-out against CloudServer under Robolectric. Each test reaches
 * the sign-in screen by launching the app and logging out, types through the inner EditTexts of
 * the email and password widgets, and then either waits for the next started activity or polls for
 * a tip that equals a string resource. Sign-in is checked both by what the app keeps afterwards
 * (the shared preferences flag, the Account singleton, Global.cloudPlatformDomainName and the
 * account table) and by which activity opens next. The rule starts each test signed out with an
 * empty CloudServer.
 */
package com.zendevo.foscamnvr.view.subview.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.TestSupport;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Key_Value;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.EFosCloudZone;
import com.zendevo.foscamnvr.userwidget.EmailInput;
import com.zendevo.foscamnvr.userwidget.LoginPassWordInput;
import com.zendevo.foscamnvr.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;

/** Signing in to the cloud account and signing out from the Local tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The application context used to read the shared preferences and DBHelper that the app
	 * writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public final ExternalResource cloud = TestSupport.signedOutWithCloud();

	@Test
	public void signInRemembersThePasswordAndOpensTheMainScreen() throws Exception {
		CloudServer.addAccount("ann@example.com", "Secret12", "com", true);
		LoginActivity login = openLogin();
		type(login, "ann@example.com", "Secret12");
		// Ticking remember makes the app keep the password, which the form filled in after
		// sign-out checks below.
		login.findViewById(R.id.chk_rember).performClick();
		login.findViewById(R.id.btn_login).performClick();
		Intent next = waitForNext(login);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After starting the main screen, the sign-in screen must finish so that Back does not
		// return to it.
		assertTrue(login.isFinishing());
		// Mode 0 opens the private preferences file that the app's login flag is read from.
		SharedPreferences sp = app.getSharedPreferences("zendevo_nvr", 0);
		assertTrue(sp.getBoolean(Key_Value.sp_isLogin, false));
		assertEquals("ann@example.com", Account.getInstance().getUserId());
		// An account in zone "com" must switch the app to CloudURL.HOST_FOREIGN.
		assertEquals(CloudURL.HOST_FOREIGN, Global.cloudPlatformDomainName);

		// the zone found is kept for the next sign-in, and signing out shows the form filled in
		Account.getInstance().setZone(null);
		// With the in-memory zone cleared, reading the account table back must restore COM, which
		// proves that the zone was stored in the database.
		DBHelper.getInstance(app).selectAccountTable("ann@example.com");
		assertEquals(EFosCloudZone.COM, Account.getInstance().getZone());
		LoginActivity again = TestSupport.logOut(Robolectric.buildActivity(MainActivity.class, next).setup().get());
		assertEquals("ann@example.com", email(again).getText().toString());
		assertEquals("Secret12", password(again).getText().toString());
	}

	@Test
	public void wrongInputAndAccountStatesEndInTheirTips() throws Exception {
		CloudServer.addAccount("bob@example.com", "Secret12", "com", true);
		CloudServer.addAccount("new@example.com", "Secret12", "com", false);
		LoginActivity login = openLogin();
		// Each row is email, password and expected tip; a lone space counts as no password, and a
		// wrong password and an unknown account share one tip.
		String[][] cases = { { "", "Secret12", login.getString(R.string.login_email_is_null) },
				{ "bob@example", "Secret12", login.getString(R.string.s_email_format_err) },
				{ "bob@example.com", " ", login.getString(R.string.login_input_pwd) },
				{ "bob@example.com", "Wrong123", login.getString(R.string.foscloud_err_userorpwd) },
				{ "nobody@example.com", "Secret12", login.getString(R.string.foscloud_err_userorpwd) },
				{ "new@example.com", "Secret12", login.getString(R.string.s_account_not_activation) } };
		for (String[] c : cases) {
			ShadowToast.reset();
			type(login, c[0], c[1]);
			login.findViewById(R.id.btn_login).performClick();
			TestSupport.waitFor(c[2], () -> c[2].equals(TestSupport.lastTip()));
			// No failed case may leave the account marked as signed in.
			assertFalse(Account.getInstance().getIsLogin());
		}
		// an account not yet activated whose zone is cached: the sign-in itself is refused
		DBHelper.getInstance(app).insertCloudAccount("new@example.com", "", "com");
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor("not activated", () -> login.getString(R.string.s_account_not_activation)
				.equals(TestSupport.lastTip()));
		// a system upgrade of the server: the tip, and the screen free for the next try
		CloudServer.setUpgrading(true);
		ShadowToast.reset();
		type(login, "nobody@example.com", "Secret12");
		login.findViewById(R.id.btn_login).performClick();
		String upgrade = login.getString(R.string.fs_system_upgrade);
		// The upgrade case must also close the progress dialog, leaving the screen usable for
		// another try.
		TestSupport.waitFor(upgrade, () -> upgrade.equals(TestSupport.lastTip()) && !ShadowDialog.getLatestDialog().isShowing());
		// the server out of reach
		CloudServer.stop();
		ShadowToast.reset();
		type(login, "bob@example.com", "Secret12");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor("login failed", () -> login.getString(R.string.s_login_fail).equals(TestSupport.lastTip()));
		// None of the failures above may have started another screen.
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void theZoneComesFromTheCacheElseFromTheServer() throws Exception {
		CloudServer.addAccount("li@example.cn", "Secret12", "cn", true);
		LoginActivity login = openLogin();
		type(login, "li@example.cn", "Secret12");
		login.findViewById(R.id.btn_login).performClick();
		waitForNext(login);
		// With no zone cached, the zone comes from the server's answer, here "cn", which selects
		// CloudURL.HOST_CN.
		assertEquals("the server's zone", CloudURL.HOST_CN, Global.cloudPlatformDomainName);
		assertEquals("cn", Account.getInstance().getZone().getValue());

		// a zone cached on this phone is used without asking the server
		CloudServer.addAccount("max@example.com", "Secret12", "com", true);
		// The cache says "cn" while the server holds the account under "com", so HOST_CN being
		// chosen shows that the cached zone wins and the server is not asked.
		DBHelper.getInstance(app).insertCloudAccount("max@example.com", "", "cn");
		login = openLogin();
		type(login, "max@example.com", "Secret12");
		login.findViewById(R.id.btn_login).performClick();
		waitForNext(login);
		assertEquals(CloudURL.HOST_CN, Global.cloudPlatformDomainName);
	}

	@Test
	public void signOutFromTheLocalTabOpensTheLoginScreen() throws Exception {
		// Writes a signed-in account to preferences before the app starts, so that startApp opens
		// the main screen already signed in.
		Account account = Account.getInstance();
		account.setUserId("ann@example.com");
		account.setOpenID("0a1b");
		account.setAccessToken("2c3d");
		account.setIsLogin(true);
		account.writeSharePreference(app);
		MainActivity main = TestSupport.startApp().get();
		TestSupport.logOut(main);
		assertTrue("the Local tab shows the button", main.findViewById(R.id.logoutButton).isShown());
		assertTrue(main.isFinishing());
		assertFalse(account.getIsLogin());
		// Signing out must empty the access token and write the flag false; the read defaults to
		// true so that a flag that was never written fails the check.
		assertEquals("", account.getAccessToken());
		assertFalse(app.getSharedPreferences("zendevo_nvr", 0).getBoolean(Key_Value.sp_isLogin, true));
	}

	/** The sign-in screen as a user reaches it: from the launcher, through Log out on the Local tab. */
	private static LoginActivity openLogin() {
		return TestSupport.logOut(TestSupport.startApp().get());
	}

	private static android.widget.EditText email(Activity a) {
		return ((EmailInput) a.findViewById(R.id.ei_username)).emailInput;
	}

	private static android.widget.EditText password(Activity a) {
		return ((LoginPassWordInput) a.findViewById(R.id.pi_pwd)).passwordInput;
	}

	private static void type(Activity a, String user, String pwd) {
		email(a).setText(user);
		password(a).setText(pwd);
	}

	/**
	 * Polls with peek, which leaves the intent queued, then takes it with get so the caller
	 * receives the started intent.
	 */
	private static Intent waitForNext(Activity a) throws Exception {
		TestSupport.waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
