package com.pelberen;

/**
 * The login screen as ChangePasswordFragment opens it after a password change ("Login with new
 * password"). The saved login is not used here: it only runs on the app's start.
 */
public class AdsActivity extends LoginActivity {
}
