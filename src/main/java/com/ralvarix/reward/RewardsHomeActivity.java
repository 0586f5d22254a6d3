package com.ralvarix.reward;

import com.ralvarix.BaseActivity;

/**
 * Filled by its own issue.
 */
public class RewardsHomeActivity extends BaseActivity {
}
