package co.caldeto.dialer.activity;

/** Named only in BaseActivity's instanceof checks: nothing starts it, so it has no screen. */
abstract class ListEntryActivity extends BaseActivity {}
