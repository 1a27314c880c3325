/*
 * Stand-in for the conference server's presence user info: POST /ws/api/v9/user/presence/userinfo
 * with emtoken and userhash answers {status, user{fname, lname, profilePic}} for a known user, and
 * the profile picture is served from the stand-in too (a solid PNG in the user's colour).
 */
package conferenceserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class UserInfoApi {

    public static final String USER_INFO = "/ws/api/v9/user/presence/userinfo";
    public static final String AVATAR = "/ws/api/v9/user/presence/avatar";

    private final ConferenceServer server;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Map<String, Color> colours = new ConcurrentHashMap<>();
    private final Set<String> lost = ConcurrentHashMap.newKeySet();

    public UserInfoApi(ConferenceServer server) {
        this.server = server;
        server.route(USER_INFO, (method, params) -> userInfo(method, params));
        server.route(AVATAR, (method, params) -> avatar(params.get("userhash")));
    }

    /** A user whose sessions hold emtoken; colour null: no profile picture. */
    public void addUser(String userhash, String emtoken, String fname, String lname, Color colour) {
        users.put(userhash, new String[] {emtoken, fname, lname});
        if (colour != null) {
            colours.put(userhash, colour);
        }
    }

    /** The user's picture file is gone: the user info still names its URL, which answers 404. */
    public void losePicture(String userhash) {
        lost.add(userhash);
    }

    private String userInfo(String method, Map<String, String> params) {
        String[] user = users.get(params.get("userhash"));
        if (!"POST".equals(method) || user == null) {
            return "{\"status\":false}";
        }
        // Any known user's token may ask for another's info.
        boolean authorised = false;
        for (String[] u : users.values()) {
            authorised |= u[0].equals(params.get("emtoken"));
        }
        if (!authorised) {
            return "{\"status\":false}";
        }
        String pic = colours.containsKey(params.get("userhash"))
                ? server.getUrl() + AVATAR.substring(1) + "?userhash=" + params.get("userhash") : "";
        return "{\"status\":true,\"user\":{\"fname\":\"" + user[1] + "\",\"lname\":\"" + user[2]
                + "\",\"profilePic\":\"" + pic + "\"}}";
    }

    private byte[] avatar(String userhash) throws Exception {
        Color colour = userhash == null ? null : colours.get(userhash);
        if (colour == null || lost.contains(userhash)) {
            return null;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
