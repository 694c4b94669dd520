/*
 * Drives the app's request classes against the stub server the way the screens do, then checks the
 * result codes and parsed fields that come back. The register, login and post helpers build the
 * state the tests need. register and login set Declare.accessToken, so each following request runs
 * as the user who logged in last, and tests that need another user switch the session with login.
 * The final test points ApiRequest at a throwaway local server to check that unreadable replies
 * give 2002, and it restores the base URL afterwards.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.api.UpdateAttitudeRequest;
import app.db.ShopCartDao;
import app.message.request.AddFriendMessageRequest;
import app.message.request.GetFriendMessagesRequest;
import app.net.tribe.GetTribeJoinApplicationRequest;
import app.net.tribe.GetTribeMessageRequest;
import app.net.tribe.GetTribeUsersRequest;
import app.net.tribe.GetTribesRequest;
import app.net.tribe.JoinTribeRequest;
import app.net.tribe.AddTribeApplicationRequest;
import app.net.tribe.SendTribeMessageRequest;
import app.net.tribe.UpdateTribeMessageStatusRequest;
import app.rt.AddRtRequest;
import app.rt.RtListRequest;
import app.rt.TopicRtRequest;
import app.user.AddUser;
import app.user.AddUserBlacklist;
import app.user.LoginRequest;
import app.user.RegisterInfoUpdateRequest;

import com.sollelia.Declare;
import com.sollelia.ServerTestBase;
import com.sollelia.model.MediaTrack;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.Profile;
import com.sollelia.model.ShopCartInfo;
import com.sollelia.model.ShopOrderItemInfo;
import com.sollelia.model.TrainingLog;
import com.sollelia.model.TribeInfo;
import com.sollelia.model.TribeUserInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopOrderCreateRequest;
import shop.ShopOrderListRequest;
import util.AppUtils;

/**
 * The server path, area by area: the app's request classes, called as the screens call them,
 * against the stub server; then the paging, error codes and unreadable replies the client rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest extends ServerTestBase {

    /**
     * Robolectric's application, passed to the request and DAO constructors that take a context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new user with an account and password (AddUser, then the password screen's call). */
    private static int register(String name, String account, String password) {
        AddUser add = new AddUser();
        assertEquals(0, add.addUser(name, "device", 0));
        // The new token becomes the session, so the profile update below runs as this user.
        Declare.accessToken = add.getAccessToken();
        // Login type 0 sets the account and the password, sent as the same MD5 hex digest that
        // login sends.
        assertEquals(0, new RegisterInfoUpdateRequest().updateRegisterInfo(add.getUserId(), 0, account,
                AppUtils.md5Hex(password)));
        return add.getUserId();
    }

    /** LoginPage's call; on 0 the session takes the token the server gave. */
    private static LoginRequest login(String account, String password, int expected) {
        LoginRequest req = new LoginRequest();
        // The account goes out both DES-encrypted with Declare.desKey and in plain text, and the
        // password goes out as MD5 hex.
        assertEquals(expected, req.login(AppUtils.encryptDes(account, Declare.desKey), "device", 1, account,
                AppUtils.md5Hex(password)));
        // Only a successful login moves the session; a refused one leaves the previous user's
        // token in place. The token is read through getNetworkName.
        if (expected == 0) Declare.accessToken = req.getUser().getNetworkName();
        return req;
    }

    private static int signIn(String name) {
        // The account equals the name, and the password is derived from the name so that later
        // logins can rebuild it.
        register(name, name, "pw-" + name);
        // Returns the user id, which the login reply exposes through getVersion, and leaves this
        // user signed in.
        return login(name, "pw-" + name, 0).getUser().getVersion();
    }

    /** NewRtActivity's call: mode 0 posts a topic, 1 replies to the topic. */
    private int post(int mode, int topic, int topicUser, String text) {
        AddRtRequest add = new AddRtRequest(app);
        // A reply passes the topic id twice along with the topic's author; a new topic passes
        // zeros for both.
        assertEquals(0, add.addRt("user", "device", 0, "", mode, topic, topic, topicUser, "", 1, 0, 0, text,
                null, null, null, null, null, null, null, null, null, null));
        // The server's id for the new post.
        return add.getRtInfo().getId();
    }

    @Test
    public void logInWithTheRightPasswordOnly() {
        int id = register("小明", "13800000001", "secret");
        // A wrong password and an unknown account both give 3, so the client cannot tell them
        // apart.
        login("13800000001", "wrong", 3);        // LoginPage: account invalid
        login("13800000002", "secret", 3);
        // RegisterInfoActivity binds a weibo account (login_type 1): the login reply carries it
        assertEquals(0, new RegisterInfoUpdateRequest().updateRegisterInfo(id, 1, "wb-42", "小明的微博"));
        // The password login still works after the bound account is added.
        LoginRequest ok = login("13800000001", "secret", 0);
        assertEquals(id, ok.getUser().getVersion());
        // getLabel holds the name, and the other two getters hold the bound account and its
        // display name.
        assertEquals("小明 wb-42 小明的微博", ok.getUser().getLabel() + " " + ok.getUser().getSerialNumber() + " "
                + ok.getUser().getFirmwareVersion());
    }

    @Test
    public void postThenListMyTopicsAndReplies() {
        int me = signIn("poster");
        int topicId = post(0, 0, 0, "第一天不吸烟");
        // Replies to its own topic, so the topic author and the replier are the same user.
        int replyId = post(1, topicId, me, "坚持住");
        // likes as BackgroundTasks sends them: a post is 10, a symptom page 31 (kept locally only on 0)
        assertEquals(0, new UpdateAttitudeRequest().updateAttitude(10, topicId, me, true, 0f));
        assertEquals(0, new UpdateAttitudeRequest().updateAttitude(31, 1, 0, true, 0f));

        // MySendTopicActivity's first page (top_flg 1)
        TopicRtRequest topics = new TopicRtRequest(app);
        // The -1 values leave filters out, and me restricts the list to this user's posts.
        assertEquals(0, topics.requestTopicRts(-1, -1, me, -1, 1, -1, -1, -1, 0, -1, "-1", "-1", "", "", 1, 25, 0));
        // Only the topic counts; the reply is not a topic.
        assertEquals(1, topics.getTotalResult());
        PlayerProfile shown = (PlayerProfile) topics.getRts().get(0);
        assertEquals(topicId, shown.getId());
        // The post text is read through getPhone.
        assertEquals("第一天不吸烟", shown.getPhone());
        // getHp is the reply count and getMana the like count, each 1 here from the reply and the
        // like above.
        assertEquals("replies and likes", "1 1", shown.getHp() + " " + shown.getMana());
        // MySendReplyActivity's first page
        RtListRequest replies = new RtListRequest(app);
        assertEquals(0, replies.requestRtList(-1, -1, me, -1, -1, -1, -1, 1, -1, -1, "-1", "-1", "", "", 1, 25, 0, -1));
        assertEquals(1, replies.getTotalResult());
        assertEquals(replyId, ((PlayerProfile) replies.getRts().get(0)).getId());
        // getExp of a reply holds the id of the topic it answers.
        assertEquals(topicId, ((PlayerProfile) replies.getRts().get(0)).getExp());
    }

    @Test
    public void joinATribeThenListItsMembers() {
        int owner = signIn("群主");
        // Join type 1 protects the tribe with a password, sent as an MD5 hex digest.
        assertEquals(0, new AddTribeApplicationRequest().addTribeApplication("晨跑戒烟群", "", "一起跑步", 1,
                AppUtils.md5Hex("1234"), 0f, 0));
        // Join type 2 needs approval and has no password.
        assertEquals(0, new AddTribeApplicationRequest().addTribeApplication("晨跑审核群", "", "", 2, "", 0f, 0));
        int member = signIn("跑友");
        GetTribesRequest search = new GetTribesRequest();      // SearchTribeActivity
        // Both tribes match the keyword; the last two arguments are the offset 0 and up to 30
        // rows.
        assertEquals(0, search.fetchTribes(true, "晨跑", 0, 0, 30));
        // The approval tribe was created last and comes first, so search returns the newest first.
        TribeInfo approval = (TribeInfo) search.getTribes().get(0);
        TribeInfo tribe = (TribeInfo) search.getTribes().get(1);
        assertEquals("晨跑戒烟群", tribe.getName());
        // TribeDetailActivity: 6 is a wrong password; join type 2 sends a reason and 4 means applied
        assertEquals(6, new JoinTribeRequest().joinTribe(tribe.getId(), AppUtils.md5Hex("0000")));
        // The right password joins at once.
        assertEquals(0, new JoinTribeRequest().joinTribe(tribe.getId(), AppUtils.md5Hex("1234")));
        // For the approval tribe the second argument is the reason, and 4 means the application is
        // pending rather than joined.
        assertEquals(4, new JoinTribeRequest().joinTribe(approval.getId(), "我也晨跑"));

        GetTribeUsersRequest users = new GetTribeUsersRequest();   // TribeUserListActivity
        assertEquals(0, users.fetchTribeUsers(0, tribe.getId(), "", 0, 30));
        // The owner and the member who joined; the pending applicant applied to the other tribe.
        assertEquals(2, users.getTotalResult());
        TribeUserInfo first = (TribeUserInfo) users.getUsers().get(0);
        TribeUserInfo second = (TribeUserInfo) users.getUsers().get(1);
        // getRank carries the user id and getPower the role, 2 for the owner and 0 for a member,
        // with the owner listed first.
        assertEquals(owner + "/群主/2 " + member + "/跑友/0", first.getRank() + "/" + first.getNickname() + "/"
                + first.getPower() + " " + second.getRank() + "/" + second.getNickname() + "/" + second.getPower());

        // the member's messages, then the owner deletes the checked ones in one call (TribeMessageManageActivity)
        for (String text : new String[] {"早上好", "出发"}) {
            // Sent as the member, who still holds the session.
            assertEquals(0, new SendTribeMessageRequest().sendTribeMessage("跑友", "d", tribe.getId(), "", text, "", "", 0));
        }
        GetTribeMessageRequest chat = new GetTribeMessageRequest();
        assertEquals(0, chat.fetchMessages(tribe.getId(), 0, -1, -1, -1, 50));
        List<Long> ids = new ArrayList<>();
        // Message ids are read through getStartTime.
        for (MediaTrack m : chat.getMessages()) ids.add(m.getStartTime());
        // Applications and message removal are handled as the owner, so the session switches back.
        login("群主", "pw-群主", 0);
        GetTribeJoinApplicationRequest applied = new GetTribeJoinApplicationRequest();
        assertEquals(0, applied.getJoinApplications(approval.getId(), 0, 30));
        // The one application made to the approval tribe.
        assertEquals(1, applied.getTotalCount());
        // The listed ids go out in one call; the fetch after it finds none of them left.
        assertEquals(0, new UpdateTribeMessageStatusRequest().markMessagesRead(tribe.getId(), ids));
        GetTribeMessageRequest after = new GetTribeMessageRequest();
        assertEquals(0, after.fetchMessages(tribe.getId(), 0, -1, -1, -1, 50));
        assertEquals("both deleted", 0, after.getTotalCount());
    }

    @Test
    public void sendThenFetchAFriendMessage() {
        // The recipient signs in first, so the sender, signed in last, holds the session for the
        // send.
        int to = signIn("收信人");
        int from = signIn("发信人");
        AddFriendMessageRequest send = new AddFriendMessageRequest(from);   // FriendMessageActivity
        assertEquals(0, send.addFriendMessage("发信人", "device", to, "今天也没吸烟", null, ""));
        // On the sender's copy getSets is 1 and getReps is the recipient; the fetched copy below
        // has 0 and the sender.
        assertEquals(1, send.getMessage().getSets());
        assertEquals(to, send.getMessage().getReps());

        login("收信人", "pw-收信人", 0);
        GetFriendMessagesRequest fetch = new GetFriendMessagesRequest(to);
        // Filtered to messages from the sender to the recipient.
        assertEquals(0, fetch.getFriendMessages(-1, -1, from, to, 0, 200));
        TrainingLog got = (TrainingLog) fetch.getMessages().get(0);
        assertEquals(1, fetch.getTotalResult());
        assertEquals("今天也没吸烟 0 " + from, got.getCategory() + " " + got.getSets() + " " + got.getReps());
        GetFriendMessagesRequest again = new GetFriendMessagesRequest(to);
        assertEquals(0, again.getFriendMessages(-1, -1, from, to, 0, 200));
        // The server hands out each message once, so a second fetch with the same query returns
        // none.
        assertEquals("read once, not again", 0, again.getTotalResult());
    }

    /** The order as ShopCartReserveActivity builds it from the cart: one comma list per field. */
    private int orderCart(ShopOrderCreateRequest order) {
        // Cart rows come in the DAO's list order, and each field list below follows that same
        // order.
        List<ShopCartInfo> lines = new ShopCartDao(app).listItems(0);
        String[] f = {"", "", "", ""};
        for (ShopCartInfo line : lines) {
            // No comma goes before the first row: f[0] is still empty then, and every row adds a
            // non-empty number to it.
            String sep = f[0].isEmpty() ? "" : ",";
            // Two rows with item ids 1 and 2 and quantities 2 and 1 give 1,2 here and 2,1 in f[3].
            f[0] += sep + line.getQuantity();
            f[1] += sep + line.getChecked();
            f[2] += sep + line.getWarehouseId();
            f[3] += sep + line.getShopId();
        }
        return order.addShopOrder("device", f[0], f[1], f[2], f[3], "张三", "13800000000", 1, "北京", 2, "北京市", 3,
                "东城区", "100000", "长安街1号", "");
    }

    @Test
    public void addToCartThenOrder() {
        signIn("买家");
        ShopCartDao cart = new ShopCartDao(app);
        // Item 1 at 29.9 with quantity 2, and item 2 at 15 with quantity 1.
        cart.insertItem(1, "戒烟口香糖", "", "薄荷", 1, "", 0, 29.9f, 2);
        cart.insertItem(2, "握力球", "", "", 0, "", 0, 15f, 1);
        ShopOrderCreateRequest order = new ShopOrderCreateRequest();
        assertEquals(0, orderCart(order));
        // 29.9 × 2 + 15 × 1 = 74.8, compared within float tolerance.
        assertEquals(74.8f, order.getTotalFee(), 0.001f);

        ShopOrderListRequest list = new ShopOrderListRequest();   // ShopOrderListActivity
        // A list of statuses and a page size of 25; the new order must come first in the reply.
        assertEquals(0, list.fetchShopOrders(-1, -1, "1,3,2,8,0", "", 25));
        Profile placed = (Profile) list.getOrders().get(0);
        // The order id comes back through getCreatedTime.
        assertEquals(order.getOrderId(), placed.getCreatedTime());
        assertEquals("unpaid", 0, placed.getAge());
        // The order's lines sit in getFriends, one per cart row.
        assertEquals(2, placed.getFriends().size());
        ShopOrderItemInfo gum = (ShopOrderItemInfo) placed.getFriends().get(0);
        assertEquals("薄荷 x2", gum.getSkuName() + " x" + gum.getQuantity());
    }

    @Test
    public void aSecondPageContinuesWhereTheFirstEnded() {
        int me = signIn("paging");
        List<Integer> posted = new ArrayList<>();
        for (int k = 0; k < 5; k++) {
            // Inserting at the front builds the expected newest-first order.
            posted.add(0, post(0, 0, 0, "第" + k + "帖"));
            // Five tribes share the keyword, named with 0 to 4.
            assertEquals(0, new AddTribeApplicationRequest().addTribeApplication("分页群" + k, "", "", 0, "", 0f, 0));
        }
        // posts page by the last id shown (MySendReplyActivity), tribes by the count shown (SearchTribeActivity)
        List<Integer> ids = new ArrayList<>();
        List<String> tribes = new ArrayList<>();
        int[] sizes = new int[3];
        for (int page = 0; page < 3; page++) {
            RtListRequest rts = new RtListRequest(app);
            // -1 asks for the first page; later pages start after the last id already shown.
            int end = ids.isEmpty() ? -1 : ids.get(ids.size() - 1);
            assertEquals(0, rts.requestRtList(-1, end, me, -1, -1, -1, -1, 0, -1, -1, "-1", "-1", "", "", 1, 2, 0, -1));
            for (Object rt : rts.getRts()) ids.add(((PlayerProfile) rt).getId());
            GetTribesRequest found = new GetTribesRequest();
            // The offset is the number of tribes already shown: 0, 2 and 4 across the three pages.
            assertEquals(0, found.fetchTribes(true, "分页群", 0, tribes.size(), 2));
            sizes[page] = found.getTribes().size();
            for (Object t : found.getTribes()) tribes.add(((TribeInfo) t).getName());
        }
        // Three pages of 2, 2 and 1 posts must give all five newest first, with no gap or repeat.
        assertEquals(posted, ids);
        assertEquals(List.of("分页群4", "分页群3", "分页群2", "分页群1", "分页群0"), tribes);
        // Five rows in pages of two leave one row for the third page.
        assertEquals("the last page is short", 1, sizes[2]);
    }

    @Test
    public void refusalsCarryTheCodesTheClientHandles() {
        int blocker = signIn("拉黑者");
        int sender = signIn("被拉黑");
        // The sender signed in last, so the session switches back to the blocker before blocking.
        login("拉黑者", "pw-拉黑者", 0);
        assertEquals(0, new AddUserBlacklist().addUserBlacklist(sender));
        login("被拉黑", "pw-被拉黑", 0);
        // FriendMessageActivity: 4 is "对方已把你加入黑名单"
        assertEquals(4, new AddFriendMessageRequest(sender).addFriendMessage("被拉黑", "d", blocker, "在吗", null, ""));
        // the order screens: 4 is "下单出错" (more than max_qty_per_order); 9 would mean "order placed"
        ShopCartDao cart = new ShopCartDao(app);
        // The returned row id is kept so that this line can be removed at the end.
        long line = cart.insertItem(1, "戒烟口香糖", "", "薄荷", 1, "", 0, 29.9f, 6);
        assertEquals(4, orderCart(new ShopOrderCreateRequest()));

        // An empty token leaves no session for the calls below.
        Declare.accessToken = "";
        assertEquals("FriendMessageActivity: 9 is 账号信息无效", 9,
                new AddFriendMessageRequest(sender).addFriendMessage("被拉黑", "d", blocker, "在吗", null, ""));
        int noSession = orderCart(new ShopOrderCreateRequest());
        // Only a refusal is required here; the exact code is not pinned.
        assertTrue("an order without a session is refused, not placed: " + noSession, noSession != 0 && noSession != 9);
        cart.deleteById((int) line);    // the app's database outlives a test
    }

    @Test
    public void aReplyThatIsNotTheExpectedJsonGives2002() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below through
        // getAddress.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // get_rt answers with HTML, join_tribe with JSON lacking result_code, and every other
            // path, login included, with result_code 0 alone.
            byte[] body = (path.endsWith("get_rt") ? "<html>维护中</html>" : path.endsWith("join_tribe")
                    ? "{\"result\":0}" : "{\"result_code\":0}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        // Kept so that the finally block restores the shared base URL for other tests.
        String base = ApiRequest.getBaseUrl();
        try {
            ApiRequest.setBaseUrl("http://127.0.0.1:" + bad.getAddress().getPort() + "/");
            assertEquals("not JSON", 2002, new RtListRequest(app).requestRtList(-1, -1, 1, -1, -1, -1, -1, 1, -1,
                    -1, "-1", "-1", "", "", 1, 25, 0, -1));
            assertEquals("no result_code", 2002, new JoinTribeRequest().joinTribe(1, ""));
            // Parsing a login reply needs the user object as well, so code 0 alone still gives
            // 2002.
            assertEquals("code 0 without the user", 2002, new LoginRequest().login("x", "d", 1, "a", "b"));
        } finally {
            ApiRequest.setBaseUrl(base);
            // Stops at once, without a grace period.
            bad.stop(0);
        }
    }
}
