/*
 * Three ListLoader subclasses read counties, states or countries from on-device persistence and
 * filter them with a case-insensitive substring query. Each getData first lets loadCacheIfPossible
 * fill the response. Only when that returns false does it query Persistence.quick, skip items
 * already in the list and keep those that pass matchQuery. A null query matches everything. Each
 * constructor hands the query and cache to ListLoader and, for counties and states, keeps the
 * parent id that scopes the lookup.
 */
package com.bralaria.scanner.ui.loaders;

import android.content.Context;

import com.bralaria.persistence.Persistence;
import com.radioreference.model.Country;
import com.radioreference.model.County;
import com.radioreference.model.State;

import java.util.ArrayList;
import java.util.List;

public class DatabaseLoader {
  /**
   * The outer class only groups the nested loaders, so it is not meant to be created from outside.
   */
  private DatabaseLoader() { }

  public static class CountiesLoader extends ListLoader<County> {
    private final long mStateId;

    public CountiesLoader(Context context, long stateId, String query, List<County> cache) {
      super(context, query, cache);
      mStateId = stateId;
    }

    @Override List<County> getData() {
      List<County> response = new ArrayList<County>();
      if (!loadCacheIfPossible(response)) {
        // Only the state id is set on this County before it is passed to findAll as the lookup
        // template.
        County whereMap = new County();
        whereMap.setStateId(mStateId);
        List<County> deviceResults = Persistence.quick(getContext()).findAll(whereMap);
        for (County county : deviceResults) {
          // List.contains compares with equals in a linear scan, so a repeated county keeps only
          // its first occurrence.
          if (!response.contains(county) && matchQuery(county)) {
            response.add(county);
          }
        }
      }
      return response;
    }

    @Override boolean matchQuery(County item) {
      if (getQuery() == null) {
        return true;
      }
      // Both sides are lowercased before the substring test, so the query "ORA" matches the name
      // "Orange".
      return item.getName().toLowerCase().contains(getQuery().toLowerCase());
    }
  }

  public static class StatesLoader extends ListLoader<State> {
    private final long mCountryId;

    public StatesLoader(Context context, long countryId, String query, List<State> cache) {
      super(context, query, cache);
      mCountryId = countryId;
    }

    @Override List<State> getData() {
      List<State> response = new ArrayList<State>();
      if (!loadCacheIfPossible(response)) {
        Country country = new Country();
        country.setId(mCountryId);
        // States are fetched with an empty State template plus a Country that carries only the id,
        // unlike counties, which set the parent id on the template itself.
        List<State> deviceResults =
            Persistence.quick(getContext()).findAll(new State(), country);
        for (State state : deviceResults) {
          if (!response.contains(state) && matchQuery(state)) {
            response.add(state);
          }
        }
      }
      return response;
    }

    @Override boolean matchQuery(State item) {
      if (getQuery() == null) {
        return true;
      } else {
        // A state matches on its name or its code, so the query "tx" matches code "TX" even though
        // the name "Texas" does not contain "tx".
        boolean matchName =
            item.getName().toLowerCase().contains(getQuery().toLowerCase());
        boolean matchCode =
            item.getCode().toLowerCase().contains(getQuery().toLowerCase());
        return matchName || matchCode;
      }
    }
  }

  public static class CountryLoader extends ListLoader<Country> {

    public CountryLoader(Context context, String query, List<Country> cache) {
      super(context, query, cache);
    }

    @Override List<Country> getData() {
      List<Country> response = new ArrayList<Country>();
      if (!loadCacheIfPossible(response)) {
        // Every stored country is loaded, since no parent id scopes this lookup.
        List<Country> deviceResults =
            Persistence.quick(getContext()).findAll(Country.class);
        for (Country country : deviceResults) {
          if (!response.contains(country) && matchQuery(country)) {
            response.add(country);
          }
        }
      }
      return response;
    }

    @Override boolean matchQuery(Country item) {
      if (getQuery() == null) {
        return true;
      } else {
        // Same name-or-code rule as for states, so a query can hit either field.
        boolean matchName =
            item.getName().toLowerCase().contains(getQuery().toLowerCase());
        boolean matchCode =
            item.getCode().toLowerCase().contains(getQuery().toLowerCase());
        return matchName || matchCode;
      }
    }
  }
}
