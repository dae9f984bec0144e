/*
 * Holds one alarm as an immutable value (time, up to three station names, enable flag, weekday
 * repeat mask, label and creation time) and works out when it should next fire. nextTriggerTime
 * uses isOneTime and isRepeatingOn to turn hour, minute and the repeatDays mask into epoch
 * milliseconds in the default time zone. repeatDescription renders the same mask as text. Changes
 * are made by building a new instance through copyWith or copyDefault, and equals, hashCode and
 * toString cover all ten fields, which AlarmDaoImpl also maps one-to-one onto columns of the
 * alarms table.
 */
package alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 闹钟实体（Kotlin data class：equals / hashCode / toString / copy）。
 *
 * 默认值：id=0，backupStation1/2=null，isEnabled=true，repeatDays=0，label=""，createdAt=当前时间。
 */
public final class Alarm {

    public static final Companion companion = new Companion(null);

    /**
     * 0 means not yet stored: the DAO insert turns 0 into NULL so the database assigns a key, and
     * the default-argument constructor uses 0 when mask bit 0x1 is set.
     */
    private final long id;

    /**
     * nextTriggerTime combines this with minute and sets seconds and milliseconds to zero, so
     * triggers fall on whole minutes.
     */
    private final int hour;

    private final int minute;

    private final String primaryStation;

    private final String backupStation1;

    private final String backupStation2;

    /**
     * The DAO stores this as 1 or 0, and getEnabledAlarms selects only rows where it is 1.
     */
    private final boolean isEnabled;

    /** Bitmask: bit 0=Sun, 1=Mon, ... bit 6=Sat. 0=one-time, 0x7F=every day */
    private final int repeatDays;

    private final String label;

    /**
     * Epoch milliseconds; the default-argument constructor fills it from
     * System.currentTimeMillis() when mask bit 0x200 is set.
     */
    private final long createdAt;

    /**
     * @param id             主键（自增）
     * @param hour           小时（0-23）
     * @param minute         分钟（0-59）
     * @param primaryStation 主台
     * @param backupStation1 备台 1
     * @param backupStation2 备台 2
     * @param isEnabled      是否启用
     * @param repeatDays     重复位掩码
     * @param label          备注标签
     * @param createdAt      创建时间戳
     */
    public Alarm(
            long id,
            int hour,
            int minute,
            String primaryStation,
            String backupStation1,
            String backupStation2,
            boolean isEnabled,
            int repeatDays,
            String label,
            long createdAt
    ) {
        // Only primaryStation and label go through checkNotNullParameter. The two backup stations
        // may be null, and hashCode, toString and the DAO binding all handle them as nullable.
        Intrinsics.checkNotNullParameter(primaryStation, "primaryStation");
        Intrinsics.checkNotNullParameter(label, "label");
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.primaryStation = primaryStation;
        this.backupStation1 = backupStation1;
        this.backupStation2 = backupStation2;
        this.isEnabled = isEnabled;
        this.repeatDays = repeatDays;
        this.label = label;
        this.createdAt = createdAt;
    }

    /**
     * 默认参数构造：mask 中置位的参数改用默认值。
     * hour、minute、primaryStation 没有默认值。
     */
    public Alarm(long id, int hour, int minute, String primaryStation,
                 String backupStation1, String backupStation2, boolean isEnabled,
                 int repeatDays, String label, long createdAt, int mask, DefaultConstructorMarker marker) {
        // Each set mask bit replaces one argument with its default: 0x1 id, 0x10 and 0x20 the
        // backups, 0x40 isEnabled, 0x80 repeatDays, 0x100 label, 0x200 createdAt. Example: mask
        // 0x301 gives id 0, label "" and the current time as createdAt, keeping the other
        // arguments.
        this((mask & 1) != 0 ? 0L : id, hour, minute, primaryStation,
                (mask & 0x10) != 0 ? null : backupStation1,
                (mask & 0x20) != 0 ? null : backupStation2,
                (mask & 0x40) != 0 ? true : isEnabled,
                (mask & 0x80) != 0 ? 0 : repeatDays,
                (mask & 0x100) != 0 ? "" : label,
                (mask & 0x200) != 0 ? System.currentTimeMillis() : createdAt);
    }

