package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the shop's web-service module (PrestaShop module "kbmobileapp"): the in-memory
 * store behind ShopServer. Settings and catalog come from shop-data.json; customers, carts,
 * wishlists, addresses, orders, reviews, device and push-token mappings and GDPR exports are
 * created at run time and live until the server stops. Amounts are kept in the default currency
 * (tax included) and converted when shown.
 */
final class ShopStore {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject seed, settings, flags;
    final LocalDate today = LocalDate.now();
    final long startedMillis = System.currentTimeMillis();
    private final String runTag = Long.toString(startedMillis / 1000 % 2_000_000_000L, 36);
    /** Base URL of the running server, ending with "/"; set by ShopServer. */
    String base = "http://127.0.0.1/";

    final Map<Integer, JsonObject> products = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            sellers = new LinkedHashMap<>(), attrValues = new LinkedHashMap<>(), attrGroups = new LinkedHashMap<>(),
            cms = new LinkedHashMap<>();
    final Map<Integer, Integer> parents = new HashMap<>();
    final Map<String, Integer> stock = new HashMap<>();
    final List<JsonObject> reviews = new ArrayList<>(), sellerReviews = new ArrayList<>(),
            addresses = new ArrayList<>(), orders = new ArrayList<>();
    final Map<String, JsonObject> customers = new LinkedHashMap<>(), pushTokens = new LinkedHashMap<>();
    final Map<String, List<int[]>> wishlists = new HashMap<>();
    final Map<String, Set<String>> fingerprints = new HashMap<>();
    final Map<String, Cart> carts = new LinkedHashMap<>();
    final Map<String, String> exports = new HashMap<>();
    final Map<String, Integer> spins = new HashMap<>();
    private int nextCustomer = 1, nextAddress = 1, nextCart = 1, nextOrder = 1, nextCustomization = 1;

    /** A cart, identified by its token (the app's "session_data" / "cart_id"). */
    static final class Cart {
        final int id;
        final String token;
        String email = "", device = "", giftMessage = "", message = "";
        final List<Line> lines = new ArrayList<>();
        final List<String> vouchers = new ArrayList<>();
        final Map<Integer, Integer> carriers = new HashMap<>();
        boolean gift, delay, ordered;
        int carrier, address;

        Cart(int id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /** A cart line: product, combination, customization texts or booking, quantity. */
    static final class Line {
        int pid, attr, customization, qty;
        JsonArray texts = new JsonArray();
        JsonObject booking;
        double bookingPrice;
    }

    ShopStore(JsonObject seed) {
        this.seed = seed;
        settings = seed.getAsJsonObject("store");
        flags = settings.getAsJsonObject("flags");
        for (JsonElement e : seed.getAsJsonArray("categories")) indexCategory(e.getAsJsonObject(), 0);
        for (JsonElement g : seed.getAsJsonArray("attribute_groups")) {
            JsonObject group = g.getAsJsonObject();
            attrGroups.put(i(group, "id"), group);
            for (JsonElement v : group.getAsJsonArray("values")) {
                JsonArray a = v.getAsJsonArray();
                attrValues.put(a.get(0).getAsInt(), o("id", a.get(0).getAsInt(), "name", a.get(1).getAsString(),
                        "color", a.size() > 2 ? a.get(2).getAsString() : "", "group", i(group, "id")));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(i(p, "id"), p);
            if (combos(p).isEmpty()) stock.put(i(p, "id") + ":0", i(p, "quantity"));
            for (JsonObject c : combos(p)) stock.put(i(p, "id") + ":" + i(c, "id"), i(c, "quantity"));
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            reviews.add(o("product_id", i(r, "product_id"), "customer_name", s(r, "customer_name"), "title", s(r, "title"),
                    "content", s(r, "content"), "grade", i(r, "grade"), "date_add", today.minusDays(i(r, "days_ago")).format(DAY), "email", ""));
        }
        for (JsonElement e : seed.getAsJsonArray("sellers")) sellers.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("seller_reviews")) {
            JsonObject r = e.getAsJsonObject();
            sellerReviews.add(o("seller_id", i(r, "seller_id"), "title", s(r, "title"), "text", s(r, "text"), "rating", i(r, "rating"),
                    "commented_by", s(r, "by"), "comment_date", today.minusDays(i(r, "days_ago")).format(DAY), "email", ""));
        }
        for (JsonElement e : seed.getAsJsonArray("cms")) cms.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray addrs = c.has("addresses") ? c.remove("addresses").getAsJsonArray() : new JsonArray();
            JsonObject customer = addCustomer(c);
            for (JsonElement a : addrs) saveAddress(customer, 0, a.getAsJsonObject());
        }
    }

    private void indexCategory(JsonObject c, int parent) {
        categories.put(i(c, "id"), c);
        parents.put(i(c, "id"), parent);
        for (JsonObject child : list(c, "children")) indexCategory(child, i(c, "id"));
    }

