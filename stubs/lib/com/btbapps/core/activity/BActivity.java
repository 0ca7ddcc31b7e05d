// Stand-in for the private ad library's base activity (com.btbapps.core.activity.BActivity): an
// AppCompatActivity with nothing added.
package com.btbapps.core.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BActivity extends AppCompatActivity {
}
