/*
 * Hosts the offline group flow. On creation it adds the step-1 fragment to the container, and the
 * later steps are added on top of it. When the user leaves by back or by the toolbar home button,
 * any links stored by step 2 are returned as the "extra.links" result with RESULT_OK.
 */
package com.dradanex.views.offlinegroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dradanex.R;
import com.dradanex.views.ToolbarActivity;

public class OfflineGroupActivity extends ToolbarActivity {
    /**
     * Stays null until OfflineGroupStep2Fragment.onFinishClicked sets it; while null, no result is
     * set.
     */
    String [] links;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OfflineGroupStep1Fragment fragment = new OfflineGroupStep1Fragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed so that the links result is set exactly as for a
            // back press.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (links != null) {
            Intent intent = new Intent();
            intent.putExtra("extra.links", links);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
