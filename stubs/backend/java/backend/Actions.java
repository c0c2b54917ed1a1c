// Stand-in for the app's backend, which cannot be had here: the actions of index.php?g=App&m=Servicev1,
// each computing its answer from the model and the request.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import backend.Model.Row;

import static backend.Model.d;
import static backend.Model.i;
import static backend.Model.list;
import static backend.Model.now;
import static backend.Model.num;
import static backend.Model.s;
import static backend.Model.url;

/**
 * Handles one request per instance: run sends the action name to a handler that reads and changes
 * the Model's rows and answers a row of code, msg and data, where code 0 means success. Parameters
 * come through p, so a missing key reads as empty. The user is looked up once from user_id, and
 * every action past the first switch fails without one. Verification codes sit in the model's
 * codes map as code, expiry and used flag, and account marks one used only after its other checks
 * pass. Lists come in pages of ten, later-stored rows first.
 */
final class Actions {
    private static final int PAGE_SIZE = 10;
    private static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    /** A new problem sent again (same user, local id and order) within this time is the same problem. */
    private static final long PROBLEM_REPEAT_MS = 60 * 1000L;
    private static final Random RANDOM = new Random();
    private static final String BUILDING = "building_name,building_ban,building_number,building_fabric,building_hetong,"
            + "building_area,building_insidearea,building_height,building_address";

    private final Model m;
    private final Map<String, String> p;
    private final Row mUser;

    Actions(Model m, Map<String, String> p) {
        this.m = m;
        this.p = p;
        mUser = m.first("users", "id", p("user_id"));
    }

    static Row ok(Object data) {
        return row("code", 0, "msg", "成功", "data", data);
    }

    static Row err(int code, String msg) {
        return row("code", code, "msg", msg, "data", "");
    }

    Row run(String a) {
        switch (a) {
            case "GetCode":
            case "GetCode2":
                return sendCode(p("user_phone"), a.equals("GetCode2"));
            case "CheckPhone": {
                int v = verify(p("user_phone"), p("code"));
                return v == 0 ? ok("") : err(v, v == 1 ? "未获取验证码" : v == 2 ? "验证码过期" : "验证码错误");
            }
            case "Register":
            case "ForgetPwd":
            case "ChangePwd":
            case "ChangePhone":
                return account(a);
            case "Login": {
                Row u = m.first("users", "phone", p("user_phone"));
                if (u == null) return err(2, "该手机号未注册");
                return s(u, "password").equals(p("user_pass")) ? ok(userData(u)) : err(1, "密码错误");
            }
            case "GetServiceSetting": {
                List<Object> types = new ArrayList<>();
                for (Row t : m.table("service_types")) {
                    // 只列出该用户还没有认证（任何状态）的服务类型
                    if (m.first("certifications", "user_id", p("user_id"), "type_id", t.get("type_id")) == null) {
                        types.add(pick(t, "type_id", "type_name"));
                    }
                }
                return ok(row("service_types", types));
            }
            case "GetstoryList":
            case "GetstoryDetail":
            case "CollectStoryList":
                return stories(a);
            case "GetCommonts":
            case "SubmitCommont":
                return comments(a);
            case "GetProductDetail":
                return product();
            case "ServiceDetail":
            case "ServiceList":
                return service(a);
            default:
                break;
        }
        // CheckUpdate 的 1 表示“有新数据”，所以未知用户用 3
        if (mUser == null) return err(a.equals("CheckUpdate") ? 3 : 1, "用户不存在");
        switch (a) {
            case "ChangeUserInformation":
                return changeUser();
            case "GetUserinfo":
                return ok(userData(mUser));
            case "RenZhengList": {
                List<Object> out = new ArrayList<>();
                for (Row c : m.where("certifications", "user_id", p("user_id"))) {
                    out.add(row("renzheng_id", i(c, "id"), "renzheng_status", i(c, "status"),
                            "renzheng_type", typeName(c.get("type_id"))));
                }
                return ok(out);
            }
            case "RenZhengDetail":
            case "RenZhengEdit":
                return certification(a);
            case "GetAllAddress":
            case "GetDefaultAddress":
            case "EditAddress":
            case "DeleteAddress":
            case "SetDefaultAddress":
                return address(a);
            case "Zan":
            case "Collect":
                return toggle(a.equals("Zan") ? "likes" : "favourites", a.equals("Zan") ? "zan" : "collect");
            case "CollectProductList": {
                List<Object> out = new ArrayList<>();
                for (Row pr : page(favourites("product", "products"))) {
                    List<String> images = list(pr, "images");
                    out.add(row("product_id", i(pr, "id"), "product_title", s(pr, "title"), "product_price", d(pr, "price"),
                            "product_image", images.isEmpty() ? "" : url(images.get(0)), "product_browse", i(pr, "browse"),
                            "create_time", s(pr, "create_time")));
                }
                return ok(out);
            }
            case "OrderSubmit":
                return orderSubmit();
            case "OrderCancel":
            case "GetSign":
                return productOrder(a);
            case "ServiceUploadimage":
                return service(a);
            case "GetAnLi":
            case "EditAnLi":
                return anli(a);
            case "CheckUpdate":
                return checkUpdate();
            case "GetDBDate3":
                return sync();
            case "Feedback":
                if (p("content").trim().isEmpty()) return err(2, "内容为空");
                m.insert("feedback", row("user_id", mUser.get("id"), "content", p("content"), "create_time", now()));
                return ok("");
            default:
                return err(98, "未知接口");
        }
    }

