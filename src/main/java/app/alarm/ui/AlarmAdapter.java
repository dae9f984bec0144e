/*
 * Shows a list of alarms in a RecyclerView: the ListAdapter base compares submitted lists with
 * AlarmDiffCallback, onCreateViewHolder inflates one row per holder, and onBindViewHolder hands
 * the Alarm at each position to AlarmViewHolder.bind. The bind step fills the time, repeat and
 * station labels and wires the row's switch, click and long click to the three callbacks given to
 * the constructor, each invoked with the bound Alarm. The holder reaches those callbacks through
 * the adapter's static getters, so they stay fixed for the adapter's lifetime.
 */
package app.alarm.ui;

import alarm.Alarm;

import app.layout.AlarmItemBinding;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.galdabex.radioapp.RadioStation;
import com.galdabex.radioapp.StationsCompiler;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Alarm list adapter; toggle, edit and delete are passed to the given callbacks.
 */
public final class AlarmAdapter extends ListAdapter {

    /**
     * Invoked with the row's Alarm when the row is clicked.
     */
    private final Function1 onEdit;

    /**
     * Invoked with the row's Alarm on a long click on the row.
     */
    private final Function1 onDelete;

    /**
     * Invoked with the row's Alarm when the user flips the enabled switch; the switch's new
     * checked value is not passed on.
     */
    private final Function1 onToggle;

    public AlarmAdapter(Function1 onToggle, Function1 onEdit, Function1 onDelete) {
        // The base class uses this callback to match rows by id and to decide which rows need
        // rebinding after a new list is submitted.
        super((new AlarmDiffCallback()));
        Intrinsics.checkNotNullParameter(onToggle, "onToggle");
        Intrinsics.checkNotNullParameter(onEdit, "onEdit");
        Intrinsics.checkNotNullParameter(onDelete, "onDelete");

        this.onToggle = onToggle;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
    }

    /**
     * Looks up the Alarm at position in the current list and binds it; a null item fails the
     * Kotlin check and throws.
     */
    public void bindViewHolder(AlarmViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        Object item = this.getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        holder.bind((Alarm) item);
    }


    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row view to parent itself; parent is
        // still passed so the row's layout params are built for it.
        AlarmItemBinding binding = AlarmItemBinding.inflate(LayoutInflater.from(parent.getContext())
                , parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return new AlarmViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here creates only AlarmViewHolder instances.
        bindViewHolder(( AlarmViewHolder) holder, position);
    }

    /**
     * Static accessors let the holder's static listener helpers read the private callback fields
     * of a given adapter.
     */
    public static final Function1 getOnDelete(AlarmAdapter adapter) {
        return adapter.onDelete;
    }

    public static final Function1 getOnEdit(AlarmAdapter adapter) {
        return adapter.onEdit;
    }

    public static final Function1 getOnToggle(AlarmAdapter adapter) {
        return adapter.onToggle;
    }

    /**
     * An inner class, so the lambdas set in bind can pass the enclosing adapter as
     * AlarmAdapter.this.
     */
    public final class AlarmViewHolder extends RecyclerView.ViewHolder {

        private final AlarmItemBinding binding;

        public AlarmViewHolder(AlarmItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        /**
         * The isChecked argument is ignored; the toggle callback gets only the Alarm captured when
         * the row was last bound.
         */
        private static final void onToggleChanged(AlarmAdapter adapter, Alarm alarm, CompoundButton compoundButton, boolean isChecked) {
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            Intrinsics.checkNotNullParameter(alarm, "alarm");

            AlarmAdapter.getOnToggle(adapter).invoke(alarm);
        }

        private static final void onEditClick(AlarmAdapter adapter, Alarm alarm, View view) {
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            Intrinsics.checkNotNullParameter(alarm, "alarm");
            AlarmAdapter.getOnEdit(adapter).invoke(alarm);
        }

        /**
         * Returning true tells the view the long click was consumed.
         */
        private static final boolean onDeleteClick(AlarmAdapter adapter, Alarm alarm, View view) {
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            Intrinsics.checkNotNullParameter(alarm, "alarm");
            AlarmAdapter.getOnDelete(adapter).invoke(alarm);
            return true;
        }

        /**
         * Resolves the primary station's shortcode to a display title by a linear search over a
         * freshly built StationsCompiler list; when no station matches, or the match has a null
         * localized title, the raw shortcode is shown instead.
         */
        private final String titleFor(Alarm alarm) {
            Object match;
            Iterable compiledStations = new StationsCompiler().getStations();
            Iterator iterator = compiledStations.iterator();

            // Yields the first station whose shortcode equals the alarm's primary station, or null
            // once the iterator runs out.
            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    RadioStation candidate = (RadioStation)element;

                    if (!Intrinsics.areEqual(candidate.getShortcode(), alarm.getPrimaryStation())) {
                        continue;
                    }

                    match = element;
                    break;
                }

                match = null;
                break;
            }

