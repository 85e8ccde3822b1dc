/*
 * Hosts the search fragment in an activity that has an up button and an options menu. The fragment
 * is added once, on first creation. Menu items open one of two dialog fragments or navigate up to
 * the main screen.
 */
package de.belvitix.ralbus.suche;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.belvitix.ralbus.MainActivity;
import de.belvitix.ralbus.R;
import de.belvitix.ralbus.dialogs.DetailDialog;
import de.belvitix.ralbus.dialogs.SucheDialog;

/**
 * Verwaltet SucheFragment
 *
 */
public class LiveSucheActivity extends AppCompatActivity {
    
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livesucheactivity);

        // Only on a fresh start: after a recreation the FragmentManager restores the earlier
        // fragment, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SucheFragment()).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Stellplatzsuche");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.live_suche, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case R.id.suche_info:

                showSucheDialog();

                break;
            case R.id.action_pictogramme:
                showEditDialog();

                break;
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                NavUtils.navigateUpTo(this, intent);
                break;
        }
        // Each handled case breaks to this call, so the result is whatever the superclass returns
        // rather than a fixed true.
        return super.onOptionsItemSelected(item);
    }
    private void showSucheDialog() {
        FragmentManager fm = getSupportFragmentManager();
        SucheDialog editNameDialog = new SucheDialog();

        // Both dialogs are shown under the same tag "fragment_edit_name".
        editNameDialog.show(fm, "fragment_edit_name");
    }
    private void showEditDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DetailDialog editNameDialog = new DetailDialog();
        editNameDialog.show(fm, "fragment_edit_name");
    }
}
