package com.ralvarix.quiz;

import com.ralvarix.BaseActivity;

/**
 * Filled by its own issue.
 */
public class QuizHomeActivity extends BaseActivity {
}
