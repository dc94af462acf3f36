package cloud.normelin.icu.data;

/**
 * The mission's progress over its window, DBOps.startDateTimeMillis to stopDateTimeMillis.
 */
public class MissionData implements Cloneable {

  /**
   * The whole percent of the window elapsed at the current time plus DBOps.timeOffset: 0 before
   * it, 100 after it.
   */
  public int getCompletedPercentage() {
    // Example: a 10 day window with 2.5 days elapsed gives 25. Integer division truncates, so
    // 99.9% shows 99.
    long elapsed = System.currentTimeMillis() + DBOps.timeOffset - DBOps.startDateTimeMillis;
    long window = DBOps.stopDateTimeMillis - DBOps.startDateTimeMillis;
    return (int)Math.max(0, Math.min(100, elapsed * 100 / window));
  }

  @Override
  public MissionData clone() {
    try {
      return (MissionData)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
