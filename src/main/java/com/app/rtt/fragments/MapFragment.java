package com.app.rtt.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.FragmentMapLayoutBinding;
import com.app.realtimetracker.databinding.MapLayersDlgLayoutBinding;
import com.app.rtt.dao.LocationDao;
import com.lib.logger.Logger;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import java.io.File;
import java.util.ArrayList;

/**
 * Map pager screen (osmdroid): today's track and the last position from the location history, as
 * the odometer reads it (LocationViewModel, reloaded on changelocation and changemap). Tiles are
 * cached under pref_map_folder; the layer chosen in the layers dialog is kept in pref map_layer.
 */
public class MapFragment extends Fragment {
    private static final String Tag = "RTT_MapFragment";

    /** Layer names in the order of the dialog's radios (see showLayersDialog) */
    private static final String[] LAYERS = {"osm", "otm", "hot", "cycl", "de", "fr", "carto", "bing", "hydda", "stamen", "mapsforge"};

    private FragmentMapLayoutBinding binding;
    private SharedPreferences preferences;
    private MapView map;
    private Polyline track;
    private Marker marker;
    private GeoPoint lastPoint;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(Tag, "onCreateView", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // The tile cache goes under pref_map_folder, or the app's map path when that pref is
        // unset.
        File folder = new File(preferences.getString("pref_map_folder", Commons.getMapPath(requireContext())));
        // osmdroid reads these settings when the MapView is created, so they must be set before
        // it. The user agent identifies the app to the tile servers.
        Configuration.getInstance().setUserAgentValue(requireContext().getPackageName());
        Configuration.getInstance().setOsmdroidBasePath(folder);
        Configuration.getInstance().setOsmdroidTileCache(new File(folder, "tiles"));

        binding = FragmentMapLayoutBinding.inflate(inflater, container, false);
        map = new MapView(requireContext());
        map.setMultiTouchControls(true);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // An unknown or unsupported layer name falls back to MAPNIK.
        map.setTileSource(getTileSource(preferences.getString("map_layer", "osm")));
        map.getController().setZoom(15.0);
        binding.mapView.addView(map);

        track = new Polyline(map);
        track.getOutlinePaint().setColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        map.getOverlays().add(track);
        marker = new Marker(map);
        // Anchored at the bottom centre, so the tip of the pin sits on the position.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

        binding.zoomcontrols.setOnZoomInClickListener(v -> map.getController().zoomIn());
        binding.zoomcontrols.setOnZoomOutClickListener(v -> map.getController().zoomOut());
        binding.centerFab.setOnClickListener(v -> {
            // lastPoint is null until the first data with a location arrives, so the button does
            // nothing before then.
            if (lastPoint != null) map.getController().animateTo(lastPoint);
        });
        binding.pointFab.setOnClickListener(v -> {
            // A sent point is stored twice, so only a box with a size is a track to fit.
            BoundingBox box = track.getActualPoints().size() > 1 ? BoundingBox.fromGeoPoints(track.getActualPoints()) : null;
            if (box != null && box.getDiagonalLengthInMeters() > 0) map.zoomToBoundingBox(box, true);
        });
        binding.layerButton.setOnClickListener(v -> showLayersDialog());

        // The progress stays until the first LiveData value; showData hides it even when that
        // value is null.
        binding.progress.setVisibility(View.VISIBLE);
        // Activity scope: other screens of the activity get the same LocationViewModel, so one
        // load feeds all of them.
        LocationViewModel viewModel = new ViewModelProvider(requireActivity()).get(LocationViewModel.class);
        // Tied to the view lifecycle, so the observer goes with the view and is not doubled when
        // the view is created again.
        viewModel.getData().observe(getViewLifecycleOwner(), this::showData);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tile loading is started and stopped together with the fragment.
        map.onResume();
    }

    @Override
    public void onPause() {
        map.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // After onDetach the map cannot be reused; onCreateView builds a new one.
        map.onDetach();
        binding = null;
        // Reset, so the next view centres on its first data again.
        lastPoint = null;
        super.onDestroyView();
    }

