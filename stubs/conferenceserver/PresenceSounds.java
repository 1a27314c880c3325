/*
 * Stand-in for the conference server's sound files (the URLs the presence page hands over in
 * appReady): each file of a folder is served at /audio/<file name>, read when it is asked for.
 */
package conferenceserver;

import java.io.File;
import java.nio.file.Files;

public class PresenceSounds {

    public PresenceSounds(ConferenceServer server, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            server.route("/audio/" + file.getName(),
                    (method, params) -> file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        }
    }
}
