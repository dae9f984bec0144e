package app.alarm.ui;

import B6.o_2;

import alarm.Alarm;

import app.layout.AlarmItemBinding;

import Q6.l_2;

import R6.D_2;
import R6.n_2;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.galdabex.radioapp.RadioStation;
import com.galdabex.radioapp.StationsCompiler;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * Alarm list adapter; toggle, edit and delete are passed to the given callbacks.
 */
public final class AlarmAdapter extends ListAdapter {

    private final l_2 onEdit;

    private final l_2 onDelete;

    private final l_2 onToggle;

    public AlarmAdapter(l_2 onToggle, l_2 onEdit, l_2 onDelete) {
        // Items are diffed with AlarmDiffCallback, so a submitted list rebinds only the rows that
        // changed.
        super((new AlarmDiffCallback()));
        n_2.e(onToggle, "onToggle");
        n_2.e(onEdit, "onEdit");
        n_2.e(onDelete, "onDelete");

        this.onToggle = onToggle;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
    }

    public void bindViewHolder(AlarmViewHolder holder, int position) {
        n_2.e(holder, "holder");

        Object item = this.getItem(position);
        n_2.d(item, "getItem(...)");
        holder.bind((Alarm) item);
    }


    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        n_2.e(parent, "parent");
        AlarmItemBinding binding = AlarmItemBinding.inflate(LayoutInflater.from(parent.getContext())
                , parent, false);
        n_2.d(binding, "inflate(...)");
        return new AlarmViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(( AlarmViewHolder) holder, position);
    }

    public static final l_2 getOnDelete(AlarmAdapter adapter) {
        return adapter.onDelete;
    }

    public static final l_2 getOnEdit(AlarmAdapter adapter) {
        return adapter.onEdit;
    }

    public static final l_2 getOnToggle(AlarmAdapter adapter) {
        return adapter.onToggle;
    }

    public final class AlarmViewHolder extends RecyclerView.ViewHolder {

        private final AlarmItemBinding binding;

        public AlarmViewHolder(AlarmItemBinding binding) {
            super(binding.getRoot());
            n_2.e(binding, "binding");
            this.binding = binding;
        }

        /**
         * isChecked is not passed on. The toggle callback receives only the alarm and must work
         * out the new state itself.
         */
        private static final void onToggleChanged(AlarmAdapter this$0, Alarm $alarm, CompoundButton compoundButton, boolean isChecked) {
            n_2.e(this$0, "this$0");
            n_2.e($alarm, "$alarm");

            AlarmAdapter.getOnToggle(this$0).a($alarm);
        }

        private static final void onEditClick(AlarmAdapter this$0, Alarm $alarm, View it) {
            n_2.e(this$0, "this$0");
            n_2.e($alarm, "$alarm");
            AlarmAdapter.getOnEdit(this$0).a($alarm);
        }

        private static final boolean onDeleteClick(AlarmAdapter this$0, Alarm $alarm, View it) {
            n_2.e(this$0, "this$0");
            n_2.e($alarm, "$alarm");
            AlarmAdapter.getOnDelete(this$0).a($alarm);
            // Returning true consumes the long press, so the edit click does not also fire.
            return true;
        }

        /**
         * Uses the title of the first station whose shortcode equals the primary station. If there
         * is no match or no title, the raw primary station string is shown.
         */
        private final String titleFor(Alarm alarm) {
            Object match;
            Iterable compiledStations = new StationsCompiler().getStations();
            Iterator iterator = compiledStations.iterator();

            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    RadioStation candidate = (RadioStation)element;

                    if (!n_2.a(candidate.getShortcode(), alarm.getPrimaryStation())) {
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
            int backups = o_2.l(new String[]{alarm.getBackupStation1(), alarm.getBackupStation2()}).size();
            // backups is the size of what o_2.l returns for the two backup slots. 0 gives the
            // title alone, 1 gives "X + 1 backup", and 2 gives "X + 2 backups".
            return backups > 0 ? (primary + " + " + backups + " backup" + (backups > 1 ? "s" : "")) : (primary);
        }

        public final void bind(Alarm alarm) {

            n_2.e(alarm, "alarm");
            Calendar calendar = Calendar.getInstance();
            // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
            calendar.set(11, alarm.getHour());
            calendar.set(12, alarm.getMinute());
            String timeStr;
            if (DateFormat.is24HourFormat(this.binding.getRoot().getContext())) {
                D_2 stringCompanion = D_2.a;
                String pattern = "%02d:%02d";
                Object[] args = new Object[]{alarm.getHour(), alarm.getMinute()};
                timeStr = String.format(Locale.getDefault(), pattern, Arrays.copyOf(args, args.length));
                n_2.d(timeStr, "format(...)");
            } else {
                // Converts to a 12-hour clock: 0 gives 12 AM, 12 gives 12 PM, 13 gives 1 PM and 23
                // gives 11 PM. The period text is always "AM" or "PM", whatever the locale.
                int hr = alarm.getHour() != 0 ? (alarm.getHour() > 12 ? alarm.getHour() - 12 : alarm.getHour()) : 12;
                String period = alarm.getHour() < 12 ? "AM" : "PM";
                D_2 stringCompanion = D_2.a;
                String pattern = "%d:%02d %s";
                Object[] args = new Object[]{hr, alarm.getMinute(), period};
                timeStr = String.format(Locale.getDefault(), pattern, Arrays.copyOf(args, args.length));
                n_2.d(timeStr, "format(...)");
            }

            this.binding.timeLabel.setText((CharSequence)timeStr);
            this.binding.repeatLabel.setText((CharSequence)alarm.repeatDescription());
            String title = titleFor(alarm);
            this.binding.stationLabel.setText((CharSequence)title);
            // Remove old listener before setting checked to avoid spurious callbacks
            this.binding.enabledSwitch.setOnCheckedChangeListener(null);
            this.binding.enabledSwitch.setChecked(alarm.isEnabled());
            // The lambda captures this bind's alarm, so a recycled holder reports the item it
            // currently shows, not an earlier one.
            this.binding.enabledSwitch.setOnCheckedChangeListener((compoundButton, b) -> onToggleChanged(AlarmAdapter.this, alarm, compoundButton, b));
            this.binding.getRoot().setOnClickListener((view) -> onEditClick(AlarmAdapter.this, alarm, view));
            this.binding.getRoot().setOnLongClickListener((view) -> onDeleteClick(AlarmAdapter.this, alarm, view));
            // Disabled alarms are dimmed to half opacity. The switch stays fully opaque so it
            // still reads clearly as a control.
            float alpha = alarm.isEnabled() ? 1.0F : 0.5F;
            this.binding.timeLabel.setAlpha(alpha);
            this.binding.repeatLabel.setAlpha(alpha);
            this.binding.stationLabel.setAlpha(alpha);
        }
    }
}
