/*
 * Keeps an alarm credit count in the "HKRadio" SharedPreferences under the key alarm_credits, with
 * the preferences opened lazily on first use. consumeCredit spends one credit, while addCredit and
 * addWeeklyCredits add one or seven, capped at MAX_CREDITS. Each change reads the stored count,
 * computes the new value and writes it back with apply().
 */
package alarm;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 闹钟额度管理，额度保存在 SharedPreferences 中。
 *
 * === 业务规则 ===
 * - 最多累积 14 个额度
 * - 每周增加 7 个额度（不超过上限）
 * - 使用一次消耗 1 个额度
 */
public final class AlarmCredits {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        // ==================== 常量 ====================
        private static final String KEY_CREDITS = "alarm_credits";
        /**
         * This cap is applied by addCredit and addWeeklyCredits, and consumeCredit only lowers the
         * count, so changes made through this class keep it within 0-14.
         */
        private static final int MAX_CREDITS = 14;
        private static final int CREDITS_PER_WEEK = 7;

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

    /** 保存用户上下文（用于获取 SharedPreferences）。 */
    private final Context context;

    /** SharedPreferences，用到的时候才创建。 */
    private final Lazy preferences = LazyKt.lazy(() -> openPreferences(this));

    /**
     * 构造函数。
     *
     * @param context Android 上下文。
     */
    public AlarmCredits(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /** SharedPreferences 实例——懒加载（第一次访问时创建）。 */
    private SharedPreferences getPreferences() {
        return (SharedPreferences) preferences.getValue();
    }

    private static SharedPreferences openPreferences(AlarmCredits alarmCredits) {
        // Mode 0 is Context.MODE_PRIVATE, and the context is first used here, at the first
        // preferences access.
        return alarmCredits.context.getSharedPreferences("HKRadio", 0);
    }

    // ==================== 公开方法 ====================

    /** 可用额度数量。 */
    public int getCredits() {
        // A missing key reads as 0, so before any write there are no credits.
        return getPreferences().getInt(Companion.KEY_CREDITS, 0);
    }

    /** 每周发放的额度数量。 */
    public int getCreditsPerWeek() {
        return Companion.CREDITS_PER_WEEK;
    }

    /**
     * 是否有可用额度。
     *
     * @return 有额度时为 true。
     */
    public boolean hasCredits() {
        return getCredits() > 0;
    }

    /**
     * 消耗 1 个额度。
     *
     * @return 消耗成功返回 true，没额度时返回 false。
     */
    public boolean consumeCredit() {
        int current = getCredits();
        // At 0 nothing is written and false is returned.
        if (current > 0) {
            getPreferences().edit().putInt(Companion.KEY_CREDITS, current - 1).apply();
            return true;
        }
        return false;
    }

    /** 添加 1 个额度，上限 14 个。 */
    public void addCredit() {
        int current = getCredits();
        // At 14 the call does nothing, with no error or return value.
        if (current < Companion.MAX_CREDITS) {
            getPreferences().edit().putInt(Companion.KEY_CREDITS, current + 1).apply();
        }
    }

    /** 每周额度发放——上限 14 个。 */
    public void addWeeklyCredits() {
        int current = getCredits();
        // Example: 10 + 7 = 17 is capped to 14, while 3 + 7 gives 10.
        int newTotal = Math.min(current + Companion.CREDITS_PER_WEEK, Companion.MAX_CREDITS);
        getPreferences().edit().putInt(Companion.KEY_CREDITS, newTotal).apply();
    }
}
