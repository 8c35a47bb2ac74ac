/*
 * Binds adaptive modes to card rows. Each row shows the mode's icon, name and five formatted
 * values, colored white when a value equals its default and green otherwise. Tapping a card opens
 * the editor through a launcher registered in the constructor. When the editor returns RESULT_OK,
 * the JSON mode in the result replaces the list entry with the same id, and only that row is
 * redrawn.
 */
package com.app.rtt.settings.adaptive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.R;
import com.google.gson.Gson;

import java.util.List;

public class AdaptiveModesAdapter extends RecyclerView.Adapter<AdaptiveModesAdapter.AdaptiveViewHolder> {
    /**
     * This is the caller's list object, not a copy; setItems and the result callback change it in
     * place.
     */
    private final List<AdaptiveMode> list;
    private final Context context;
    private final ActivityResultLauncher<Intent> launcher;

    public AdaptiveModesAdapter(AppCompatActivity context, List<AdaptiveMode> adaptiveModesList) {
        this.list = adaptiveModesList;
        this.context = context;
        // The callback acts only on RESULT_OK with extras, and replaces the first entry whose id
        // matches; if no entry matches, the list and the screen stay as they are.
        this.launcher = context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null && intent.getExtras() != null) {
                    AdaptiveMode mode = new Gson().fromJson(intent.getExtras().getString("mode"), AdaptiveMode.class);
                    if (mode != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId() == mode.getId()) {
                                list.set(i, mode);
                                notifyItemChanged(i);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public AdaptiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AdaptiveViewHolder(inflater.inflate(R.layout.adaptive_mode_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptiveViewHolder holder, int position) {
        if (list != null) {
            // A null entry leaves the recycled row showing whatever it was last bound to.
            AdaptiveMode data = list.get(position);
            if (data != null) {
                holder.icon.setImageResource(data.getImageResource());
                holder.title.setText(data.getName(context));
                holder.angle.setText(data.getAngleString(context));
                holder.speed.setText(data.getSpeedString(context));
                holder.acceleration.setText(data.getAccelerationString(context));
                holder.time.setText(data.getTimeString(context));
                holder.distance.setText(data.getDistanceString(context));
                // Field indexes: 0 angle, 1 speed, 2 acceleration, 3 time, 4 distance
                if (data.equalDefault(0))
                    holder.angle.setTextColor(context.getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                else
                    holder.angle.setTextColor(context.getResources().getColor(R.color.colorGreen));
                // Each remaining field follows the same rule, white when equalDefault reports its
                // default and green otherwise; the index passed must match the view being colored,
                // for example 2 for acceleration.
                if (data.equalDefault(2))
                    holder.acceleration.setTextColor(context.getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                else
                    holder.acceleration.setTextColor(context.getResources().getColor(R.color.colorGreen));
                if (data.equalDefault(1))
                    holder.speed.setTextColor(context.getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                else
                    holder.speed.setTextColor(context.getResources().getColor(R.color.colorGreen));
                if (data.equalDefault(3))
                    holder.time.setTextColor(context.getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                else
                    holder.time.setTextColor(context.getResources().getColor(R.color.colorGreen));
                if (data.equalDefault(4))
                    holder.distance.setTextColor(context.getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                else
                    holder.distance.setTextColor(context.getResources().getColor(R.color.colorGreen));

                // The id is read from the list at click time, using the position captured when
                // this row was bound.
                holder.cv.setOnClickListener(v -> {
                    AdaptiveModeEditActivity.start(context, list.get(position).getId(), launcher);
                });
            }
        }
    }

    /**
     * Replaces the contents rather than the list reference, so the list the activity passed in
     * stays in sync; notifyDataSetChanged redraws every row.
     */
    public void setItems(List<AdaptiveMode> modes) {
        this.list.clear();
        this.list.addAll(modes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Every id looked up here must exist in adaptive_mode_item; findViewById returns null for a
     * missing id, and binding would then fail on that field.
     */
    public static class AdaptiveViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView angle;
        private final TextView speed;
        private final TextView distance;
        private final TextView time;
        private final TextView acceleration;
        private final CardView cv;

        public AdaptiveViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(androidx.media.R.id.icon);
            this.title = itemView.findViewById(androidx.media.R.id.title);
            this.angle = itemView.findViewById(R.id.angle);
            this.speed = itemView.findViewById(R.id.speed);
            this.distance = itemView.findViewById(R.id.distance);
            this.time = itemView.findViewById(androidx.media.R.id.time);
            this.acceleration = itemView.findViewById(com.lorvito.updater.R.id.accelerate);
            this.cv = itemView.findViewById(R.id.card_view);
        }
    }
}
