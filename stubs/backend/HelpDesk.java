// Stand-in for the two hosted services that the app's SDK stand-ins talk to (see Backend): the help
// desk (the Zendesk Support SDK's server: sign-in with the JWT that the app's backend signs,
// requests with their comments, uploads, help-center articles and votes) and Firebase Remote
// Config's fetch. Its state lives in the Store's tables: helpdesk-users, helpdesk-sessions,
// helpdesk-requests, helpdesk-uploads, helpdesk-articles, helpdesk-votes and remote-config.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Req;
import backend.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static backend.Seed.map;

final class HelpDesk {

    static void register(Backend b) {
        Store s = b.store;
        seed(s);
        // The user_identifier is taken as the JWT itself and checked against the store's secret
        // right here; the Zendesk service instead posts that identifier to the account's JWT
        // endpoint and checks the JWT which that endpoint sends back.
        b.on("POST", "access/sdk/jwt", true, r -> {
            Map<String, Object> user = endUser(s, verify(s, r.str("user_identifier")));
            String token = s.hexId();
            s.table("helpdesk-sessions").put(token, map("id", token, "user", user.get("id")));
            return map("authentication", map("access_token", token));
        });
        b.on("GET", "api/mobile/requests", true, r -> {
            Object me = requester(s, r).get("id");
            List<String> statuses = Arrays.asList(r.str("status", "new,open,pending,hold,solved,closed").toLowerCase(Locale.ROOT).split(","));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> req : s.list("helpdesk-requests", null)) {
                if (me.equals(req.get("requester_id")) && statuses.contains(req.get("status"))) {
                    out.add(requestView(req));
                }
            }
            return map("requests", out);
        });
        b.on("POST", "api/mobile/requests", true, r -> {
            Map<String, Object> me = requester(s, r);
            Map<?, ?> in = r.body.get("request") instanceof Map ? (Map<?, ?>) r.body.get("request") : Map.of();
            Map<?, ?> comment = in.get("comment") instanceof Map ? (Map<?, ?>) in.get("comment") : Map.of();
            String subject = in.get("subject") == null ? "" : in.get("subject").toString().trim();
            String body = comment.get("body") == null ? "" : comment.get("body").toString().trim();
            if (subject.isEmpty() || body.isEmpty()) {
                throw new ApiError(422, "RecordInvalid", subject.isEmpty() ? "Subject: cannot be blank" : "Description: cannot be blank");
            }
            List<Map<String, Object>> attachments = new ArrayList<>();
            for (Object token : comment.get("uploads") instanceof List ? (List<?>) comment.get("uploads") : List.of()) {
                Map<String, Object> upload = s.table("helpdesk-uploads").get(String.valueOf(token));
                if (upload == null || !me.get("id").equals(upload.get("_owner"))) {
                    throw new ApiError(422, "RecordInvalid", "Attachment " + token + " is not an upload of yours");
                }
                attachments.add(map("file_name", upload.get("file_name"), "content_type", upload.get("content_type"), "size", upload.get("size")));
            }
            Map<String, Object> req = s.add("helpdesk-requests", null, map("requester_id", me.get("id"), "subject", subject,
                    "description", body, "status", "new", "tags", in.get("tags") == null ? List.of() : in.get("tags"),
                    "custom_fields", in.get("custom_fields") == null ? List.of() : in.get("custom_fields"),
                    "comments", new ArrayList<>(List.of(comment(s, me.get("id"), body, attachments)))));
            return map("request", requestView(req));
        });
        b.on("GET", "api/mobile/requests/{id}/comments", true, r -> {
            Map<String, Object> req = s.get("helpdesk-requests", r.str("id"), null);
            if (!requester(s, r).get("id").equals(req.get("requester_id"))) {
                throw new ApiError(404, "RecordNotFound", "Not found");
            }
            List<Map<String, Object>> users = new ArrayList<>();
            for (Object comment : (List<?>) req.get("comments")) {
                Map<String, Object> u = s.table("helpdesk-users").get(String.valueOf(((Map<?, ?>) comment).get("author_id")));
                if (u != null && !users.stream().anyMatch(x -> x.get("id").equals(u.get("id")))) {
                    users.add(map("id", u.get("id"), "name", u.get("name"), "agent", u.get("agent")));
                }
            }
            return map("comments", req.get("comments"), "users", users);
        });
        b.on("POST", "api/mobile/uploads", true, r -> {
            Map<String, Object> me = requester(s, r);
            if (r.raw.length == 0) {
                throw new ApiError(422, "RecordInvalid", "The file is empty");
            }
            String token = s.hexId();
            s.table("helpdesk-uploads").put(token, map("token", token, "file_name", r.str("filename", "file"),
                    "content_type", r.headers.getOrDefault("content-type", "application/octet-stream"), "size", r.raw.length, "_owner", me.get("id")));
            return map("upload", map("token", token, "attachment", map("file_name", r.str("filename", "file"), "size", r.raw.length)));
        });
        b.on("DELETE", "api/mobile/uploads/{token}", true, r -> {
            Map<String, Object> upload = s.table("helpdesk-uploads").get(r.str("token"));
            if (upload == null || !requester(s, r).get("id").equals(upload.get("_owner"))) {
                throw new ApiError(404, "RecordNotFound", "Not found");
            }
            s.table("helpdesk-uploads").remove(r.str("token"));
            return Routes.empty();
        });
        // Every matching article comes back in one response, with the agents always attached as
        // users; the Zendesk Help Center API pages this list (page, per_page, next_page, count)
        // and adds users only when the request asks for them with include=users.
        b.on("GET", "api/v2/help_center/{locale}/articles", true, r -> {
            requester(s, r);
            List<String> labels = r.str("label_names") == null ? List.of() : Arrays.asList(r.str("label_names").split(","));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> article : s.table("helpdesk-articles").values()) {
                if (article.get("locale").equals(r.str("locale")) && (labels.isEmpty() || ((List<?>) article.get("label_names")).stream().anyMatch(labels::contains))) {
                    out.add(articleView(s, article));
                }
            }
            return map("articles", out, "users", authors(s));
        });
        b.on("GET", "api/v2/help_center/{locale}/articles/{id}", true, r -> {
            requester(s, r);
            Map<String, Object> article = s.get("helpdesk-articles", r.str("id"), null);
            if (!article.get("locale").equals(r.str("locale"))) {
                throw new ApiError(404, "RecordNotFound", "No translation of article " + r.str("id") + " in " + r.str("locale"));
            }
            return map("article", articleView(s, article), "users", authors(s));
        });
        b.on("POST", "api/v2/help_center/articles/{id}/up|api/v2/help_center/articles/{id}/down", true, r -> {
            Object me = requester(s, r).get("id");
            Map<String, Object> article = s.get("helpdesk-articles", r.str("id"), null);
            int value = r.path.endsWith("/up") ? 1 : -1;
            // The vote id here is a string of the article id and the user id joined by a colon;
            // Zendesk gives each vote its own numeric id.
            String key = article.get("id") + ":" + me;
            s.table("helpdesk-votes").put(key, map("id", key, "item_id", article.get("id"), "user_id", me, "value", value));
            return map("vote", map("id", key, "item_id", Long.parseLong((String) article.get("id")), "user_id", me, "value", value));
        });
        // The request body is never read, so every stored key comes back for any app instance;
        // Remote Config's fetch evaluates the template's conditions for the calling instance
        // before it picks the values it returns.
        b.on("POST", "v1/projects/{project}/namespaces/firebase:fetch", true, r -> {
            Map<String, Object> entries = new LinkedHashMap<>();
            for (Map<String, Object> e : s.table("remote-config").values()) {
                entries.put((String) e.get("id"), e.get("value"));
            }
            return map("entries", entries, "state", entries.isEmpty() ? "NO_TEMPLATE" : "UPDATE");
        });
    }

    /** The claims of a JWT that this backend signed (Store.jwt); a token with another signature is refused. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> verify(Store s, String jwt) throws Exception {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length == 3) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(s.secret, "HmacSHA256"));
            String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
            if (signature.equals(parts[2])) {
                return Backend.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
            }
        }
        throw new ApiError(401, "invalid_token", "The JWT is not signed by this account's backend");
    }

    /** The help desk's own user for the app user a JWT names (external_id), made on first sign-in as the help desk does. */
    static synchronized Map<String, Object> endUser(Store s, Map<String, Object> claims) {
        String external = String.valueOf(claims.get("external_id"));
        for (Map<String, Object> u : s.table("helpdesk-users").values()) {
            if (external.equals(u.get("external_id"))) {
                u.put("name", claims.get("name"));
                u.put("email", claims.get("email"));
                return u;
            }
        }
        String id = s.nextId();
        Map<String, Object> u = map("id", Long.parseLong(id), "external_id", external, "name", claims.get("name"), "email", claims.get("email"), "agent", false);
        s.table("helpdesk-users").put(id, u);
        return u;
    }

    /** The signed-in end user of a help-desk session (the Bearer token from access/sdk/jwt). */
    static Map<String, Object> requester(Store s, Req r) {
        Map<String, Object> session = r.token == null ? null : s.table("helpdesk-sessions").get(r.token);
        if (session == null) {
            throw new ApiError(401, "Unauthorized", "Sign in to the help desk first");
        }
        return s.table("helpdesk-users").get(String.valueOf(session.get("user")));
    }

    static Map<String, Object> comment(Store s, Object authorId, String body, List<Map<String, Object>> attachments) {
        return map("id", Long.parseLong(s.nextId()), "author_id", authorId, "body", body, "attachments", attachments, "created_at", Store.now());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> requestView(Map<String, Object> req) {
        List<Map<String, Object>> comments = (List<Map<String, Object>>) req.get("comments");
        Map<String, Object> last = comments.get(comments.size() - 1);
        return map("id", req.get("id"), "requester_id", req.get("requester_id"), "subject", req.get("subject"), "description", req.get("description"),
                "status", req.get("status"), "tags", req.get("tags"), "custom_fields", req.get("custom_fields"), "created_at", req.get("created_at"),
                "updated_at", req.get("updated_at"), "public_updated_at", last.get("created_at"), "comment_count", comments.size(), "last_comment", last);
    }

    static Map<String, Object> articleView(Store s, Map<String, Object> article) {
        int sum = 0;
        int count = 0;
        for (Map<String, Object> vote : s.table("helpdesk-votes").values()) {
            if (article.get("id").equals(vote.get("item_id"))) {
                sum += (Integer) vote.get("value");
                count++;
            }
        }
        Map<String, Object> view = Routes.view(article);
        view.put("id", Long.parseLong((String) article.get("id")));
        view.put("vote_sum", sum);
        view.put("vote_count", count);
        return view;
    }

    static List<Map<String, Object>> authors(Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : s.table("helpdesk-users").values()) {
            if (Boolean.TRUE.equals(u.get("agent"))) {
                out.add(map("id", u.get("id"), "name", u.get("name")));
            }
        }
        return out;
    }

    /**
     * The help center's agent and articles (labelled with the issue values that the ticket fields
     * offer, and "suggested" for the help center's home), and the Remote Config values of the
     * deployed app: each key the app reads, except crypto_info_ph and crypto_copy, which it
     * leaves unset so that the app keeps its bundled list and copy.
     */
    static void seed(Store s) {
        String agentId = s.nextId();
        s.table("helpdesk-users").put(agentId, map("id", Long.parseLong(agentId), "external_id", "", "name", "Wallet Support", "email", "support@wallet.example", "agent", true));
        article(s, agentId, "How do I cash in over the counter?", "<p>Choose <b>Cash in</b>, pick an outlet and an amount, then pay the reference number at the counter. "
                + "Your wallet is credited within an hour.</p>", "cash_in", "suggested");
        article(s, agentId, "How long does a bank cash-out take?", "<p>Bank transfers arrive within 1-2 banking days. "
                + "You can follow the order in your history.</p>", "cash_out", "suggested");
        article(s, agentId, "Which fees apply to my wallet?", "<p>Sending to another wallet is free. Cash-in and cash-out fees are shown before you confirm.</p>",
                "fees", "suggested");
        config(s, "enable_price_alerts", "true");
        config(s, "use_mfa_transfer", "true");
        config(s, "use_mfa_sell_order", "true");
        config(s, "Vision", "{\"min_face_size\":\"0.15\",\"min_brightness_limit\":\"20\",\"max_brightness_limit\":\"85\",\"min_eye_open_probability\":\"55\","
                + "\"max_head_rotation_angle\":\"20\",\"max_head_tilt_angle\":\"35\",\"min_head_up_down_angle\":\"-20\",\"max_head_up_down_angle\":\"15\"}");
    }

    static void article(Store s, String authorId, String title, String body, String... labels) {
        s.add("helpdesk-articles", null, map("title", title, "body", body, "author_id", Long.parseLong(authorId), "label_names", List.of(labels),
                "locale", "en-us", "section_id", 360000008041L));
    }

    static void config(Store s, String key, String value) {
        s.table("remote-config").put(key, map("id", key, "value", value));
    }

    private HelpDesk() {
    }
}