    public long getId() { return id; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public String getPrimaryStation() { return primaryStation; }
    public String getBackupStation1() { return backupStation1; }
    public String getBackupStation2() { return backupStation2; }
    public boolean isEnabled() { return isEnabled; }
    public int getRepeatDays() { return repeatDays; }
    public String getLabel() { return label; }
    public long getCreatedAt() { return createdAt; }

    /**
     * 计算下次触发时间（毫秒）。
     */
    public long nextTriggerTime() {
        // now and target are read separately, so target keeps today's date and only its time of
        // day is replaced below.
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);

        if (isOneTime()) {
            // A one-time alarm whose time is at or before now moves to tomorrow. Example: at
            // 08:30, an 08:00 alarm gives tomorrow 08:00, while a 09:00 alarm gives today 09:00.
            if (target.before(now) || target.equals(now)) {
                target.add(Calendar.DAY_OF_YEAR, 1);
            }
            return target.getTimeInMillis();
        }

        // 遍历未来 8 天找到最近的符合 repeatDays 的日期
        for (int i = 0; i < 8; i++) {
            // Offsets 0 to 7 cover today plus a full week, so today's weekday comes round again at
            // i=7. Example: mask 0x02 (Mon only), now Monday 09:00, alarm 08:00: i=0 is skipped as
            // past, and i=7 is next Monday, which matches.
            Calendar candidate = Calendar.getInstance();
            candidate.set(Calendar.HOUR_OF_DAY, hour);
            candidate.set(Calendar.MINUTE, minute);
            candidate.set(Calendar.SECOND, 0);
            candidate.set(Calendar.MILLISECOND, 0);
            candidate.add(Calendar.DAY_OF_YEAR, i);

            // Only today can be skipped for lying in the past. A candidate exactly equal to now is
            // kept, whereas the one-time branch moves an equal time to tomorrow.
            if (i == 0 && candidate.before(now)) continue;

            // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, which is the numbering isRepeatingOn
            // expects.
            int dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK);
            if (isRepeatingOn(dayOfWeek)) {
                return candidate.getTimeInMillis();
            }
        }
        // Fallback: today at the alarm time
        return target.getTimeInMillis();
    }

    /** 是否单次闹钟（repeatDays == 0）。 */
    public boolean isOneTime() { return repeatDays == 0; }

    /** 指定的 Calendar.DAY_OF_WEEK 值是否在 repeatDays 中。 */
    public boolean isRepeatingOn(int calendarDay) {
        // Android Calendar: SUNDAY=1, MONDAY=2, ..., SATURDAY=7
        // bit 0=Sun...bit 6=Sat
        int bit = 1 << (calendarDay - 1);
        // Example: Calendar.MONDAY is 2, so bit = 1 << 1 = 0x02. With repeatDays 0x3E the AND is
        // nonzero and the result is true.
        return (repeatDays & bit) != 0;
    }

    /** 重复描述文本。 */
    public String repeatDescription() {
        // 0x3E is bits 1-5 (Mon-Fri) and 0x41 is bits 0 and 6 (Sun and Sat); any other nonzero
        // mask is spelled out day by day.
        switch (repeatDays) {
            case 0:    return "One time";
            case 0x7F: return "Every day";
            case 0x3E: return "Weekdays";
            case 0x41: return "Weekends";
            default: {
                List<String> days = new ArrayList<>();
                if (isRepeatingOn(1)) days.add("Sun");
                if (isRepeatingOn(2)) days.add("Mon");
                if (isRepeatingOn(3)) days.add("Tue");
                if (isRepeatingOn(4)) days.add("Wed");
                if (isRepeatingOn(5)) days.add("Thu");
                if (isRepeatingOn(6)) days.add("Fri");
                if (isRepeatingOn(7)) days.add("Sat");
                // Days come out Sunday first. A limit of -1 means no truncation, so the "..."
                // marker is not used. Example: 0x15 (bits 0, 2, 4) gives "Sun, Tue, Thu".
                return CollectionsKt.joinToString(days, ", ", "", "", -1, "...", null);
            }
        }
    }

    /**
     * 不可变修改副本（Kotlin data class 的 copy）。
     */
    public Alarm copyWith(
            long id, int hour, int minute,
            String primaryStation,
            String backupStation1,
            String backupStation2,
            boolean isEnabled, int repeatDays,
            String label, long createdAt
    ) {
        // These are the same non-null checks as the primary constructor, so a copy fails only
        // where construction would.
        Intrinsics.checkNotNullParameter(primaryStation, "primaryStation");
        Intrinsics.checkNotNullParameter(label, "label");
        return new Alarm(id, hour, minute, primaryStation,
                backupStation1, backupStation2, isEnabled, repeatDays, label, createdAt);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Alarm)) return false;
        Alarm other = (Alarm) o;
        return id == other.id
                && hour == other.hour
                && minute == other.minute
                && Intrinsics.areEqual(primaryStation, other.primaryStation)
                && Intrinsics.areEqual(backupStation1, other.backupStation1)
                && Intrinsics.areEqual(backupStation2, other.backupStation2)
                && isEnabled == other.isEnabled
                && repeatDays == other.repeatDays
                && Intrinsics.areEqual(label, other.label)
                && createdAt == other.createdAt;
    }

    @Override
    public int hashCode() {
        // Fields are folded in with factor 31 in the order equals compares them, and a null backup
        // adds 0, so equal alarms hash equally.
        int result = Long.hashCode(id);
        result = 31 * result + hour;
        result = 31 * result + minute;
        result = 31 * result + primaryStation.hashCode();
        result = 31 * result + (backupStation1 == null ? 0 : backupStation1.hashCode());
        result = 31 * result + (backupStation2 == null ? 0 : backupStation2.hashCode());
        result = 31 * result + Boolean.hashCode(isEnabled);
        result = 31 * result + repeatDays;
        result = 31 * result + label.hashCode();
        result = 31 * result + Long.hashCode(createdAt);
        return result;
    }

    @Override
    public String toString() {
        return "Alarm(id=" + id
                + ", hour=" + hour
                + ", minute=" + minute
                + ", primaryStation=" + primaryStation
                + ", backupStation1=" + backupStation1
                + ", backupStation2=" + backupStation2
                + ", isEnabled=" + isEnabled
                + ", repeatDays=" + repeatDays
                + ", label=" + label
                + ", createdAt=" + createdAt + ")";
    }

    /** copy 的默认参数形式：mask 中置位的参数改用 original 的字段值。 */
    public static Alarm copyDefault(Alarm original, long id, int hour, int minute,
                                     String primaryStation, String backupStation1,
                                     String backupStation2, boolean isEnabled,
                                     int repeatDays, String label, long createdAt,
                                     int mask, Object marker) {
        // A set mask bit keeps the original's field and a clear bit takes the argument, with 0x1
        // id through 0x200 createdAt in parameter order. Example: mask 0x3BF keeps every field
        // except isEnabled (0x40), which comes from the argument.
        return original.copyWith(
                (mask & 1) != 0 ? original.id : id,
                (mask & 2) != 0 ? original.hour : hour,
                (mask & 4) != 0 ? original.minute : minute,
                (mask & 8) != 0 ? original.primaryStation : primaryStation,
                (mask & 0x10) != 0 ? original.backupStation1 : backupStation1,
                (mask & 0x20) != 0 ? original.backupStation2 : backupStation2,
                (mask & 0x40) != 0 ? original.isEnabled : isEnabled,
                (mask & 0x80) != 0 ? original.repeatDays : repeatDays,
                (mask & 0x100) != 0 ? original.label : label,
                (mask & 0x200) != 0 ? original.createdAt : createdAt);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
