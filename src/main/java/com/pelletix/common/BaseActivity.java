package com.pelletix.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Base screen of the shared modules (the recall screens build on it): an AppCompat activity, so
 * that their layouts may use the support toolbar and widgets.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