            RadioStation station = (RadioStation)match;
            String primary = station != null ? station.getLocalizedTitle() : null;
            if (primary == null) {
                primary = alarm.getPrimaryStation();
            }

            // backup station
            int backups = CollectionsKt.listOfNotNull(new String[]{alarm.getBackupStation1(), alarm.getBackupStation2()}).size();
            // backups is the size of what listOfNotNull returns for the two backup slots. 0 gives the
            // title alone, 1 gives "X + 1 backup", and 2 gives "X + 2 backups".
            return backups > 0 ? (primary + " + " + backups + " backup" + (backups > 1 ? "s" : "")) : (primary);
        }

        /**
         * Holders are reused for different rows, so every label and listener is set again here;
         * each lambda captures this alarm and replaces the one from an earlier bind.
         */
        public final void bind(Alarm alarm) {

            Intrinsics.checkNotNullParameter(alarm, "alarm");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            calendar.set(Calendar.MINUTE, alarm.getMinute());
            String timeStr;
            // Follows the device's 24-hour setting; for example hour 19 minute 5 shows as 19:05 in
            // 24-hour mode.
            if (DateFormat.is24HourFormat(this.binding.getRoot().getContext())) {
                timeStr = String.format(Locale.getDefault(), "%02d:%02d", alarm.getHour(), alarm.getMinute());
                Intrinsics.checkNotNullExpressionValue(timeStr, "format(...)");
            } else {
                // Maps hour 0 to 12 and 13..23 to 1..11, leaving 1..12 as they are; with the
                // period below, hour 0 minute 5 gives 12:05 AM and hour 12 minute 0 gives 12:00
                // PM.
                int hr = alarm.getHour() != 0 ? (alarm.getHour() > 12 ? alarm.getHour() - 12 : alarm.getHour()) : 12;
                String period = alarm.getHour() < 12 ? "AM" : "PM";
                timeStr = String.format(Locale.getDefault(), "%d:%02d %s", hr, alarm.getMinute(), period);
                Intrinsics.checkNotNullExpressionValue(timeStr, "format(...)");
            }

            this.binding.timeLabel.setText(timeStr);
            this.binding.repeatLabel.setText(alarm.repeatDescription());
            String title = titleFor(alarm);
            this.binding.stationLabel.setText(title);
            // Remove old listener before setting checked to avoid spurious callbacks
            this.binding.enabledSwitch.setOnCheckedChangeListener(null);
            this.binding.enabledSwitch.setChecked(alarm.isEnabled());
            this.binding.enabledSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onToggleChanged(AlarmAdapter.this, alarm, compoundButton, isChecked));
            this.binding.getRoot().setOnClickListener((view) -> onEditClick(AlarmAdapter.this, alarm, view));
            this.binding.getRoot().setOnLongClickListener((view) -> onDeleteClick(AlarmAdapter.this, alarm, view));
            // Disabled alarms have their three labels drawn at half opacity; the switch is not
            // dimmed.
            float alpha = alarm.isEnabled() ? 1.0F : 0.5F;
            this.binding.timeLabel.setAlpha(alpha);
            this.binding.repeatLabel.setAlpha(alpha);
            this.binding.stationLabel.setAlpha(alpha);
        }
    }
}