    /** Track through today's points and a marker at the last stored point; "no data" without history. */
    private void showData(LocationViewModel.LocationData data) {
        binding.progress.setVisibility(View.GONE);
        boolean empty = data == null || data.location == null;
        binding.nodataText.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The marker is removed first and added back only with data, so it is never in the
        // overlays twice and is gone when there is no history.
        map.getOverlays().remove(marker);
        ArrayList<GeoPoint> points = new ArrayList<>();
        if (!empty) {
            for (LocationDao.LocationFull point : data.list)
                points.add(new GeoPoint(point.latitude, point.longitude));
            // Centres only on the first data; later updates move the marker but leave a panned
            // view alone.
            boolean first = lastPoint == null;
            lastPoint = new GeoPoint(data.location.latitude, data.location.longitude);
            marker.setPosition(lastPoint);
            map.getOverlays().add(marker);
            if (first) map.getController().setCenter(lastPoint);
        }
        // An empty list clears the track.
        track.setPoints(points);
        map.invalidate();
    }

    private void showLayersDialog() {
        Dialog dialog = Commons.init_alert(requireActivity(), requireActivity(), R.layout.map_layers_dlg_layout);
        MapLayersDlgLayoutBinding dlg = MapLayersDlgLayoutBinding.bind(dialog.findViewById(R.id.dialog_layout));
        RadioButton[] buttons = {dlg.osmButton, dlg.otmButton, dlg.hotButton, dlg.cyclButton, dlg.deButton, dlg.frButton,
                dlg.cartoButton, dlg.bingButton, dlg.hyddaButton, dlg.stamenButton, dlg.mapsforgeButton};
        String layer = preferences.getString("map_layer", "osm");
        // A stored name that is not in LAYERS leaves every radio unchecked.
        for (int i = 0; i < LAYERS.length; i++) buttons[i].setChecked(LAYERS[i].equals(layer));
        dlg.applyBtnDlg.setOnClickListener(v -> {
            // If no radio is checked, nothing is saved and the layer stays as it was.
            for (int i = 0; i < LAYERS.length; i++) {
                if (buttons[i].isChecked()) {
                    preferences.edit().putString("map_layer", LAYERS[i]).apply();
                    // The new layer shows at once, without reopening the screen.
                    map.setTileSource(getTileSource(LAYERS[i]));
                }
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * osmdroid's own source where it has one, else the layer's public tile address. Bing and Stamen
     * need keys that the app doesn't hold and Mapsforge's renderer is not in the build: their radios
     * are disabled, and OpenStreetMap stands in for them.
     */
    private static ITileSource getTileSource(String layer) {
        switch (layer) {
            case "otm": return TileSourceFactory.OpenTopo;
            case "hot": return xyz("HOT", 19, "https://a.tile.openstreetmap.fr/hot/", "https://b.tile.openstreetmap.fr/hot/");
            case "cycl": return xyz("CyclOSM", 20, "https://a.tile-cyclosm.openstreetmap.fr/cyclosm/", "https://b.tile-cyclosm.openstreetmap.fr/cyclosm/");
            case "de": return xyz("OSM_DE", 18, "https://tile.openstreetmap.de/");
            case "fr": return xyz("OSM_FR", 20, "https://a.tile.openstreetmap.fr/osmfr/", "https://b.tile.openstreetmap.fr/osmfr/");
            case "carto": return xyz("Carto", 20, "https://a.basemaps.cartocdn.com/rastertiles/voyager/", "https://b.basemaps.cartocdn.com/rastertiles/voyager/");
            case "hydda": return xyz("Hydda", 18, "https://a.tile.openstreetmap.se/hydda/full/", "https://b.tile.openstreetmap.se/hydda/full/");
            default: return TileSourceFactory.MAPNIK;
        }
    }

    private static ITileSource xyz(String name, int maxZoom, String... urls) {
        // Zoom 0 to maxZoom, 256-pixel PNG tiles; osmdroid spreads requests over the given base
        // URLs.
        return new XYTileSource(name, 0, maxZoom, 256, ".png", urls, "© OpenStreetMap contributors");
    }
}
