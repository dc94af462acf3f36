package cloud.normelin.icu;

import cloud.normelin.icu.data.DBOps;

import com.iizix.prop.PropCnr;

/**
 * The app's start: the server creates it with the app's assets (icu:/).
 */
public class MainVS {

  /**
   * Logs how the timer cycle of DBOps ends; the setting icu.trace turns it on.
   */
  public static boolean useTraceMode = Boolean.getBoolean("icu.trace");

  /**
   * The whole start happens in DBOps.getInstance; whatever it throws fails the app's start.
   */
  public MainVS(PropCnr assets) throws Throwable {
    DBOps.getInstance(assets);
  }
}
