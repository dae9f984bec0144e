package app.alarm.ui;

import alarm.Alarm;

import R6.n_2;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Identity is decided by getId(), contents by Alarm equality. Alarm's equals must cover every
 * field bind displays, or changed rows will not redraw.
 */
public final class AlarmDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public boolean a(Object oldItem, Object newItem) {
        return isSameAlarm((Alarm) oldItem, (Alarm) newItem);
    }

    @Override
    public boolean b(Object oldItem, Object newItem) {
        return hasSameId((Alarm) oldItem, (Alarm) newItem);
    }

    public boolean isSameAlarm(Alarm oldItem, Alarm newItem) {
        n_2.e(oldItem, "oldItem");
        n_2.e(newItem, "newItem");

        return n_2.a(oldItem, newItem);
    }
    public boolean hasSameId(Alarm oldItem, Alarm newItem) {
        n_2.e(oldItem, "oldItem");
        n_2.e(newItem, "newItem");

        // Two alarms with the same id are treated as one row, so DiffUtil updates that row in
        // place instead of removing and reinserting it.
        return oldItem.getId() == newItem.getId();
    }
}
