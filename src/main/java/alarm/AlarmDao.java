package alarm;

/**
 * 闹钟数据访问对象，实现见 AlarmDaoImpl。
 */
public interface AlarmDao {

    /** 按 hour、minute 排序观察全部闹钟。 */
    e7.e_2 observeAll();

    /** 查询所有已启用的闹钟。 */
    Object getEnabledAlarms(G6.e_2 continuation);

    /** 按 id 查询闹钟，不存在时结果为 null。 */
    Object getAlarmById(long id, G6.e_2 continuation);

    /**
     * 插入或替换闹钟，结果为生成的主键 ID。
     */
    Object insert(Alarm alarm, G6.e_2 continuation);

    /**
     * Rewrites every column of the row whose id equals alarm.getId(). If no row has that id,
     * nothing changes.
     */
    Object update(Alarm alarm, G6.e_2 continuation);

    /**
     * Matches on id alone; the other fields are ignored.
     */
    Object delete(Alarm alarm, G6.e_2 continuation);

    /**
     * 更新启用状态——只改 isEnabled 字段，不需要 Alarm 对象。
     */
    Object setEnabled(long id, boolean enabled, G6.e_2 continuation);
}
