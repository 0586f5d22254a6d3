package com.ralvarix.tombola;

import com.ralvarix.BaseActivity;

/**
 * Filled by its own issue.
 */
public class TambolaClosedGameResultsTabActivity extends BaseActivity {

    /**
     * The game whose results the three tab fragments load.
     */
    public static String tambolaId;
}
