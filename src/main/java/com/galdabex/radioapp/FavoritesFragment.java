/*
 * Shows the stored favorite stations as a grid and passes taps on them to the host activity.
 * onAttach keeps the host as listener when it implements RadioStationListener. onCreateView
 * inflates the layout and builds the grid, and onResume rebuilds the adapter from FavoritesManager
 * so the grid matches what is stored. The binding lives only between onCreateView and
 * onDestroyView. updateEmptyState, called from onResume and setUserVisibleHint, toggles a divider,
 * a label and a button that opens EditFavorites.
 */
package com.galdabex.radioapp;

import app.layout.RecyclerButtonBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class FavoritesFragment extends Fragment implements StationSelectListener {
    /**
     * Single static holder for the factory method; its private constructor leaves this field as
     * the only instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Set in onCreateView and cleared in onDestroyView; read through getBinding.
     */
    private RecyclerButtonBinding _binding;
    /**
     * Host activity, kept only when it implements RadioStationListener; null until onAttach and
     * again after onDetach.
     */
    private RadioStationListener listener;
    /**
     * Copied from the arguments bundle in onCreate, together with param2; both stay null when no
     * arguments were set.
     */
    private String param1;
    private String param2;
    /**
     * The grid made in onCreateView, kept so onResume can swap in a fresh adapter; null until the
     * first view is created.
     */
    private RecyclerView recyclerView;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Both values go into the argument bundle under "param1" and "param2", the same keys
         * onCreate reads back.
         */
        public final FavoritesFragment newInstance(String param1, String param2) {
            FavoritesFragment favoritesFragment = new FavoritesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param1", param1);
            bundle.putString("param2", param2);
            favoritesFragment.setArguments(bundle);
            return favoritesFragment;
        }
    }

    /**
     * Null before onCreateView and after onDestroyView, so callers must check _binding first, as
     * updateEmptyState does.
     */
    private final RecyclerButtonBinding getBinding() {
        return this._binding;
    }

    /**
     * Static, with the fragment passed in, so the click lambda can call it; the clicked view is
     * not read. The host activity serves as the Context for the new activity's Intent.
     */
    private static final void openEditFavorites(FavoritesFragment favoritesFragment, View view) {
        favoritesFragment.startActivity(new Intent(favoritesFragment.getActivity(), EditFavorites.class));
    }

    // Shows the empty-state views only when there are no favorites.
    private final void updateEmptyState() {
        Context context = getContext();
        // Both callers can run while the fragment has no host or no view, so these checks guard
        // the binding reads below.
        if (context != null && this._binding != null) {
            // A new FavoritesManager is built and the list read again on every call, so the result
            // reflects storage at this moment.
            if (new FavoritesManager(context).getFavoriteStations().size() > 0) {
                getBinding().divider.setVisibility(View.GONE);
                getBinding().label.setVisibility(View.GONE);
                getBinding().button.setVisibility(View.GONE);
            } else {
                getBinding().divider.setVisibility(View.VISIBLE);
                getBinding().label.setVisibility(View.VISIBLE);
                getBinding().button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are absent when the fragment is made without newInstance, and the params then
        // stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.param1 = arguments.getString("param1");
            this.param2 = arguments.getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        this._binding = RecyclerButtonBinding.inflate(layoutInflater, viewGroup, false);
        ConstraintLayout constraintLayout = getBinding().getRoot();
        Context context = getContext();
        GridColumnCalculator gridColumnCalculator = new GridColumnCalculator();
        // 170 is passed to calculateColumnCount as the item size, and false means the layout is not
        // reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, gridColumnCalculator.calculateColumnCount(requireContext(), 170), GridLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = getBinding().recyclerView;
        // The adapter gets the favorites list as it stands now; onResume builds a new one on each
        // resume.
        StationAdapter adapter = new StationAdapter(new FavoritesManager(requireContext()).getFavoriteStations(), this);
        // Stored for onResume, which replaces the adapter on this same RecyclerView.
        this.recyclerView = recyclerView;
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // laying itself out again on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        // The spacing is R.dimen.large_margin resolved to pixels. Each onCreateView inflates a
        // fresh RecyclerView, so the decoration is added once per view.
        recyclerView.addItemDecoration(new SpacingItemDecoration(requireContext(), R.dimen.large_margin));
        // The empty-state button opens the EditFavorites activity.
        getBinding().button.setOnClickListener(view -> openEditFavorites(this, view));
        return constraintLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the destroyed views are not held; updateEmptyState does nothing
        // until the next onCreateView.
        this._binding = null;
        Log.d("crashes", "ondestroyview");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops station selections from reaching a host the fragment is no longer attached to.
        this.listener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("crashes", "setuservisiblehint");
        // Refreshes only when the fragment becomes visible; hiding it leaves the empty-state views
        // as they were.
        if (isVisibleToUser) {
            updateEmptyState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty state and the new adapter below each read the favorites list separately.
        updateEmptyState();
        Log.d("crashes", "isResumed");
        RecyclerView recyclerView = this.recyclerView;
        // Null before onCreateView has run, and in that case the adapter built there is already
        // current.
        if (recyclerView != null) {
            // A new adapter with a freshly read list replaces the old one, so stations added or
            // removed while the fragment was paused show up without notify calls.
            recyclerView.setAdapter(new StationAdapter(new FavoritesManager(requireContext()).getFavoriteStations(), this));
            this.recyclerView.invalidate();
        }
    }

    @Override
    public void onStationSelected(RadioStation radioStation) {
        RadioStationListener radioStationListener = this.listener;
        // Without a listener the selection is dropped silently.
        if (radioStationListener != null) {
            radioStationListener.onStationSelected(radioStation);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement RadioStationListener leaves listener null, so selections
        // go nowhere.
        if (context instanceof RadioStationListener) {
            this.listener = (RadioStationListener) context;
        }
    }
}
