package com.seldara.android.internal;

import android.app.Activity;

/**
 * Base of the SDK's full-screen screens.
 */
public abstract class AdActivity extends Activity {
}
