package com.braletix.coinsapp.views;

import app.ui.BaseActivity;

/**
 * Declares no members of its own; behaves exactly as BaseActivity.
 */
public class AbstractMapActivity extends BaseActivity {
}
