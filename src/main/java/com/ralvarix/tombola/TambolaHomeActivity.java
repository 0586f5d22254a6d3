package com.ralvarix.tombola;

import com.ralvarix.BaseActivity;

/**
 * Filled by its own issue.
 */
public class TambolaHomeActivity extends BaseActivity {
}