    // ---- 账号 ----

    private Row sendCode(String phone, boolean mustExist) {
        if (!phone.matches("1\\d{10}")) return err(1, "手机号错误");
        if ((m.first("users", "phone", phone) != null) != mustExist) return err(2, mustExist ? "该手机号未注册" : "该手机号已注册");
        String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        m.codes.put(phone, new Object[]{code, System.currentTimeMillis() + CODE_LIFE_MS, false});
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
        return ok("");
    }

    /** 0 right, 1 none requested (or used up), 2 expired, 3 wrong. */
    private int verify(String phone, String code) {
        Object[] c = m.codes.get(phone);
        if (c == null || (Boolean) c[2]) return 1;
        if ((Long) c[1] < System.currentTimeMillis()) return 2;
        return c[0].equals(code) ? 0 : 3;
    }

    /** Register, ForgetPwd, ChangePwd and ChangePhone: each uses up a code sent to the phone. */
    private Row account(String a) {
        boolean register = a.equals("Register");
        String phone = p(a.equals("ChangePhone") ? "new_phone" : "user_phone");
        String pass = p(register ? "user_pass" : "new_pass");
        Row u = m.first("users", "phone", phone);
        if (register && u != null) return err(2, "该手机已注册");
        if (a.endsWith("Pwd") && u == null) return err(2, "该手机还没注册");
        if (a.equals("ChangePhone")) {
            if (mUser == null) return err(1, "用户不存在");
            if (u != null && u != mUser) return err(6, "该手机已被绑定");
        }
        int v = verify(phone, p("code"));
        if (v != 0 && register) return err(1, v == 2 ? "验证码过期" : "验证码错误");
        if (v != 0) return err(v == 1 ? 3 : v == 2 ? 5 : 4, v == 1 ? "请点击获取验证码" : v == 2 ? "验证码过期" : "验证码错误");
        if (!a.equals("ChangePhone") && (pass.length() < 6 || pass.length() > 18)) {
            return err(register ? 3 : 1, "密码须为6-18位");
        }
        m.codes.get(phone)[2] = true;
        if (register) {
            u = m.insert("users", row("phone", phone, "password", pass, "nicename", phone, "sex", 0, "create_time", now()));
            return ok(row("user_id", u.get("id")));
        }
        if (a.equals("ChangePhone")) {
            mUser.put("phone", phone);
        } else {
            u.put("password", pass);
        }
        return ok("");
    }

