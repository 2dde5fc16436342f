/*
 * Base activity that wires up a toolbar with a custom title TextView and an optional progress bar,
 * both found by id in the subclass's content view. Subclasses call setupToolBar and
 * setupProgressBar after setting their layout. The title and progress methods do nothing when
 * those views were not found. Back presses first dismiss a visible progress bar before leaving the
 * screen.
 */
package Base;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelberen.R;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    public android.support.v7.widget.Toolbar toolbar;
    public ActionBar actionBar;
    public TextView toolBarTitle;
    public ProgressBar progressBar;

    /**
     * Overloads the framework setTitle for String arguments and writes to the custom title view
     * instead. It does nothing before setupToolBar has found that view.
     */
    public void setTitle(String title) {
        if (toolBarTitle != null) {
            toolBarTitle.setText(title);
        }
    }

    protected void setupToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            // The built-in title is cleared, and below it is hidden, so only the custom
            // toolbar_title view shows text.
            toolbar.setTitle(null);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
        }

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Must run after the layout is set, otherwise findViewById returns null and show and hide
     * become no-ops.
     */
    protected void setupProgressBar() {
        Log.e("setupProgressBar","showing1");
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

    }

    public void showProgressBar(){
        if (progressBar != null){
            Log.e("here","showing1");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar(){
        Log.e("ok","1");
        if (progressBar != null){
            Log.e("ok","2");
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Requires setupToolBar to have found a toolbar. The up arrow goes through onBackPressed, so a
     * visible progress bar is dismissed first.
     */
    protected void displayBackNavigation() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // While the progress bar is showing, a back press only hides it. The next press leaves the
        // screen as usual.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            hideProgressBar();
        } else {
            super.onBackPressed();
        }
    }
}
