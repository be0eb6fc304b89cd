/*
 * Hosts a single data-settings screen under a toolbar. onCreate inflates the toolbar layout and
 * makes the toolbar the support action bar with an up arrow and a title. It adds the content
 * fragment only on a fresh start. A back-stack listener then hides or shows that action bar
 * depending on which fragment currently fills the content container.
 */
package com.privolor.keyboard.theme.supercolor.my_data;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

public class MyDataActivity extends AppCompatActivity {

    /**
     * Set by setUpToolbar and stays null if no support action bar could be obtained, which is why
     * the hide and show helpers check for null first.
     */
    private ActionBar actionBar;

    private Fragment createContentFragment() {
        return new MyDataFragment();
    }

    private void hideActionBar() {
        if (actionBar == null) return;
        actionBar.hide();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_simple_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.my_data));
    }

    private void showActionBar() {
        if (actionBar == null) return;
        actionBar.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like Back, and returning true tells the framework the navigation
        // event has been handled.
        super.onBackPressed();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets this activity use code and resources from on-demand split modules, and it must run
        // after the base context has been attached.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_toolbar);
        setUpToolbar();

        // A null bundle means a first launch; after recreation the fragment manager restores the
        // existing fragment, so replacing here again would discard it for a new instance.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.activity_simple_content, createContentFragment(), "my_data_content_fragment");
            ft.commit();
        }

        // The action bar is hidden while a wallpaper preview is on top
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // This check runs after every back-stack change, so popping the preview off the stack
            // makes the bar reappear.
            if (getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof WallpaperPreviewFragment) {
                hideActionBar();
            } else {
                showActionBar();
            }
        });
    }
}