    /** One field per call; an avatar is stored under a new name, so its URL changes. */
    private Row changeUser() {
        if (p.containsKey("user_img")) {
            String path = m.saveImage(p("user_img"), "avatar");
            if (path == null) return err(2, "图片无效");
            mUser.put("img", path);
        } else if (p.containsKey("user_province")) {
            mUser.put("province", p("user_province"));
            mUser.put("city", p("user_city"));
        } else if (p("user_sex").matches("[012]")) {
            mUser.put("sex", num(p("user_sex")));
        } else if (!p("user_nicename").trim().isEmpty()) {
            mUser.put("nicename", p("user_nicename").trim());
        } else if (p.containsKey("user_info")) {
            mUser.put("info", p("user_info"));
        } else {
            return err(2, "修改内容无效");
        }
        return ok(userData(mUser));
    }

    private Row userData(Row u) {
        int sum = 0;
        List<Row> rated = m.where("comments", "post_table", "inspector", "post_id", u.get("id"));
        for (Row c : rated) sum += i(c, "level");
        Row out = pick(u, "id,sex", "phone,nicename,province,city,info");
        for (String k : new ArrayList<>(out.keySet())) out.put("user_" + k, out.remove(k));
        out.put("user_img", url(s(u, "img")));
        out.put("comment_count", rated.size());
        out.put("sum_count", rated.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / (double) rated.size()));
        out.put("order_count", m.where("orders", "inspector_id", u.get("id"), "isdelete", 0).size());
        return out;
    }

    // ---- 认证 ----

    private String typeName(Object typeId) {
        Row t = m.first("service_types", "type_id", typeId);
        return t == null ? "" : s(t, "type_name");
    }

    /** RenZhengDetail (a new application when no renzheng_id) and RenZhengEdit (create, or resubmit: pending again). */
    private Row certification(String a) {
        Row c = row("type_id", 0, "nicename", s(mUser, "nicename"), "status", 0);
        if (!p("renzheng_id").isEmpty()) {
            c = m.first("certifications", "id", p("renzheng_id"), "user_id", mUser.get("id"));
            if (c == null) return err(3, "没有数据");
        }
        if (a.equals("RenZhengDetail")) {
            return ok(row("renzheng_id", i(c, "id"), "renzheng_status", i(c, "status"), "renzheng_type", i(c, "type_id"),
                    "renzheng_type2", typeName(c.get("type_id")), "user_nicename", s(c, "nicename"),
                    "user_phone", s(mUser, "phone"), "user_cardid", s(c, "cardid"), "card_image", list(c, "card_image"),
                    "qualification_image", list(c, "qualification_image"),
                    "education_image", list(c, "education_image")));
        }
        if (typeName(p("service_type")).isEmpty()) return err(2, "请选择服务类型");
        if (!c.containsKey("id")) {
            c = m.insert("certifications", c);
            c.put("user_id", mUser.get("id"));
            c.put("create_time", now());
        }
        c.put("type_id", num(p("service_type")));
        c.put("status", 0);
        if (p.containsKey("user_nicename")) c.put("nicename", p("user_nicename"));
        if (p.containsKey("user_cardid")) c.put("cardid", p("user_cardid"));
        for (String kind : new String[]{"card", "qualification", "education"}) {
            List<String> paths = m.saveImages(p.get(kind + "_images"), "renzheng");
            if (!paths.isEmpty()) c.put(kind + "_image", paths);
        }
        return ok(row("renzheng_id", c.get("id")));
    }

    // ---- 收货地址 ----

    private Row address(String a) {
        List<Row> mine = m.where("addresses", "user_id", mUser.get("id"));
        Row addr = p("address_id").isEmpty() ? null
                : m.first("addresses", "id", p("address_id"), "user_id", mUser.get("id"));
        if (a.equals("GetDefaultAddress")) addr = m.first("addresses", "user_id", mUser.get("id"), "is_default", 1);
        switch (a) {
            case "GetAllAddress": {
                List<Object> out = new ArrayList<>();
                for (Row r : mine) {
                    Row item = addressData(r);
                    item.put("address_status", i(r, "is_default"));
                    out.add(item);
                }
                return ok(out);
            }
            case "GetDefaultAddress":
                return addr == null ? err(1, "没有默认地址") : ok(addressData(addr));
            case "EditAddress":
                if (addr == null && !p("address_id").isEmpty()) return err(1, "没有数据");
                if (p("address_name").trim().isEmpty() || p("address_phone").trim().isEmpty()
                        || p("address_address").trim().isEmpty()) {
                    return err(2, "地址信息不完整");
                }
                if (addr == null) {
                    addr = m.insert("addresses", row("user_id", mUser.get("id"), "is_default", mine.isEmpty() ? 1 : 0));
                }
                for (String k : new String[]{"name", "phone", "province", "city", "area", "address"}) {
                    addr.put(k, p("address_" + k));
                }
                return ok(row("address_id", addr.get("id")));
            default:
                if (addr == null) return err(1, "没有数据");
                if (a.equals("DeleteAddress") && i(addr, "is_default") == 1) return err(2, "默认地址不能删除");
                if (a.equals("DeleteAddress")) {
                    m.table("addresses").remove(addr);
                } else {
                    for (Row r : mine) r.put("is_default", r == addr ? 1 : 0);
                }
                return ok("");
        }
    }

    private static Row addressData(Row r) {
        Row out = row("address_id", i(r, "id"));
        for (String k : new String[]{"name", "phone", "province", "city", "area", "address"}) {
            out.put("address_" + k, s(r, k));
        }
        return out;
    }

    // ---- 知识（文章）、评论、点赞、收藏 ----

    private Row post(String table, String id) {
        String t = table.equals("story") ? "stories" : table.equals("product") ? "products"
                : table.equals("inspector") ? "users" : null;
        return t == null ? null : m.first(t, "id", id);
    }

    private int count(String table, String postTable, Object postId, String userId) {
        List<Row> rows = m.where(table, "post_table", postTable, "post_id", postId);
        int n = 0;
        for (Row r : rows) n += userId == null || s(r, "user_id").equals(userId) ? 1 : 0;
        return n;
    }

    private Row stories(String a) {
        if (a.equals("GetstoryDetail")) {
            Row st = m.first("stories", "id", p("story_id"));
            if (st == null) return err(1, "没有数据");
            st.put("browse", i(st, "browse") + 1);
            Row out = storyData(st);
            out.put("story_info", s(st, "info"));
            return ok(out);
        }
        if (a.equals("CollectStoryList") && mUser == null) return err(1, "用户不存在");
        List<Object> out = new ArrayList<>();
        for (Row st : page(a.equals("CollectStoryList") ? favourites("story", "stories")
                : newestFirst(m.table("stories")))) {
            out.add(storyData(st));
        }
        return ok(out);
    }

    private Row storyData(Row st) {
        Object id = st.get("id");
        String uid = mUser == null ? "-" : p("user_id");
        return row("story_id", i(st, "id"), "story_title", s(st, "title"), "story_image", url(s(st, "image")),
                "story_abstract", s(st, "abstract"), "comments", count("comments", "story", id, null),
                "zans", count("likes", "story", id, null), "collects", count("favourites", "story", id, null),
                "zan", count("likes", "story", id, uid), "collect", count("favourites", "story", id, uid),
                "story_browse", i(st, "browse"), "create_time", s(st, "create_time"));
    }

    /** The posts of one kind the user has favourited, last favourited first. */
    private List<Row> favourites(String postTable, String table) {
        List<Row> out = new ArrayList<>();
        for (Row f : m.where("favourites", "user_id", p("user_id"), "post_table", postTable)) {
            Row post = m.first(table, "id", f.get("post_id"));
            if (post != null) out.add(0, post);
        }
        return out;
    }

    private Row toggle(String table, String flag) {
        Row post = post(p("post_table"), p("post_id"));
        if (post == null || p("post_table").equals("inspector")) return err(1, "没有数据");
        Row mine = m.first(table, "user_id", p("user_id"), "post_table", p("post_table"),
                "post_id", post.get("id"));
        if (mine != null) {
            m.table(table).remove(mine);
        } else {
            m.table(table).add(row("user_id", mUser.get("id"), "post_table", p("post_table"), "post_id", post.get("id"),
                    "create_time", now()));
        }
        return ok(row(flag, mine == null ? 1 : 0, flag + "s", count(table, p("post_table"), post.get("id"), null)));
    }

    private Row comments(String a) {
        Row post = post(p("post_table"), p("post_id"));
        if (post == null || a.equals("SubmitCommont") && mUser == null) return err(1, "没有数据");
        if (a.equals("SubmitCommont")) {
            if (p("content").trim().isEmpty()) return err(2, "评论内容为空");
            Row c = m.insert("comments", row("post_table", p("post_table"), "post_id", post.get("id"),
                    "user_id", mUser.get("id"), "content", p("content"), "level", 0, "create_time", now()));
            return ok(row("id", c.get("id")));
        }
        List<Object> out = new ArrayList<>();
        for (Row c : page(newestFirst(m.where("comments", "post_table", p("post_table"),
                "post_id", post.get("id"))))) {
            Row u = m.first("users", "id", c.get("user_id"));
            Row item = pick(c, "id,user_id,level", "content,create_time,judgement_image");
            item.put("user_nicename", u == null ? "" : s(u, "nicename"));
            item.put("user_img", u == null ? "" : url(s(u, "img")));
            out.add(item);
        }
        return ok(out);
    }

    // ---- 优品与订单 ----

    private Row product() {
        Row pr = m.first("products", "id", p("product_id"));
        if (pr == null) return err(1, "没有数据");
        pr.put("browse", i(pr, "browse") + 1);
        List<Object> images = new ArrayList<>();
        for (String path : list(pr, "images")) images.add(row("image", url(path)));
        return ok(row("product_id", i(pr, "id"), "create_time", s(pr, "create_time"), "product_count", i(pr, "sold"),
                "product_price", d(pr, "price"), "product_title", s(pr, "title"), "product_number", i(pr, "stock"),
                "product_info", s(pr, "info"), "comments", count("comments", "product", pr.get("id"), null),
                "collect", count("favourites", "product", pr.get("id"), mUser == null ? "-" : p("user_id")),
                "product_browse", i(pr, "browse"), "product_images", images));
    }

    /** A new unpaid order; its number is taken from the stock until it is cancelled. */
    private Row orderSubmit() {
        Row pr = m.first("products", "id", p("product_id"));
        int number = p("product_number").matches("\\d{1,6}") ? num(p("product_number")) : 0;
        if (p("address_name").trim().isEmpty() || p("address_phone").trim().isEmpty()
                || p("address_address").trim().isEmpty()) {
            return err(1, "收货信息不完整");
        }
        if (pr == null) return err(2, "没有选择商品");
        if (number < 1) return err(3, "数量错误");
        if (i(pr, "stock") < number) return err(4, "没有库存");
        pr.put("stock", i(pr, "stock") - number);
        double price = Math.round(d(pr, "price") * number * 100) / 100.0;
        Row o = m.insert("product_orders", row("user_id", mUser.get("id"), "product_id", pr.get("id"),
                "number", number, "price", price, "name", p("address_name"), "phone", p("address_phone"),
                "address", p("address_address"), "remark", p("product_remark"), "status", 0, "create_time", now()));
        o.put("order_unid", new SimpleDateFormat("'D'yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", i(o, "id")));
        return ok(row("order_unid", o.get("order_unid"), "order_price", price, "order_name", s(o, "name"),
                "order_phone", s(o, "phone"), "order_address", s(o, "address"), "order_remark", s(o, "remark")));
    }

    private Row productOrder(String a) {
        Row o = m.first("product_orders", "order_unid", p("order_unid"), "user_id", p("user_id"));
        if (o == null) return err(1, a.equals("GetSign") ? "订单不存在" : "没有数据");
        if (i(o, "status") != 0) return err(2, "订单已取消或已支付");
        Row pr = m.first("products", "id", o.get("product_id"));
        if (a.equals("OrderCancel")) {
            o.put("status", 4);
            pr.put("stock", i(pr, "stock") + i(o, "number"));
            return ok("");
        }
        // 支付宝 App 支付的订单串：参数按键排序，值 URL 编码，sign 为 RSA2 签名
        TreeMap<String, Object> q = new TreeMap<>(row("app_id", "2021000000000000", "biz_content",
                Model.GSON.toJson(row("out_trade_no", s(o, "order_unid"), "total_amount",
                        String.format(Locale.ROOT, "%.2f", d(o, "price")), "subject", s(pr, "title"),
                        "body", s(pr, "title") + " x" + i(o, "number"), "product_code", "QUICK_MSECURITY_PAY")),
                "charset", "utf-8", "format", "JSON", "method", "alipay.trade.app.pay", "notify_url",
                Model.BASE + "alipay/notify", "sign_type", "RSA2", "timestamp", now(), "version", "1.0"));
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : q.entrySet()) {
                String sep = plain.length() == 0 ? "" : "&";
                plain.append(sep).append(e.getKey()).append('=').append(e.getValue());
                encoded.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
            }
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(BackendStub.signKey());
            sig.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            encoded.append("&sign=").append(URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), "UTF-8"));
        } catch (Exception e) {
            return err(3, "签名失败");
        }
        return ok(encoded.toString());
    }

    // ---- 服务订单、证明、案例 ----

    private Row service(String a) {
        if (a.equals("ServiceList")) {
            List<Object> out = new ArrayList<>();
            for (Row o : page(newestFirst(m.where("orders", "inspector_id", p("user_id"),
                    "service_status", num(p("status")) - 1, "isdelete", 0)))) {
                Row item = pick(o, "service_status,service_anli",
                        "customer_id,service_price,service_title,create_time,service_judgement");
                item.put("service_unid", s(o, "unid"));
                item.putAll(customer(o));
                item.put("renzheng_info", s(o, "renzheng_info").isEmpty() && list(o, "renzheng_image").isEmpty() ? 0 : 1);
                out.add(item);
            }
            return ok(out);
        }
        Row o = m.first("orders", "unid", p("service_unid"));
        if (o == null || !p("user_id").isEmpty() && !s(o, "inspector_id").equals(p("user_id"))) return err(1, "没有数据");
        if (a.equals("ServiceUploadimage")) {
            List<String> paths = m.saveImages(p("renzheng_images"), "renzheng");
            if (p("renzheng_info").trim().isEmpty() && paths.isEmpty()) return err(2, "上传内容为空");
            o.put("renzheng_info", p("renzheng_info"));
            if (!paths.isEmpty()) o.put("renzheng_image", paths);
            return ok("");
        }
        Row out = pick(o, "service_paytype,service_status,service_anli",
                "house_area,house_decoration,house_point,room_number,office_number,toilet_number,service_address,"
                        + "service_phone,service_name,house_type,service_node,service_title,service_total_fee,"
                        + "renzheng_info,unit_price,total_price,service_discount,service_price,customer_id,create_time,"
                        + "service_judgement");
        out.putAll(customer(o));
        out.put("service_unid", s(o, "unid"));
        out.put("service_yuyuetime", s(o, "yuyuetime"));
        out.put("service_type2", typeName(o.get("service_type")));
        List<String> images = new ArrayList<>();
        for (String path : list(o, "renzheng_image")) images.add(url(path));
        out.put("renzheng_image", images);
        return ok(out);
    }

    private Row customer(Row o) {
        Row c = m.first("users", "id", o.get("customer_id"));
        return row("customer_image", c == null ? "" : url(s(c, "img")), "customer_nicename", c == null ? "" : s(c, "nicename"));
    }

    /** GetAnLi shows a case; EditAnLi creates one for the order (or updates it, keeping its images if none new). */
    private Row anli(String a) {
        boolean known = !p("service_anli").matches("0?");
        Row c = m.first("cases", "id", p("service_anli"), "user_id", p("user_id"));
        Row o = m.first("orders", "unid", p("order_unid"), "inspector_id", p("user_id"));
        if (a.equals("GetAnLi")) return c == null ? err(1, "没有数据") : ok(row("content", s(c, "content"), "anli_image", list(c, "images")));
        if (o == null || known && c == null) return err(1, "没有数据");
        List<String> paths = m.saveImages(p("anli_images"), "anli");
        if (!known) {
            if (p("content").trim().isEmpty() && paths.isEmpty()) return err(2, "案例内容为空");
            c = m.insert("cases", row("order_id", o.get("id"), "user_id", mUser.get("id"), "create_time", now()));
        }
        if (!paths.isEmpty() || !known) c.put("images", paths);
        c.put("content", p("content"));
        o.put("service_anli", c.get("id"));
        return ok(row("service_anli", c.get("id")));
    }

    // ---- 验房/监理数据同步 ----

    /**
     * When the phone lacks one of the user's orders: code 2 if it sent edited base info (it must upload first),
     * else 1. Otherwise per order: 1 newer here, 2 edited there, 3 both.
     */
    private Row checkUpdate() {
        Map<String, JsonObject> sent = new LinkedHashMap<>();
        boolean edited = false;
        for (JsonObject e : array(p("order_data"))) {
            sent.put(str(e, "id"), e);
            edited |= e.has("building_name");
        }
        for (Row o : m.where("orders", "inspector_id", p("user_id"), "service_type", p("service_type"),
                "isdelete", 0)) {
            if (!sent.containsKey(s(o, "id"))) return edited ? err(2, "请先上传本地数据") : err(1, "有新的订单数据");
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : sent.entrySet()) {
            Row o = m.first("orders", "id", e.getKey(), "inspector_id", p("user_id"));
            boolean newer = o != null && s(o, "update_time").compareTo(str(e.getValue(), "update_time")) > 0;
            out.add(row("id", num(e.getKey()), "update_flag", (newer ? 1 : 0) + (e.getValue().has("building_name") ? 2 : 0)));
        }
        return ok(out);
    }

    /** Applies the uploaded base info, problems and parts, then answers everything of the service type. */
    private Row sync() {
        String uid = p("user_id");
        int type = num(p("service_type"));
        for (JsonObject b : array(p("order_data"))) {
            Row o = m.first("orders", "id", str(b, "id"), "inspector_id", uid);
            if (o == null || !b.has("building_name")) continue;
            for (String k : BUILDING.split(",")) o.put(k, str(b, k));
            o.put("building_up", num(str(b, "building_up")));
            o.put("building_down", num(str(b, "building_down")));
            o.put("update_time", now());
        }
        for (JsonObject lite : array(p("problem_data"))) syncProblem(lite, uid);
        for (JsonObject pz : array(p("peizhi_data"))) {
            Row o = m.first("orders", "id", str(pz, "order_id"), "inspector_id", uid);
            if (o == null || m.first("parts", "order_id", o.get("id"), "part_name", str(pz, "part_name"),
                    "part_type", str(pz, "part_type"), "part_node", str(pz, "part_node"), "isdelete", 0) != null) {
                continue;
            }
            m.insert("parts", row("create_time", now(), "update_time", now(), "listorder", 0, "order_id", o.get("id"),
                    "part_name", str(pz, "part_name"), "part_node", str(pz, "part_node"),
                    "part_type", num(str(pz, "part_type")), "isdelete", 0));
            o.put("update_time", now());
        }
        Set<Integer> ids = new HashSet<>();
        List<Object> orders = new ArrayList<>();
        for (Row o : m.where("orders", "inspector_id", uid, "service_type", type)) {
            ids.add(i(o, "id"));
            orders.add(pick(o, "id,status2,status,inspector_id,service_type,isdelete,building_up,building_down",
                    BUILDING + ",service_title,update_time,yuyuetime,unid,service_node,house_decoration"));
        }
        List<Object> problems = new ArrayList<>();
        for (Row pr : m.table("problems")) {
            if (ids.contains(i(pr, "order_id"))) {
                problems.add(pick(pr, "id,order_id,isdelete,status,coefficient", "create_time,part_name,testcolumn,"
                        + "update_time,type,position,describe,image1,image2,image3"));
            }
        }
        List<Object> parts = new ArrayList<>();
        for (Row pz : m.table("parts")) {
            if (ids.contains(i(pz, "order_id")) || i(pz, "order_id") == 0 && i(pz, "part_type") == (type == 3 ? 3 : 1)) {
                parts.add(pick(pz, "id,listorder,order_id,part_type,isdelete", "create_time,update_time,part_name,part_node"));
            }
        }
        List<Object> questions = new ArrayList<>();
        for (Row q : m.table("questions")) {
            if ((type == 3) == s(q, "type").equals("监理节点")) {
                questions.add(pick(q, "id,coefficient,biaoshi", "type,testcolumn,part_name,position,describe"));
            }
        }
        return ok(row("orders", orders, "questions", questions, "peizhis", parts, "problems", problems));
    }

    /** One uploaded problem: update_flag 1 new (gets a server id), 2 edited, 3 deleted. */
    private void syncProblem(JsonObject lite, String uid) {
        Row o = m.first("orders", "id", str(lite, "order_id"), "inspector_id", uid);
        if (o == null) return;
        String flag = str(lite, "update_flag");
        Row pr = m.first("problems", "id", str(lite, "id"), "order_id", o.get("id"));
        if (flag.equals("1")) {
            pr = null;
            for (Row r : m.where("problems", "local_id", str(lite, "id"), "order_id", o.get("id"))) {
                if ((Long) r.get("received") > System.currentTimeMillis() - PROBLEM_REPEAT_MS) pr = r;
            }
            if (pr == null) {
                pr = m.insert("problems", row("order_id", o.get("id"), "create_time", now(), "status", 0, "isdelete", 0,
                        "local_id", num(str(lite, "id")), "received", System.currentTimeMillis()));
            }
        }
        if (pr == null) return;
        if (flag.equals("3")) {
            pr.put("isdelete", 1);
        } else {
            for (String k : new String[]{"part_name", "position", "describe", "type", "coefficient"}) pr.put(k, str(lite, k));
            Row q = m.first("questions", "position", s(pr, "position"), "describe", s(pr, "describe"));
            pr.put("testcolumn", q == null ? "" : s(q, "testcolumn"));
            for (String k : new String[]{"image1", "image2", "image3"}) {
                String path = m.saveImage(str(lite, k), "problem");
                if (path != null) pr.put(k, path);
            }
        }
        pr.put("update_time", now());
        o.put("update_time", now());
    }

    // ---- 工具 ----

    private String p(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private List<Row> page(List<Row> all) {
        int from = Math.min(all.size(), (Math.max(1, num(p("page"))) - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static List<Row> newestFirst(List<Row> rows) {
        List<Row> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** The objects of a JSON array text; none when it is empty or no array. */
    private static List<JsonObject> array(String json) {
        List<JsonObject> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsJsonObject());
        } catch (RuntimeException e) {
            return out;
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The given columns of a row, ints as numbers and the rest as strings (never null). */
    private static Row pick(Row r, String ints, String strings) {
        Row out = new Row();
        for (String k : ints.split(",")) out.put(k, i(r, k));
        for (String k : strings.split(",")) out.put(k, s(r, k));
        return out;
    }

    static Row row(Object... kv) {
        Row r = new Row();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }
}
