/*
 * Checks that MainVS stops with NotFoundException when the mail sender setting is absent or when
 * one team image is missing, and that a later start with full assets still succeeds. Each image
 * case copies the launcher's team folder into its own temporary folder without one file.
 */
package cloud.normelin.icu.data;

import static org.junit.jupiter.api.Assertions.*;

import cloud.normelin.icu.MainVS;

import com.iizix.NotFoundException;
import com.iizix.prop.PropCnr;
import com.iizix.server.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartFailureTest {

  /**
   * Assets whose team folder lacks the named image file.
   */
  private static PropCnr assetsWithout(Path root, String missing) throws Exception {
    // Only the team folder is copied, so the temporary assets hold nothing else.
    Path team = Files.createDirectories(root.resolve("team"));
    try (Stream<Path> images = Files.list(Launcher.assets().path.resolve("team"))) {
      // Path.endsWith compares whole name elements, so "Alice-icon.png" leaves out only that file
      // and keeps Alice.png.
      for (Path image : images.filter(image -> !image.endsWith(missing)).toList()) {
        Files.copy(image, team.resolve(image.getFileName()));
      }
    }
    return new PropCnr(root);
  }

  @Test
  void startFailsWithoutTheMailSenderOrAnImage(@TempDir Path memberIconMissing, @TempDir Path ribIconMissing)
      throws Throwable {
    Launcher.addSampleMembers();
    // The setting is not set yet, so the message names ICU-MailSender.
    NotFoundException e = assertThrows(NotFoundException.class, () -> new MainVS(Launcher.assets()));
    assertTrue(e.getMessage().contains("ICU-MailSender"), e.getMessage());

    System.setProperty("iizix.mailsender.ICU-MailSender", "icu@localhost");
    // The message names Alice because she is the only member left without her icon.
    e = assertThrows(NotFoundException.class, () -> new MainVS(assetsWithout(memberIconMissing, "Alice-icon.png")));
    assertEquals("User Alice icon not found", e.getMessage());
    e = assertThrows(NotFoundException.class, () -> new MainVS(assetsWithout(ribIconMissing, "RIB-icon.png")));
    // Every member image is present here, so the failure comes from the RIB icon.
    assertEquals("RIB icon not found", e.getMessage());

    // A failed start leaves no half-built instance, so the next start sets up everything.
    new MainVS(Launcher.assets());
    assertNotNull(DBOps.iconRIB);
    assertNotNull(DBOps.systemTeamMember);
  }
}