    // ----------------------------------------------------------------- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) j.add((String) kv[k], el(kv[k + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String s(JsonObject j, String k) {
        return j != null && j.has(k) && !j.get(k).isJsonNull() ? (j.get(k).isJsonPrimitive() ? j.get(k).getAsString() : j.get(k).toString()) : "";
    }

    static int i(JsonObject j, String k) {
        try {
            return (int) Double.parseDouble(s(j, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject j, String k) {
        try {
            return Double.parseDouble(s(j, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int num(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static List<JsonObject> list(JsonObject j, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (j != null && j.has(k) && j.get(k).isJsonArray())
            for (JsonElement e : j.getAsJsonArray(k)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ----------------------------------------------------------------- settings, money, images

    String flag(String name) {
        return s(flags, name);
    }

    /** The entry of the seed list whose key equals the value, else the default one, else the first. */
    private JsonObject pick(String list, String key, String value) {
        List<JsonObject> all = list(seed, list);
        for (JsonObject x : all) if (s(x, key).equalsIgnoreCase(value)) return x;
        for (JsonObject x : all) if (x.has("default")) return x;
        return all.get(0);
    }

    JsonObject language(String iso) {
        return pick("languages", "iso_code", iso);
    }

    JsonObject currency(String id) {
        return pick("currencies", "id", id);
    }

    /**
     * The currency symbol always goes before the amount, and the amount always has two decimals
     * with a dot, whatever the currency or language. PrestaShop instead formats prices with the
     * currency's and locale's own pattern.
     */
    String money(double amount, JsonObject cur) {
        return s(cur, "symbol") + amount(amount, cur);
    }

    String amount(double amount, JsonObject cur) {
        return String.format(Locale.US, "%.2f", amount * d(cur, "rate"));
    }

    /** URL of a solid-colour PNG served by ShopServer; the colour is part of the file name. */
    String image(String kind, int id, int n, String color) {
        return base + "img/" + kind + "/" + id + "-" + n + "-" + color + ".png";
    }

    static String shade(String hex, int n) {
        int rgb = Integer.parseInt(hex, 16);
        double f = 1 - 0.18 * n;
        int r = (int) (((rgb >> 16) & 255) * f), g = (int) (((rgb >> 8) & 255) * f), b = (int) ((rgb & 255) * f);
        return String.format("%02x%02x%02x", r, g, b);
    }

    String cmsUrl(int id) {
        return base + "index.php?id_cms=" + id + "&controller=cms&content_only=1";
    }

    String productUrl(int id) {
        return base + "index.php?id_product=" + id + "&controller=product";
    }

    String categoryUrl(int id) {
        return base + "index.php?id_category=" + id + "&controller=category";
    }

    // ----------------------------------------------------------------- catalog

    JsonObject product(String id) {
        return products.get(num(id));
    }

    static List<JsonObject> combos(JsonObject p) {
        return list(p, "combinations");
    }

    static JsonObject combo(JsonObject p, int attr) {
        for (JsonObject c : combos(p)) if (i(c, "id") == attr) return c;
        return null;
    }

    static boolean isBooking(JsonObject p) {
        return p.has("booking");
    }

    double listPrice(JsonObject p, int attr) {
        JsonObject c = combo(p, attr);
        return d(p, "price") + (c == null ? 0 : d(c, "impact"));
    }

    double price(JsonObject p, int attr) {
        return round(listPrice(p, attr) * (1 - d(p, "discount") / 100));
    }

    int stockOf(JsonObject p, int attr) {
        if (isBooking(p)) return units(p);
        if (!combos(p).isEmpty() && attr == 0) {
            int sum = 0;
            for (JsonObject c : combos(p)) sum += stock.getOrDefault(i(p, "id") + ":" + i(c, "id"), 0);
            return sum;
        }
        return stock.getOrDefault(i(p, "id") + ":" + attr, 0);
    }

    static int minimalQty(JsonObject p, int attr) {
        JsonObject c = combo(p, attr);
        int m = c != null && c.has("minimal_quantity") ? i(c, "minimal_quantity") : p.has("minimal_quantity") ? i(p, "minimal_quantity") : 1;
        return Math.max(1, m);
    }

    static boolean allowOutOfStock(JsonObject p) {
        return "1".equals(s(p, "allow_out_of_stock"));
    }

    static boolean availableForOrder(JsonObject p) {
        return !"0".equals(s(p, "available_for_order"));
    }

    /**
     * Image n of a product is the product's seed colour darkened by 18% per step, so n = 1 keeps
     * 82% of each channel. The pictures of one product therefore differ only in shade, where a
     * real shop serves the photos uploaded for it.
     */
    String productImage(JsonObject p, int n) {
        return image("p", i(p, "id"), n, shade(s(p, "color"), n));
    }

    /** Names of the option values of a combination, e.g. "Size: M, Color: Black". */
    String comboLabel(JsonObject p, int attr) {
        JsonObject c = combo(p, attr);
        if (c == null) return "";
        List<String> parts = new ArrayList<>();
        for (JsonElement v : c.getAsJsonArray("values")) {
            JsonObject value = attrValues.get(v.getAsInt());
            parts.add(s(attrGroups.get(i(value, "group")), "name") + ": " + s(value, "name"));
        }
        return String.join(", ", parts);
    }

    /** The combination whose option values are exactly the given ones, or 0. */
    int comboFor(JsonObject p, Set<Integer> values) {
        for (JsonObject c : combos(p)) {
            Set<Integer> have = new LinkedHashSet<>();
            for (JsonElement v : c.getAsJsonArray("values")) have.add(v.getAsInt());
            if (have.equals(values)) return i(c, "id");
        }
        return 0;
    }

    Set<Integer> withDescendants(int cat) {
        Set<Integer> out = new LinkedHashSet<>();
        out.add(cat);
        for (Map.Entry<Integer, Integer> e : parents.entrySet())
            if (e.getValue() == cat) out.addAll(withDescendants(e.getKey()));
        return out;
    }

    List<JsonObject> productsIn(int cat) {
        Set<Integer> cats = withDescendants(cat);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products.values())
            for (JsonElement c : p.getAsJsonArray("categories"))
                if (cats.contains(c.getAsInt())) {
                    out.add(p);
                    break;
                }
        return out;
    }

    /**
     * Every word of the term must occur as a plain substring of the name, short text, description
     * or reference, and matches come back in catalog order. PrestaShop looks words up in its
     * search index and ranks them by relevance.
     */
    List<JsonObject> search(String term) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (JsonObject p : products.values()) {
            String text = (s(p, "name") + " " + s(p, "short") + " " + s(p, "description") + " " + s(p, "reference")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) out.add(p);
        }
        return out;
    }

    List<JsonObject> reviewsOf(int pid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reviews) if (i(r, "product_id") == pid) out.add(r);
        return out;
    }

    double averageGrade(List<JsonObject> rs, String key) {
        double sum = 0;
        for (JsonObject r : rs) sum += d(r, key);
        return rs.isEmpty() ? 0 : round(sum / rs.size());
    }

    List<JsonObject> sellerReviewsOf(int sellerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : sellerReviews) if (i(r, "seller_id") == sellerId) out.add(r);
        return out;
    }

    JsonObject sellerByEmail(String email) {
        for (JsonObject s : sellers.values()) if (s(s, "email").equalsIgnoreCase(email)) return s;
        return null;
    }

    JsonObject voucher(String code) {
        for (JsonObject v : list(seed, "vouchers")) if (s(v, "code").equalsIgnoreCase(code.trim())) return v;
        return null;
    }

    JsonObject carrier(int id) {
        for (JsonObject c : list(settings, "carriers")) if (i(c, "id") == id) return c;
        return null;
    }

    JsonObject country(int id) {
        for (JsonObject c : list(settings, "countries")) if (i(c, "id") == id) return c;
        return null;
    }

    static String stateName(JsonObject country, int stateId) {
        if (country != null)
            for (JsonElement st : country.getAsJsonArray("states"))
                if (st.getAsJsonArray().get(0).getAsInt() == stateId) return st.getAsJsonArray().get(1).getAsString();
        return "";
    }

    // ----------------------------------------------------------------- customers, wishlists, addresses

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    JsonObject customer(String email) {
        return customers.get(key(email));
    }

    JsonObject addCustomer(JsonObject c) {
        c.addProperty("id", nextCustomer++);
        c.addProperty("email", key(s(c, "email")));
        for (String k : new String[]{"password", "title", "first_name", "last_name", "dob", "mobile_number", "country_code"})
            if (!c.has(k)) c.addProperty(k, "");
        if (!c.has("is_seller")) c.addProperty("is_seller", "0");
        if (!c.has("guest")) c.addProperty("guest", false);
        c.addProperty("date_add", LocalDateTime.now().format(STAMP));
        customers.put(s(c, "email"), c);
        return c;
    }

    static String digits(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.replaceFirst("^0+", "");
    }

    JsonObject customerByPhone(String number, String countryCode) {
        String n = digits(number), cc = digits(countryCode);
        if (n.isEmpty()) return null;
        for (JsonObject c : customers.values())
            if (digits(s(c, "mobile_number")).equals(n) && (cc.isEmpty() || digits(s(c, "country_code")).equals(cc))) return c;
        return null;
    }

    List<int[]> wishlist(String email) {
        return wishlists.computeIfAbsent(key(email), k -> new ArrayList<>());
    }

    boolean inWishlist(String email, int pid) {
        if (customer(email) == null) return false;
        for (int[] w : wishlist(email)) if (w[0] == pid) return true;
        return false;
    }

    List<JsonObject> addressesOf(String email) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : addresses) if (s(a, "email").equals(key(email))) out.add(a);
        return out;
    }

    JsonObject address(String email, int id) {
        for (JsonObject a : addressesOf(email)) if (i(a, "id") == id) return a;
        return null;
    }

    /** Validates and stores an address (new when id is 0); returns an error text or the address. */
    Object saveAddress(JsonObject customer, int id, JsonObject in) {
        for (String f : new String[]{"firstname", "lastname", "address1", "city", "postcode"})
            if (s(in, f).trim().isEmpty()) return "The field \"" + f + "\" is required.";
        JsonObject country = country(i(in, "id_country"));
        if (country == null) return "Please choose a valid country.";
        if (country.getAsJsonArray("states").size() > 0 && stateName(country, i(in, "id_state")).isEmpty())
            return "Please choose a state.";
        JsonObject a = id == 0 ? new JsonObject() : address(s(customer, "email"), id);
        if (a == null) return "This address does not exist.";
        if (id == 0) {
            a.addProperty("id", nextAddress++);
            a.addProperty("email", s(customer, "email"));
            addresses.add(a);
        }
        for (String f : new String[]{"alias", "company", "firstname", "lastname", "address1", "address2", "city", "postcode", "phone", "phone_mobile", "other"})
            a.addProperty(f, s(in, f).trim());
        if (s(a, "alias").isEmpty()) a.addProperty("alias", "My address");
        a.addProperty("id_country", i(in, "id_country"));
        a.addProperty("id_state", i(in, "id_state"));
        return a;
    }

    // ----------------------------------------------------------------- carts

    Cart newCart(String email, String device) {
        int id = nextCart++;
        Cart c = new Cart(id, id + "-" + runTag);
        c.email = key(email);
        c.device = device == null ? "" : device;
        carts.put(c.token, c);
        return c;
    }

    Cart openCartOf(String email) {
        Cart found = null;
        if (customer(email) != null)
            for (Cart c : carts.values()) if (!c.ordered && c.email.equals(key(email))) found = c;
        return found;
    }

    /**
     * The cart named by the token; if that is empty, unknown or already ordered: the customer's
     * open cart, else (empty token only) the device's last open cart, else a new cart when create.
     */
    Cart cart(String token, String email, String device, boolean create) {
        Cart c = carts.get(token == null ? "" : token.trim());
        if (c == null || c.ordered) {
            c = openCartOf(email);
            if (c == null && (token == null || token.trim().isEmpty()) && device != null && !device.isEmpty())
                for (Cart x : carts.values()) if (!x.ordered && x.device.equals(device) && (x.email.isEmpty() || x.email.equals(key(email)))) c = x;
            if (c == null && create) c = newCart(email, device);
        }
        if (c != null && c.email.isEmpty() && customer(email) != null) c.email = key(email);
        return c;
    }

    static int count(Cart c) {
        int n = 0;
        if (c != null) for (Line l : c.lines) n += l.qty;
        return n;
    }

    int qtyInCart(Cart c, int pid, int attr) {
        int n = 0;
        if (c != null) for (Line l : c.lines) if (l.pid == pid && (attr < 0 || l.attr == attr)) n += l.qty;
        return n;
    }

    /** Adds a product line; returns an error text or null. */
    String addLine(Cart c, JsonObject p, int attr, int qty, JsonArray texts) {
        if (!availableForOrder(p)) return "This product is not available for order.";
        if (isBooking(p)) return "Please choose your dates on the product page.";
        if (!combos(p).isEmpty() && combo(p, attr) == null) return "Please select a combination.";
        if (combos(p).isEmpty()) attr = 0;
        for (JsonObject f : list(p, "customization")) {
            if (!"1".equals(s(f, "required"))) continue;
            boolean given = false;
            for (JsonElement t : texts) given |= i(t.getAsJsonObject(), "id_customization_field") == i(f, "id") && !s(t.getAsJsonObject(), "text_value").trim().isEmpty();
            if (!given) return "Please fill in \"" + s(f, "title") + "\".";
        }
        if (qty < minimalQty(p, attr)) return "The minimum purchase quantity for " + s(p, "name") + " is " + minimalQty(p, attr) + ".";
        int wanted = qty + qtyInCart(c, i(p, "id"), attr);
        if (!allowOutOfStock(p) && wanted > stockOf(p, attr))
            return stockOf(p, attr) <= 0 ? s(p, "name") + " is out of stock." : "Only " + stockOf(p, attr) + " of " + s(p, "name") + " left in stock.";
        for (Line l : c.lines)
            if (l.pid == i(p, "id") && l.attr == attr && l.booking == null && l.texts.equals(texts)) {
                l.qty += qty;
                return null;
            }
        Line l = new Line();
        l.pid = i(p, "id");
        l.attr = attr;
        l.qty = qty;
        l.texts = texts;
        l.customization = texts.size() > 0 ? nextCustomization++ : 0;
        c.lines.add(l);
        return null;
    }

    Line addBookingLine(Cart c, JsonObject p, JsonObject booking, double unitPrice, int qty) {
        Line l = new Line();
        l.pid = i(p, "id");
        l.qty = qty;
        l.booking = booking;
        l.bookingPrice = unitPrice;
        l.customization = nextCustomization++;
        c.lines.add(l);
        return l;
    }

    /** Lines matching product, combination and customization; "" matches any. */
    static List<Line> findLines(Cart c, String pid, String attr, String customization) {
        List<Line> out = new ArrayList<>();
        if (c != null)
            for (Line l : c.lines)
                if (String.valueOf(l.pid).equals(pid.trim())
                        && (attr.trim().isEmpty() || l.attr == num(attr))
                        && (customization.trim().isEmpty() || l.customization == num(customization)))
                    out.add(l);
        return out;
    }

    /** Sets a line's quantity (0 removes it); returns an error text or null. */
    String setQuantity(Cart c, Line l, int qty) {
        if (qty <= 0) {
            c.lines.remove(l);
            return null;
        }
        JsonObject p = products.get(l.pid);
        if (l.booking == null) {
            if (qty < minimalQty(p, l.attr)) return "The minimum purchase quantity for " + s(p, "name") + " is " + minimalQty(p, l.attr) + ".";
            int others = qtyInCart(c, l.pid, l.attr) - l.qty;
            if (!allowOutOfStock(p) && qty + others > stockOf(p, l.attr))
                return "Only " + stockOf(p, l.attr) + " of " + s(p, "name") + " left in stock.";
        } else if (qty > available(p, l.booking)) {
            return "Only " + available(p, l.booking) + " left for these dates.";
        }
        l.qty = qty;
        return null;
    }

    double lineUnit(Line l) {
        return l.booking != null ? l.bookingPrice : price(products.get(l.pid), l.attr);
    }

    int carrierOf(Cart c, Line l) {
        int id = c.carriers.getOrDefault(l.pid, c.carrier);
        return carrier(id) != null ? id : i(list(settings, "carriers").get(0), "id");
    }

    /** Totals in the default currency: subtotal, shipping, gift, discount, total. */
    Map<String, Double> totals(Cart c) {
        double subtotal = 0, shipping = 0, discount = 0;
        Set<Integer> used = new LinkedHashSet<>();
        for (Line l : c.lines) {
            subtotal += lineUnit(l) * l.qty;
            if (l.booking == null) used.add(carrierOf(c, l));
        }
        // Each carrier used by a non-booking line charges its flat price once per cart, or nothing
        // once the subtotal reaches its free_above. PrestaShop carriers price by weight or price
        // ranges per zone, and those are not modelled here.
        for (int id : used) {
            JsonObject ca = carrier(id);
            if (!(ca.has("free_above") && subtotal >= d(ca, "free_above"))) shipping += d(ca, "price");
        }
        double gift = c.gift ? d(settings, "gift_wrapping_price") : 0;
        for (String code : c.vouchers) discount += voucherValue(voucher(code), subtotal, shipping);
        discount = Math.min(discount, subtotal + shipping);
        Map<String, Double> t = new LinkedHashMap<>();
        t.put("subtotal", round(subtotal));
        t.put("shipping", round(shipping));
        t.put("gift", round(gift));
        t.put("discount", round(discount));
        t.put("total", round(subtotal + shipping + gift - discount));
        return t;
    }

    /**
     * Only three voucher kinds exist here: a percentage of the subtotal, a fixed amount capped at
     * the subtotal, or free shipping. PrestaShop cart rules have many more conditions and actions.
     */
    static double voucherValue(JsonObject v, double subtotal, double shipping) {
        if (v.has("percent")) return round(subtotal * d(v, "percent") / 100);
        if (v.has("amount")) return Math.min(d(v, "amount"), subtotal);
        if (v.has("free_shipping")) return shipping;
        return 0;
    }

    /** Applies a voucher code; returns an error text or null. */
    String applyVoucher(Cart c, String code) {
        JsonObject v = voucher(code);
        if (code.trim().isEmpty()) return "Please enter a voucher code.";
        if (v == null) return "The voucher code \"" + code.trim() + "\" is invalid.";
        if (v.has("expired")) return "This voucher has expired.";
        if (c.lines.isEmpty()) return "Your cart is empty.";
        if (c.vouchers.contains(s(v, "code"))) return "This voucher is already in your cart.";
        if (totals(c).get("subtotal") < d(v, "minimum"))
            return "This voucher needs a minimum order of " + String.format(Locale.US, "%.2f", d(v, "minimum")) + " " + s(currency(""), "code") + ".";
        c.vouchers.add(s(v, "code"));
        return null;
    }

    String minimumPurchaseMessage(Cart c, JsonObject cur) {
        double min = d(settings, "minimum_purchase"), sub = totals(c).get("subtotal");
        return sub < min ? "A minimum purchase total of " + money(min, cur) + " is required to validate your order (current: " + money(sub, cur) + ")." : "";
    }

    /** Moves the lines of one cart into another, merging identical lines. */
    void mergeInto(Cart from, Cart to) {
        for (Line l : from.lines) {
            Line same = null;
            for (Line t : to.lines)
                if (t.pid == l.pid && t.attr == l.attr && t.booking == null && l.booking == null && t.texts.equals(l.texts)) same = t;
            if (same != null) same.qty += l.qty;
            else to.lines.add(l);
        }
        for (String v : from.vouchers) if (!to.vouchers.contains(v)) to.vouchers.add(v);
        from.lines.clear();
        carts.remove(from.token);
    }

    /** The customer's cart after logging in, the guest cart of the request merged into it. */
    Cart loginCart(JsonObject customer, String token, String device) {
        Cart guest = carts.get(token == null ? "" : token.trim());
        if (guest != null && (guest.ordered || !(guest.email.isEmpty() || guest.email.equals(s(customer, "email"))))) guest = null;
        Cart own = null;
        for (Cart c : carts.values()) if (!c.ordered && c.email.equals(s(customer, "email")) && c != guest) own = c;
        Cart target = guest != null ? guest : own != null ? own : newCart(s(customer, "email"), device);
        target.email = s(customer, "email");
        if (own != null && own != target) mergeInto(own, target);
        return target;
    }

    // ----------------------------------------------------------------- bookings

    int units(JsonObject p) {
        JsonObject b = p.getAsJsonObject("booking");
        if (!b.has("categories")) return i(b, "units");
        int n = 0;
        for (JsonObject cat : list(b, "categories")) for (JsonObject r : list(cat, "rooms")) n += i(r, "units");
        return n;
    }

    JsonObject room(JsonObject p, int roomId) {
        for (JsonObject cat : list(p.getAsJsonObject("booking"), "categories"))
            for (JsonObject r : list(cat, "rooms"))
                if (i(r, "id") == roomId) {
                    JsonObject out = r.deepCopy();
                    out.addProperty("category", s(cat, "name"));
                    out.addProperty("id_category", i(cat, "id"));
                    return out;
                }
        return null;
    }

    /** Units still free for the booking's room/period/slot, counting placed orders. */
    int available(JsonObject p, JsonObject booking) {
        JsonObject b = p.getAsJsonObject("booking");
        int capacity = b.has("categories") ? i(room(p, i(booking, "id_room_type")), "units") : i(b, "units");
        LocalDateTime from = LocalDateTime.parse(s(booking, "from")), to = LocalDateTime.parse(s(booking, "to"));
        int taken = 0;
        for (JsonObject order : orders)
            for (JsonObject line : list(order, "lines")) {
                JsonObject ob = line.get("booking").isJsonObject() ? line.getAsJsonObject("booking") : null;
                if (ob == null || i(line, "product_id") != i(p, "id") || i(ob, "id_room_type") != i(booking, "id_room_type")) continue;
                if (!s(ob, "time_slot").equals(s(booking, "time_slot"))) continue;
                LocalDateTime f = LocalDateTime.parse(s(ob, "from")), t = LocalDateTime.parse(s(ob, "to"));
                if (f.isBefore(to) && from.isBefore(t)) taken += i(line, "quantity");
            }
        return Math.max(0, capacity - taken);
    }

    /**
     * Checks a booking request and prices one unit of it. Keys: checkin_*, checkout_* (date, month,
     * year, hours, minutes), id_hotel_room, time_slot, quantity. Returns {error} or {booking, price}.
     */
    JsonObject quote(JsonObject p, Map<String, String> in) {
        if (p == null || !isBooking(p)) return o("error", "This product cannot be booked.");
        JsonObject b = p.getAsJsonObject("booking");
        String type = s(b, "type");
        int qty = Math.max(num(in.getOrDefault("quantity", "1")), 0);
        if (qty < 1) return o("error", "Please enter a quantity.");
        LocalDateTime from, to;
        try {
            from = LocalDateTime.of(num(in.get("checkin_year")), num(in.get("checkin_month")), num(in.get("checkin_date")),
                    num(in.getOrDefault("checkin_hours", "0")), num(in.getOrDefault("checkin_minutes", "0")));
            to = num(in.getOrDefault("checkout_year", "0")) == 0 ? null : LocalDateTime.of(num(in.get("checkout_year")),
                    num(in.get("checkout_month")), num(in.get("checkout_date")), num(in.getOrDefault("checkout_hours", "0")), num(in.getOrDefault("checkout_minutes", "0")));
        } catch (RuntimeException e) {
            return o("error", "Please choose valid dates.");
        }
        LocalDate last = today.plusDays(i(b, "days"));
        if (from.toLocalDate().isBefore(today) || from.toLocalDate().isAfter(last) || (to != null && to.toLocalDate().isAfter(last.plusDays(1))))
            return o("error", "Please choose dates between " + today.format(DAY) + " and " + last.format(DAY) + ".");
        double unit;
        int units;
        String slot = in.getOrDefault("time_slot", "").trim(), label;
        JsonObject room = null;
        switch (type) {
            case "hotel_booking":
                room = room(p, num(in.getOrDefault("id_hotel_room", "0")));
                if (room == null) return o("error", "Please choose a room type.");
                if (to == null || !to.toLocalDate().isAfter(from.toLocalDate())) return o("error", "The check-out date must be after the check-in date.");
                from = from.toLocalDate().atStartOfDay();
                to = to.toLocalDate().atStartOfDay();
                units = (int) ChronoUnit.DAYS.between(from, to);
                unit = d(room, "price") * units;
                label = s(room, "type") + ", " + from.toLocalDate().format(DAY) + " to " + to.toLocalDate().format(DAY) + " (" + units + " night" + (units > 1 ? "s" : "") + ")";
                break;
            case "daily_rental":
                from = from.toLocalDate().atStartOfDay();
                to = to == null ? from.plusDays(1) : to.toLocalDate().atStartOfDay().plusDays(1);
                if (!to.isAfter(from)) return o("error", "The end date must not be before the start date.");
                units = (int) ChronoUnit.DAYS.between(from, to);
                unit = d(p, "price") * units;
                label = from.toLocalDate().format(DAY) + " to " + to.toLocalDate().minusDays(1).format(DAY) + " (" + units + " day" + (units > 1 ? "s" : "") + ")";
                break;
            case "hourly_rental":
                JsonArray open = b.getAsJsonArray("open");
                if (to == null || !to.isAfter(from)) return o("error", "The end time must be after the start time.");
                if (!to.toLocalDate().equals(from.toLocalDate()) || from.getHour() < open.get(0).getAsInt()
                        || to.getHour() * 60 + to.getMinute() > open.get(1).getAsInt() * 60)
                    return o("error", "Rentals are possible between " + open.get(0).getAsInt() + ":00 and " + open.get(1).getAsInt() + ":00 on the same day.");
                units = (int) Math.ceil(ChronoUnit.MINUTES.between(from, to) / 60.0);
                unit = d(p, "price") * units;
                label = from.format(STAMP).substring(0, 16) + " to " + to.format(STAMP).substring(11, 16) + " (" + units + " h)";
                break;
            case "appointment":
                boolean known = false;
                for (JsonElement sl : b.getAsJsonArray("slots")) known |= sl.getAsString().equals(slot);
                if (!known) return o("error", "Please choose a time slot.");
                from = from.toLocalDate().atStartOfDay();
                to = from.plusDays(1);
                units = 1;
                unit = d(p, "price");
                label = from.toLocalDate().format(DAY) + ", " + slot;
                break;
            default:
                return o("error", "Unknown booking type.");
        }
        String rule = "";
        for (JsonObject r : list(b, "price_rules"))
            if (units >= i(r, "min")) {
                unit = unit * (1 - d(r, "percent") / 100);
                rule = s(r, "name");
            }
        JsonObject booking = o("product_type", type, "id_room_type", room == null ? 0 : i(room, "id"), "from", from.toString(),
                "to", to.toString(), "time_slot", slot, "label", label, "price_rule", rule);
        int free = available(p, booking);
        if (free < qty) return o("error", free == 0 ? "Sorry, nothing is available for these dates." : "Only " + free + " available for these dates.");
        return o("booking", booking, "price", round(unit), "quantity", qty);
    }

    // ----------------------------------------------------------------- orders

    static String reference(int id) {
        // Builds nine capital letters, the shape of a PrestaShop order reference. The letters are
        // computed from the order id instead of being drawn at random, so the same id always gives
        // the same reference.
        StringBuilder sb = new StringBuilder();
        long v = id * 7919L + 104729L;
        for (int k = 0; k < 9; k++) {
            sb.append((char) ('A' + v % 26));
            v = v / 26 + k * 7L;
        }
        return sb.toString();
    }

    /** Turns a cart into an order; returns the order, or a String explaining why it can't. */
    Object placeOrder(Cart c, JsonObject customer, JsonObject address, String paymentCode, String paymentName, String state,
                      JsonObject cur, String message) {
        if (c == null || c.ordered) return "This cart has already been ordered.";
        if (c.lines.isEmpty()) return "Your cart is empty.";
        if (customer == null) return "Please log in or continue as a guest first.";
        boolean physical = false;
        for (Line l : c.lines) physical |= l.booking == null;
        if (address == null && physical) return "Please add a delivery address.";
        String min = minimumPurchaseMessage(c, cur);
        if (!min.isEmpty()) return min;
        for (Line l : c.lines) {
            JsonObject p = products.get(l.pid);
            if (l.booking == null && !allowOutOfStock(p) && qtyInCart(c, l.pid, l.attr) > stockOf(p, l.attr))
                return s(p, "name") + " is no longer available in this quantity.";
            if (l.booking != null && available(p, l.booking) < l.qty) return s(p, "name") + ": these dates are no longer available.";
        }
        Map<String, Double> t = totals(c);
        JsonArray lines = new JsonArray();
        for (Line l : c.lines) {
            JsonObject p = products.get(l.pid);
            if (l.booking == null) stock.merge(l.pid + ":" + l.attr, -l.qty, Integer::sum);
            lines.add(o("product_id", l.pid, "id_product_attribute", l.attr, "name", s(p, "name"), "reference", s(p, "reference"),
                    "attributes", l.booking != null ? s(l.booking, "label") : comboLabel(p, l.attr), "customization", l.texts,
                    "booking", l.booking, "quantity", l.qty, "unit_price", lineUnit(l), "total", round(lineUnit(l) * l.qty),
                    "seller", i(p, "seller"), "carrier", l.booking == null ? carrierOf(c, l) : 0));
        }
        int id = nextOrder++;
        JsonObject order = o("id", id, "reference", reference(id), "email", s(customer, "email"), "cart", c.token,
                "date_add", LocalDateTime.now().format(STAMP), "status", state, "payment", paymentName, "payment_code", paymentCode,
                "id_currency", s(cur, "id"), "lines", lines, "subtotal", t.get("subtotal"), "shipping", t.get("shipping"),
                "gift_wrapping", t.get("gift"), "discount", t.get("discount"), "total", t.get("total"), "vouchers", c.vouchers,
                "gift", c.gift, "gift_message", c.giftMessage, "delay_shipping", c.delay, "message", message == null ? "" : message,
                "address", address == null ? null : address.deepCopy());
        orders.add(order);
        c.ordered = true;
        return order;
    }

    JsonObject order(String email, String id) {
        for (JsonObject o : orders) if (s(o, "id").equals(id.trim()) && s(o, "email").equals(key(email))) return o;
        return null;
    }

    JsonObject orderOfCart(String token) {
        for (JsonObject o : orders) if (s(o, "cart").equals(token)) return o;
        return null;
    }

    // ----------------------------------------------------------------- GDPR

    /** Everything held about a customer, as one JSON document. */
    JsonObject personalData(JsonObject c) {
        JsonObject profile = c.deepCopy();
        profile.remove("password");
        JsonArray wl = new JsonArray();
        for (int[] w : wishlist(s(c, "email"))) wl.add(o("product_id", w[0], "name", s(products.get(w[0]), "name")));
        List<JsonObject> mine = new ArrayList<>(), myReviews = new ArrayList<>();
        for (JsonObject o : orders) if (s(o, "email").equals(s(c, "email"))) mine.add(o);
        for (JsonObject r : reviews) if (s(r, "email").equals(s(c, "email"))) myReviews.add(r);
        for (JsonObject r : sellerReviews) if (s(r, "email").equals(s(c, "email"))) myReviews.add(r);
        return o("customer", profile, "addresses", addressesOf(s(c, "email")), "orders", mine, "wishlist", wl, "reviews", myReviews,
                "fingerprint_devices", fingerprints.getOrDefault(s(c, "email"), Set.of()), "exported_at", LocalDateTime.now().format(STAMP));
    }

    /** Erases a customer: account, addresses, wishlist, devices, open carts; orders and reviews are anonymised. */
    void erase(JsonObject c) {
        String email = s(c, "email");
        customers.remove(email);
        addresses.removeIf(a -> s(a, "email").equals(email));
        wishlists.remove(email);
        fingerprints.remove(email);
        for (Cart x : new ArrayList<>(carts.values()))
            if (x.email.equals(email) && !x.ordered) {
                carts.remove(x.token);
                pushTokens.remove(x.token);
            }
        for (JsonObject o : orders)
            if (s(o, "email").equals(email)) {
                o.addProperty("email", "anonymous#" + i(c, "id"));
                o.add("address", JsonNull.INSTANCE);
            }
        for (JsonObject r : reviews) if (s(r, "email").equals(email)) r.addProperty("email", "");
        for (JsonObject r : sellerReviews) if (s(r, "email").equals(email)) r.addProperty("email", "");
    }
}
