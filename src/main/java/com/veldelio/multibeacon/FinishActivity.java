package com.veldelio.multibeacon;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the older screens.
 */
public class FinishActivity extends AppCompatActivity {
}
