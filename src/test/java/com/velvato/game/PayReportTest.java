package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.lanvadex.db.JrttPayDao;
import com.lanvadex.msdk.BaseZHwanCore;
import com.soldano.report.ReportData;
import com.soldano.wxminpay.activity.MiniProgramPayActivity;
import com.velvato.game.sdks.GameSDKManager;
import com.velvato.server.SdkServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pay as the engine starts it, the report check after pay, the channel report. */
@RunWith(RobolectricTestRunner.class)
public class PayReportTest {
    private SdkServer server;
    private GameActivity game;

    @Before
    public void setUp() {
        server = SdkServer.start();
        game = TestSupport.launch();
    }

    @After
    public void tearDown() {
        TestSupport.dismissDialogs();
        server.stop();
    }

    private static String payJson(String order) {
        return "{\"goodsCode\":\"g1\",\"orderId\":\"" + order + "\",\"amount\":6,\"productNum\":\"1\","
                + "\"productName\":\"月卡\",\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"3\","
                + "\"serverId\":\"12\",\"serverName\":\"s\",\"power\":\"9\",\"itemType\":2"
                + (order.isEmpty() ? "" : ",\"vipLevel\":\"0\"") + "}";
    }

    /** Pays as the engine does and opens the pay page from the intent the SDK started. */
    private void pay(String order, boolean paid) throws Exception {
        GameSDKManager.pay(payJson(order));
        TestSupport.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        if (paid) {
            server.markPaid(order);
        }
        Robolectric.buildActivity(MiniProgramPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        TestSupport.until(() -> TestSupport.logged("Unity", paid ? "RYSDK-支付成功" : "RYSDK-支付失败"));
    }

    private String pending(String order) {
        try (JrttPayDao dao = new JrttPayDao(game); Cursor c = dao.getReadableDatabase().rawQuery(
                "SELECT good_name, good_des FROM jrtt_pay WHERE order_id = ?", new String[]{order})) {
            return c.moveToFirst() ? c.getString(0) + "/" + c.getString(1) : null;
        }
    }

    private Map<String, String> lastReport() {
        List<Map<String, String>> reports = server.calls("report");
        return reports.get(reports.size() - 1);
    }

    @Test
    public void unpaidOrderIsSavedAndFails() throws Exception {
        TestSupport.signIn("payer1", "pw123456");
        GameSDKManager.pay(payJson("")); // no vipLevel: nothing may reach the server
        pay("G21a", false);
        assertEquals(1, server.calls("order").size());
        assertEquals("G21a", server.calls("order").get(0).get("gameOrder"));
        assertEquals("G21a", server.calls("payStatus").get(0).get("order"));
        assertEquals("月卡/月卡", pending("G21a"));
    }

    @Test
    public void paidOrderIsReportedAndCleared() throws Exception {
        TestSupport.signIn("payer2", "pw123456");
        pay("G21b", true);
        assertEquals("月卡/月卡", pending("G21b"));
        TestSupport.until(() -> pending("G21b") == null);
        TestSupport.until(() -> "pay".equals(lastReport().get("event")));
        Map<String, String> report = lastReport();
        assertEquals("G21b", report.get("gameOrder"));
        assertEquals("月卡", report.get("goodName"));
        assertEquals("月卡", report.get("goodDesc"));
        assertEquals("6", report.get("goodPrice"));
        assertEquals("1001", report.get("appId"));
    }

    @Test
    public void registrationSendsRegisterEvent() throws Exception {
        TestSupport.signIn("reporter", "pw123456");
        TestSupport.until(() -> !server.calls("report").isEmpty());
        Map<String, String> report = lastReport();
        assertEquals("register", report.get("event"));
        assertEquals("1", report.get("isRegisterSuccess"));
        assertEquals("1", report.get("channel"));
        assertEquals("游戏", ReportData.getChannelData(game).getAppName());
        assertEquals("1", BaseZHwanCore.isReport);
    }
}
