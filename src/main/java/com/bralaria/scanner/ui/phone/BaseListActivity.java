/*
 * Base for single-pane list screens. It turns on Up navigation and a progress bar. For subclasses
 * that implement SearchListener it also wires an action-bar search box and forwards text changes
 * to them. The menu adds search items only when that box exists, plus a refresh item that calls
 * triggerRefresh on the GenericListFragment in the root container. goSearch swaps the box's
 * visibility with the bottom bar. setCurrentProgress and hideSearch are public hooks for the
 * progress bar and the box.
 */
package com.bralaria.scanner.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralaria.scanner.R;
import com.bralaria.scanner.ui.GenericListFragment;
import com.bralaria.scanner.ui.HomeActivity;
import com.bralaria.scanner.ui.SearchListener;
import com.bralaria.topy.BaseSinglePaneActivity;

public abstract class BaseListActivity extends BaseSinglePaneActivity {
  private EditText mSearchBox;
  private ProgressBar mProgressBar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    // Only SearchListener subclasses get a search box; for the others mSearchBox stays null, which
    // switches off the search menu items and makes hideSearch do nothing.
    if (this instanceof SearchListener) {
      mSearchBox = (EditText) findViewById(R.id.actionbar_search);
      mSearchBox.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable edit) {
          SearchListener me = (SearchListener) BaseListActivity.this;
          // An empty box is reported as null rather than an empty string, so listeners get one
          // value for no query.
          if (edit.toString().length() == 0) {
            me.onQueryChanged(null);
          } else {
            me.onQueryChanged(edit.toString());
          }
        }
      });
      mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // The Go key only dismisses the keyboard, since the text watcher has already sent the
          // query; returning true consumes the action.
          if (actionId == EditorInfo.IME_ACTION_GO) {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
            return true;
          }
          return false;
        }
      });
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Search items are added only when onCreate wired a search box.
    if (mSearchBox != null) {
      getSupportMenuInflater().inflate(R.menu.default_menu_items, menu);
    }
    getSupportMenuInflater().inflate(R.menu.refresh_menu_items, menu);
    return true;
  }

  @Override protected int getRootResource() {
    return R.layout.activity_singlepane_empty;
  }

  @Override protected int getRootResourceId() {
    return R.id.root_container;
  }

  Fragment getRootFragment() {
    // Returns whatever fragment sits in the root container; subclasses cast it to their own
    // fragment type to forward queries.
    return getSupportFragmentManager().findFragmentById(R.id.root_container);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;
    switch (item.getItemId()) {
      default:
        consumed = super.onOptionsItemSelected(item);
        break;
      case R.id.menu_refresh:
        // The root container must hold a GenericListFragment for this cast to succeed.
        GenericListFragment fragment = (GenericListFragment) getSupportFragmentManager().
            findFragmentById(R.id.root_container);
        fragment.triggerRefresh();
        consumed = true;
        break;
      case android.R.id.home:
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings back an existing HomeActivity and finishes the screens above it instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
        consumed = true;
        break;
      case R.id.menu_search:
        goSearch();
        consumed = true;
        break;
    }
    return consumed;
  }

  public void setCurrentProgress(int progress) {
    if (mProgressBar != null) {
      // Progress 0 hides the bar and any other value shows it at that level, so 0 also means done.
      if (progress == 0) {
        mProgressBar.setVisibility(View.GONE);
      } else {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
      }
    }
  }

  public void hideSearch() {
    if (mSearchBox != null) {
      mSearchBox.setVisibility(View.GONE);
      InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
    }
  }

  private void goSearch() {
    // The box is looked up again rather than taken from mSearchBox, and the method does nothing
    // when the layout has none.
    EditText searchBox = (EditText) findViewById(R.id.actionbar_search);
    if (searchBox == null) {
      return;
    }
    View upsell = findViewById(R.id.bottom_bar);
    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    // On opening, the old text is cleared; when the watcher is attached, setText("") reports a
    // null query before focus and the keyboard are given to the box.
    if (searchBox.getVisibility() == View.GONE) {
      searchBox.setVisibility(View.VISIBLE);
      if (upsell != null) {
        upsell.setVisibility(View.GONE);
      }
      searchBox.setText("");
      searchBox.requestFocus();

      imm.showSoftInput(searchBox, 0);
    } else {
      // Closing hides the box and the keyboard and brings back the bottom bar, but keeps the text
      // and the current query.
      searchBox.setVisibility(View.GONE);
      if (upsell != null) {
        upsell.setVisibility(View.VISIBLE);
      }

      imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }
  }
}
