/*
 * Logs in and places an order with the pay command, then follows the pay page it opens. The game's
 * order number reaches the pay API, and the page's payData sent back through getPayResult ends in
 * a failure toast. Choosing payment type 2 then makes an H5 order whose fields must match the
 * first order. A second test sends a pay cxt that is not JSON.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Pay: order, pay page, result unpaid, Alipay's H5 order; a pay command whose cxt is not JSON. */
public class PayTest extends GameTestBase {

    private static final String PAY = "pay-api.example/index.php";
    private static final String H5_PAY = "paysdk.vendor.example/paygate.php";

    @Test
    public void payOpensPayPageAndFailsUnpaidWithToast() throws Exception {
        login();
        command("pay", new JSONObject().put("doid", "cp-1001").put("productid", "p6").put("dpt", "60元宝")
                .put("dmoney", 6).put("dradio", 10).put("dsid", "1").put("dsname", "一区").put("drid", "r1")
                .put("drname", "张三").put("dtime", "1700000000").put("sign", "s1").put("dext", "x"));
        assertTrue(player.waitFor(() -> player.top().getClass().getSimpleName().equals("WebViewActivity")));
        // The game's doid becomes order_no in the first request to the pay API.
        assertEquals("cp-1001", server.requests(PAY).get(0).param("order_no"));
        Activity page = player.top();
        // payData is taken from the pay page's URL query and handed back unchanged, as the page
        // would report it.
        String payData = Uri.parse(page.getIntent().getStringExtra("url")).getQueryParameter("payData");
        player.js("getPayResult", payData);
        assertTrue(player.waitFor(() -> player.log.stream().anyMatch(e -> e.startsWith("toast 支付失败"))));

        // 支付宝：H5 下单带上游戏订单的用户、游戏、区服、角色、时间、签名与商品
        player.js("payWithSDK", "{\"paymentType\":2,\"payData\":{\"order_no\":\"x\"}}");
        assertTrue(player.waitFor(() -> !server.requests(H5_PAY).isEmpty()));
        StubServer.Request order = server.requests(PAY).get(0), h5Order = server.requests(H5_PAY).get(0);
        // Each key must be equal in both orders; the key is used as the assertion message.
        for (String key : new String[] {"uid", "game_id", "sid", "actor_id", "time", "sign", "product_id"}) {
            assertEquals(key, order.param(key), h5Order.param(key));
        }
        assertEquals("r1", h5Order.param("actor_id"));
    }

    @Test
    public void payWithCxtNotJsonGetsNoReplyAndNoOrder() throws Exception {
        // The raw body is sent directly because command would always serialize cxt as JSON; here
        // cxt is form-encoded text.
        player.game("{\"cmd\":\"pay\",\"cxt\":\"doid=cp-1&dmoney=6\"}");
        assertEquals(List.of(), ConchJNI.scripts());
        assertEquals(0, server.requests(PAY).size());
        assertEquals(game, player.top());
    }
}
