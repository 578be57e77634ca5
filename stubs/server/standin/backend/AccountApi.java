/* Stand-in for the app's backend, account area: registration (3), sign-in (2), session
 * validation (1), guest device check (0), purchase notices (5: a store receipt that agrees with
 * the notice and that the store signed upgrades the account's plan; the store stand-in's public
 * key is store-public-key.pem) and the last subscription (60). */
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Each handler the constructor binds to the backend server reads the request's parameters and its
 * calling member, and answers with a JSON object built by obj or by error. All handlers share the
 * Store: sign-in and registration open a session there, and purchases and validation read or
 * change the account that store.root gives for a member. The plan fields in replies come from that
 * account, while the member id, session and route counts come from the member itself.
 */
final class AccountApi extends Api {

    /** Routes a guest device may plan in a month. */
    static final int GUEST_ROUTES_PER_MONTH = 10;
    /** The store's public key (X.509 PEM), a class path resource beside this class. */
    static final String STORE_KEY = "store-public-key.pem";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Binds each method and route name to its handler; a route not listed here has no handler in
     * this API.
     */
    AccountApi(BackendServer server, Store store) {
        super(server, store);
        server.on("POST", "url_verify_device", this::verifyDevice);
        server.on("GET", "url_validate_session", this::validate);
        server.on("POST", "url_authentication", this::authenticate);
        server.on("POST", "url_registration", this::register);
        server.on("POST", "url_user_license", this::purchase);
        server.on("GET", "url_get_last_subscription", this::lastSubscription);
    }

    Object verifyDevice(Request r) {
        // The remainder is not clamped, so a device with 12 routes planned gets 10 - 12 = -2
        // remaining.
        int planned = store.routesPlannedThisMonth(r.caller);
        return obj("status", true, "routes_planned_this_month", planned,
                "routes_remaining_this_month", GUEST_ROUTES_PER_MONTH - planned);
    }

    Object authenticate(Request r) {
        String email = r.param("email");
        String password = r.param("password");
        // Only a missing parameter is refused here; an empty password is checked against the
        // member's like any other.
        if (email == null || password == null) {
            return error("E-mail and password are required");
        }
        Store.Member m = store.memberByEmail(email);
        // An unknown e-mail and a wrong password give the same message.
        if (m == null || !password.equals(m.password)) {
            return error("Wrong e-mail or password");
        }
        return signIn(m);
    }

    Object register(Request r) {
        String email = r.param("email", "").trim();
        String password = r.param("password", "");
        // The checks run in this order and the first failing one gives the reply, so a request
        // with no names is refused before its e-mail is looked at.
        if (r.param("first_name") == null || r.param("last_name") == null) {
            return error("First and last name are required");
        }
        if (!EMAIL.matcher(email).matches()) {
            return error("The e-mail address is not valid");
        }
        if (store.memberByEmail(email) != null) {
            return error("An account with this e-mail already exists");
        }
        // "abc12" fails on length; "abc123" passes only when password_confirm is also "abc123".
        if (password.length() < 6 || !password.equals(r.param("password_confirm"))) {
            return error("The password must have 6 characters or more and match its confirmation");
        }
        Store.Member m = new Store.Member();
        m.id = store.newNumber();
        m.email = email;
        m.password = password;
        m.firstName = r.param("first_name");
        m.lastName = r.param("last_name");
        // A random UUID without its hyphens, so 32 hex characters.
        m.apiKey = UUID.randomUUID().toString().replace("-", "");
        store.members.put(m.id, m);
        // A new member is signed in at once and gets the same reply as authenticate.
        return signIn(m);
    }

    private JsonObject signIn(Store.Member m) {
        // The reply merges the plan fields with the session, the API key and fixed client
        // settings.
        Store.Session s = store.openSession(m);
        Store.Member account = store.root(m);
        JsonObject reply = plan(m, account);
        reply.addProperty("status", true);
        reply.addProperty("session_id", s.id);
        reply.addProperty("session_guid", s.guid);
        reply.addProperty("api_key", m.apiKey);
        reply.addProperty("tracking_ttl", 60);
        reply.addProperty("long_press_enabled", true);
        reply.addProperty("visited_departed_enabled", true);
        reply.addProperty("geocoding_service", store.geocodingService);
        reply.addProperty("auto_logout_ts", store.autoLogoutTs);
        reply.addProperty("geofence_time_onsite_trigger_secs", store.geofenceOnsiteSecs);
        reply.addProperty("geofence_minimum_trigger_speed", 10);
        reply.addProperty("preferred_units", "MI");
        reply.addProperty("last_known_member_payment_device", "web");
        return reply;
    }

    /** The account's plan and limits, as sign-in and validation both send them. */
    private JsonObject plan(Store.Member m, Store.Member account) {
        // Limits come from the account; member_id and routes_planned come from the member itself.
        return obj("member_id", m.id,
                "account_type_id", account.accountTypeId,
                "account_type_alias", account.accountTypeAlias,
                "max_stops_per_route", account.maxStopsPerRoute,
                "max_routes", account.maxRoutes,
                "routes_planned", store.routesPlannedThisMonth(m));
    }

