/*
 * Sets up the process on start: crash reporting first, then the persistence mappings for the SQL
 * database and shared preferences. The mappings are registered once, before any screen can read
 * data.
 */
package com.bralaria.scanner;

import android.app.Application;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.internal.ActionBarSherlockNative;
import com.bralaria.persistence.HasMany;
import com.bralaria.persistence.ManyToMany;
import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PersistenceConfig;
import com.bralaria.persistence.PersistenceLogManager;
import com.bralaria.persistence.PrefsPersistence;
import com.bralaria.persistence.SqlPersistence;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.bean.LatestLocation;
import com.radioreference.model.Country;
import com.radioreference.model.County;
import com.radioreference.model.Feed;
import com.radioreference.model.State;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application class
 */
@ReportsCrashes(formKey = "",
    formUri = "https://crash-reports.example/api/mobile/logAndroidNotice")
public class App extends Application {
  public static final String DB_NAME = "police_radio.db";
  public static final String LIFE360_APP_PACKAGE = "com.life360.android.safetymapd";

  @Override
  public void onCreate() {
    // Removes the native implementation from those ActionBarSherlock can choose before any
    // activity builds an action bar.
    ActionBarSherlock.unregisterImplementation(ActionBarSherlockNative.class);
    // ACRA is started before the rest of onCreate, so a crash in the setup below is reported too.
    ACRA.init(this);
    super.onCreate();
    PersistenceLogManager.register("scanner");
    // Opens the named database at schema version 1 and registers police_radio.sql from the app
    // assets with it.
    SqlPersistence sqlPersistence = PersistenceConfig.getDatabase(DB_NAME, 1);
    sqlPersistence.afterCreateImportFromAssets(this, "police_radio.sql");
    // Feed–County and Country–State keep their given ids, not auto-increment ones; Favorite uses
    // the default mapping.
    sqlPersistence
        .matchNotAutoIncrement(new ManyToMany(Feed.class, County.class));
    sqlPersistence.matchNotAutoIncrement(new HasMany(Country.class,
        State.class, true));
    sqlPersistence.match(Favorite.class);
    PrefsPersistence prefsPersistence = PersistenceConfig.getPreference();
    // AppState and LatestLocation are stored through preferences rather than the database.
    prefsPersistence.match(AppState.class, LatestLocation.class);
    Persistence.getPreferenceAdapter(this);
  }

}
