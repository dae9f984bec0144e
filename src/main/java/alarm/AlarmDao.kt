package alarm

import kotlinx.coroutines.flow.Flow

/**
 * 闹钟数据访问对象，实现见 AlarmDaoImpl。
 */
interface AlarmDao {

    /** 按 hour、minute 排序观察全部闹钟。 */
    fun observeAll(): Flow<List<Alarm>>

    /** 查询所有已启用的闹钟。 */
    suspend fun getEnabledAlarms(): List<Alarm>

    /** 按 id 查询闹钟，不存在时结果为 null。 */
    suspend fun getAlarmById(id: Long): Alarm?

    /**
     * 插入或替换闹钟，结果为生成的主键 ID。
     */
    suspend fun insert(alarm: Alarm): Long

    /**
     * Rewrites every column of the row whose id equals alarm.getId(). If no row has that id,
     * nothing changes.
     */
    suspend fun update(alarm: Alarm)

    /**
     * Matches on id alone; the other fields are ignored.
     */
    suspend fun delete(alarm: Alarm)

    /**
     * 更新启用状态——只改 isEnabled 字段，不需要 Alarm 对象。
     */
    suspend fun setEnabled(id: Long, enabled: Boolean)
}