    Object validate(Request r) {
        // An unsigned request gets the error reply plus authenticated set to false.
        if (!r.signedIn) {
            JsonObject reply = error("The session is not valid");
            reply.addProperty("authenticated", false);
            return reply;
        }
        Store.Member m = r.caller;
        Store.Member account = store.root(m);
        JsonObject reply = plan(m, account);
        reply.addProperty("authenticated", true);
        // Echoes the session_id the request sent, or an empty string when it sent none.
        reply.addProperty("session_id", r.param("session_id", ""));
        reply.addProperty("update_channel_name", store.channel(m));
        reply.addProperty("READONLY_USER", m.readOnly ? 1 : 0);
        reply.addProperty("validated_by", "EMAIL");
        reply.addProperty("member_type", m.type);
        reply.addProperty("is_trial", false);
        reply.addProperty("member_first_name", m.firstName);
        reply.addProperty("member_last_name", m.lastName);
        reply.addProperty("max_subusers_cnt", account.maxSubUsers);
        reply.addProperty("member_email", m.email);
        return reply;
    }

    /** A plan the store sells: the term a purchase notice names, its product, the account type. */
    private static final class Plan {
        final String sku, alias;
        final int typeId, maxSubUsers;

        Plan(String sku, int typeId, String alias, int maxSubUsers) {
            this.sku = sku;
            this.typeId = typeId;
            this.alias = alias;
            this.maxSubUsers = maxSubUsers;
        }
    }

    /**
     * Keyed by the subscription_term a notice sends; a term not listed gives no plan and the
     * notice is refused.
     */
    private static final Map<String, Plan> PLANS = new LinkedHashMap<>();

    static {
        PLANS.put("ANDROID_MONTHLY", new Plan("sub_monthly_10", 117, "Mobile Unlimited Monthly", 0));
        PLANS.put("ANDROID_YEARLY", new Plan("sub_yearly_80", 118, "Mobile Unlimited Yearly", 0));
        PLANS.put("PROFESSIONAL_MONTHLY", new Plan("sub_pro_99", 124, "Independent Professional", 0));
        PLANS.put("TEAM_MONTHLY", new Plan("sub_team", 27, "Team", 20));
    }

    /**
     * Every notice is kept. One upgrades the signed-in member's account to the term's plan when
     * the store signed its receipt and the receipt agrees with it: the term's product, the order
     * id and token sent with it, a purchased state and this member as the payload.
     */
    Object purchase(Request r) throws Exception {
        // A copy of all request parameters, so the notice kept in the store is not tied to the
        // request.
        Map<String, String> notice = new LinkedHashMap<>(r.params);
        notice.put("member_id", String.valueOf(r.caller.id));
        Plan plan = PLANS.get(r.param("subscription_term", ""));
        JsonObject receipt;
        try {
            // A receipt that is missing, not JSON or not an object becomes an empty object, so
            // every receipt field reads as "" and the checks below fail.
            receipt = JsonParser.parseString(r.param("receipt", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            receipt = new JsonObject();
        }
        String token = r.param("token", "");
        // The && chain stops at the first mismatch, so the signature is checked only once all else
        // agrees. Example: caller 42 sends term ANDROID_MONTHLY, sku sub_monthly_10, token t and
        // order_id o1, with a receipt whose productId is sub_monthly_10, purchaseToken t, orderId
        // o1, purchaseState "0" and developerPayload "42"; only then does the store's signature
        // decide.
        boolean valid = r.signedIn && plan != null && !token.isEmpty()
                && plan.sku.equals(r.param("sku")) && plan.sku.equals(text(receipt, "productId", ""))
                && token.equals(text(receipt, "purchaseToken", ""))
                && r.param("order_id", "").equals(text(receipt, "orderId", ""))
                && "0".equals(text(receipt, "purchaseState", ""))
                && String.valueOf(r.caller.id).equals(text(receipt, "developerPayload", ""))
                && signedByStore(r.param("receipt", ""), r.param("signature", ""));
        // Stored as "true" or "false" before the reply, so refused notices are kept as well.
        notice.put("accepted", String.valueOf(valid));
        store.purchaseNotices.add(notice);
        if (!valid) {
            return error("The purchase could not be verified");
        }
        // The upgrade goes to the root account, so every member under it shares the plan.
        // maxSubUsers never goes down: after Team (20), a monthly plan (0) leaves it at 20.
        Store.Member account = store.root(r.caller);
        account.accountTypeId = plan.typeId;
        account.accountTypeAlias = plan.alias;
        account.maxRoutes = 9999;
        account.maxSubUsers = Math.max(account.maxSubUsers, plan.maxSubUsers);
        return obj("status", true);
    }

    /** True when the signature (Base64) is the store's SHA1withRSA signature of the receipt. */
    private static boolean signedByStore(String receipt, String signature) throws Exception {
        // The key is read on each call; the regex strips the BEGIN and END lines, and the MIME
        // decoder skips the line breaks in between.
        String pem = new String(AccountApi.class.getResourceAsStream(STORE_KEY).readAllBytes(), StandardCharsets.UTF_8);
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")))));
        rsa.update(receipt.getBytes(StandardCharsets.UTF_8));
        try {
            // A signature that is not valid Base64 throws IllegalArgumentException here and counts
            // as unsigned.
            return rsa.verify(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | SignatureException e) {
            return false;
        }
    }

    Object lastSubscription(Request r) {
        // Unlike validate, the ids and type here are sent as strings.
        Store.Member account = store.root(r.caller);
        return obj("member_id", String.valueOf(r.caller.id),
                "device_email", r.caller.email,
                "account_type_id", String.valueOf(account.accountTypeId),
                "account_type_alias", account.accountTypeAlias);
    }
}
