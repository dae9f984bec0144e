package alarm;

/**
 * 闹钟调度接口——不绑定具体实现。
 */
public interface AlarmScheduler {

    /** 设置闹钟。 */
    void schedule(Alarm alarm);

    /** 取消闹钟。 */
    void cancel(Alarm alarm);
}
