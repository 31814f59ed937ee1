package standin.links;

import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for the deep-link service, which cannot be reached here: the network layer that the
 * deep-link library is given with Branch.setBranchRemoteInterface. It answers the library's session
 * requests from a JSON data file of links ({"domain": ..., "links": {ID: {link data}}}):
 * <pre>
 *   POST .../v1/install, .../v1/open   a session; when the request names a link (link_identifier,
 *                                      the link_click_id of the URI that opened the app), with that
 *                                      link's data, else with no link data
 *   POST .../v1/close                  ends the session
 * </pre>
 * An install gets a new identity and device id, an open keeps those it sends. Other requests are
 * refused (404).
 */
public class LinkServiceStandIn extends BranchRemoteInterface {

    public static final String DEFAULT_DATA = "stubs/standin/links/links.json";

    private final JSONObject data;

    public LinkServiceStandIn(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public BranchResponse doRestfulGet(String url) {
        return refuse(url);
    }

    @Override
    public BranchResponse doRestfulPost(String url, JSONObject payload) {
        boolean install = url.endsWith("/v1/install");
        if (url.endsWith("/v1/close")) {
            return new BranchResponse("{}", 200);
        } else if (!install && !url.endsWith("/v1/open")) {
            return refuse(url);
        }
        try {
            JSONObject link = data.getJSONObject("links").optJSONObject(payload.optString("link_identifier"));
            JSONObject linkData = new JSONObject(link == null ? "{}" : link.toString())
                    .put("+clicked_branch_link", link != null)
                    .put("+is_first_session", install);
            String identity = payload.optString("identity_id", newId());
            JSONObject session = new JSONObject()
                    .put("session_id", newId())
                    .put("identity_id", identity)
                    .put("device_fingerprint_id", payload.optString("device_fingerprint_id", newId()))
                    .put("link", data.getString("domain") + "/?%24identity_id=" + identity)
                    .put("data", linkData.toString());
            return new BranchResponse(session.toString(), 200);
        } catch (JSONException e) {
            return new BranchResponse(error(e.getMessage()), 500);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static BranchResponse refuse(String url) {
        return new BranchResponse(error("Not served here: " + url), 404);
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":" + JSONObject.quote(message) + "}}";
    }
}
