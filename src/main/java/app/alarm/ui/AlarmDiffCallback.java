/*
 * Tells the ListAdapter how to compare two alarm lists: two alarms are the same row when their ids
 * match, and that row is unchanged when the two Alarm objects are equal by equals. DiffUtil asks
 * areContentsTheSame only for pairs that areItemsTheSame has matched, so equality decides whether
 * an existing row is rebound.
 */
package app.alarm.ui;

import alarm.Alarm;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class AlarmDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return isSameAlarm((Alarm) oldItem, (Alarm) newItem);
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return hasSameId((Alarm) oldItem, (Alarm) newItem);
    }

    public boolean isSameAlarm(Alarm oldItem, Alarm newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");

        return Intrinsics.areEqual(oldItem, newItem);
    }
    public boolean hasSameId(Alarm oldItem, Alarm newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");

        return oldItem.getId() == newItem.getId();
    }
}
