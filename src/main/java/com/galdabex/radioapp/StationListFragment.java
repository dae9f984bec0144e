/*
 * Fragment that shows every configured station in a vertical grid and passes a tapped station on
 * to its host activity. onAttach keeps the host as the listener when it implements
 * RadioStationListener, onCreate reads the two string arguments set by the factory, and
 * onCreateView inflates the layout, sizes the grid and hands the adapter to a hosting
 * MainActivity. onDestroyView drops the binding and onDetach drops the listener, matching the
 * lifetimes of the view and the host.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.layout.RecyclerOnlyBinding;

/**
 * A fragment showing the stations in a grid.
 */
public final class StationListFragment extends Fragment implements StationSelectListener {

    /**
     * Creates instances with their argument bundle, since the system rebuilds fragments through
     * the no-argument constructor and restores only the arguments.
     */
    public static final Factory FACTORY = new Factory();
    private RecyclerOnlyBinding binding;
    private String param1Value;
    private String param2Value;
    private RadioStationListener listener;

    /**
     * Holds a value only between onCreateView and onDestroyView; outside that span it returns
     * null.
     */
    private final RecyclerOnlyBinding getBinding() {
        return binding;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            param1Value = arguments.getString("param1");
            param2Value = arguments.getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecyclerOnlyBinding.inflate(inflater, container, false);
        ConstraintLayout root = getBinding().getRoot();


        GridColumnCalculator calculator = new GridColumnCalculator();
        Context context = requireContext();
        int desiredColumnWidth = 170;
        // Example: a screen about 411 dp wide gives 411 / 170, truncated to 2 columns.
        int numberOfColumns = calculator.calculateColumnCount(context, desiredColumnWidth);

        // false keeps items in normal order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
        RecyclerView stationsGridRecyclerView = getBinding().recyclerView;
        List stations = new StationsCompiler().getStations();
        StationAdapter adapter = new StationAdapter(stations, this);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout.
        stationsGridRecyclerView.setHasFixedSize(true);
        FragmentActivity activity = getActivity();
        // A host other than MainActivity simply does not get the adapter.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            mainActivity.setStationAdapter(adapter);
        }
        stationsGridRecyclerView.setAdapter(adapter);
        stationsGridRecyclerView.setLayoutManager(gridLayoutManager);

        stationsGridRecyclerView.setNestedScrollingEnabled(true);
        Context decorationContext = requireContext();
        // Dimension resource used for the spacing between grid items
        int spacingDimenRes = R.dimen.large_margin;

        stationsGridRecyclerView.addItemDecoration(new SpacingItemDecoration(decorationContext, spacingDimenRes));
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is released here to let the old view
        // be freed.
        this.binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onStationSelected(RadioStation station) {
        // A tap while no listener is attached is dropped.
        RadioStationListener radioStationListener = this.listener;
        if (radioStationListener != null) {
            radioStationListener.onStationSelected(station);
        }
    }

    public static final class Factory {
        private Factory(){
        }

        public final StationListFragment newInstance(String param1, String param2) {
            StationListFragment fragment = new StationListFragment();
            Bundle args = new Bundle();
            args.putString("param1", param1);
            args.putString("param2", param2);
            // These arguments are read back in onCreate under the same param1 and param2 keys.
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioStationListener) {
            this.listener = (RadioStationListener) context;
        }
    }
}
