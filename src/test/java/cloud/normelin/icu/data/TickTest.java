/*
 * Starts the app, adds one listener that counts and counts down a latch, adds and removes another,
 * then waits for a real tick. Stopping the server afterwards must end DBOps so that getInstance
 * throws, with the kept listener having run only once.
 */
package cloud.normelin.icu.data;

import static org.junit.jupiter.api.Assertions.*;

import cloud.normelin.icu.MainVS;

import com.iizix.server.Launcher;
import com.iizix.server.ServerShell;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TickTest {

  /**
   * Takes two real 20 second ticks.
   */
  @Test
  void ticksRunTheListenersUntilTheServerStops() throws Throwable {
    System.setProperty("iizix.mailsender.ICU-MailSender", "icu@localhost");
    Launcher.addSampleMembers();
    new MainVS(Launcher.assets());
    DBOps dbOps = DBOps.getInstance();

    CountDownLatch ticked = new CountDownLatch(1);
    AtomicInteger runs = new AtomicInteger();
    // Adds 1 if it ever runs, which would turn the expected 10 into 11.
    Runnable removed = runs::incrementAndGet;
    dbOps.addListener(() -> {
      runs.addAndGet(10);
      ticked.countDown();
    });
    dbOps.addListener(removed);
    dbOps.removeListener(removed);
    // 25 seconds leaves room for one 20 second tick.
    assertTrue(ticked.await(25, TimeUnit.SECONDS));
    assertSame(dbOps, DBOps.getInstance());

    // Returns once the pending tick has fired while the server was stopping.
    ServerShell.getInstance().stop();
    assertEquals("The DBOps instance is STOPPED", assertThrows(IllegalStateException.class, DBOps::getInstance).getMessage());
    // 10 means the kept listener ran once and the removed one never; the tick that fires while the
    // server stops runs no listener.
    assertEquals(10, runs.get());
  }
}
