/*
 * Checks that UserApi's annotated method declarations turn into ApiRequests with the right HTTP
 * method, URL with query, and form or JSON body, and that JsonMapper fills and writes annotated
 * fields. request() finds an interface method by name, builds its ApiServiceMethod against a fixed
 * host and applies the arguments in declaration order. Tests that change the server property
 * depend on restoreSetting to put back what TestEnv had set, since later tests in the same JVM
 * reach their server through it.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserApi declarations → ApiServiceMethod → ApiRequest, and JsonMapper reading responses. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuildingTest {

    /**
     * Takes the first public method with that name, so overloads would be ambiguous; a missing
     * name fails the test with the name as its message.
     */
    private static ApiRequest request(String name, Object... args) {
        for (Method m : UserApi.class.getMethods()) {
            if (m.getName().equals(name)) {
                return new ApiServiceMethod.ServiceMethodBuilder(new ServerConfig("sdk.service.example"), m)
                        .build().buildRequest(args);
            }
        }
        throw new AssertionError(name);
    }

    /** The setting as TestEnv left it: later tests in this JVM talk to the stand-in through it. */
    private final String mServerSetting = System.getProperty(ServerConfig.SERVER_PROPERTY);

    @After
    public void restoreSetting() {
        // Cleared rather than set, since System.setProperty throws NullPointerException for a null
        // value.
        if (mServerSetting == null) {
            System.clearProperty(ServerConfig.SERVER_PROPERTY);
        } else {
            System.setProperty(ServerConfig.SERVER_PROPERTY, mServerSetting);
        }
    }

    @Test
    public void getSendsQueryAndFollowsTheServerSetting() {
        // With no property set, the URL is https on the host given to ServerConfig.
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
        ApiRequest r = request("getUserAgreement", "1.0");
        assertEquals("GET", r.getHttpMethod());
        assertEquals("https://sdk.service.example/api/v1/other/user_agreement/config?cv=1.0", r.getFullUrl());

        // A set property overrides the host, its scheme and its port.
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:9");
        assertEquals("http://127.0.0.1:9/api/v1/other/user_agreement/config?cv=1.0",
                request("getUserAgreement", "1.0").getFullUrl());
    }

    @Test
    public void fieldsGoToAFormBody() {
        // Field values are form-encoded in the body: a space becomes "+" and "&" becomes "%26".
        // The token stays in the query string, and the passwords appear only in the body.
        ApiRequest r = request("changePasswordByOld", "1.0", "ci", "app", "sub", "dev", "old pw", "n&w", "tok");
        assertEquals("POST", r.getHttpMethod());
        assertFalse(r.isJsonBody());
        assertEquals("old_password=old+pw&new_password=n%26w", r.getBody());
        assertTrue(r.getFullUrl().contains("user_token=tok"));
        assertFalse(r.getFullUrl().contains("old_password"));

        ApiRequest t = request("changePasswordByTicket", "1.0", "ci", "app", "sub", "dev", "tok", "T1", "n&w");
        assertEquals("new_password=n%26w", t.getBody());
        assertFalse(t.getFullUrl().contains("new_password"));
    }

    @Test
    public void bodyMakesAJsonBody() throws Exception {
        JSONArray cards = new JSONArray().put("card1");
        // The ints and the JSON array go into a JSON body under their field names; app_orderid is
        // not part of this call's body.
        ApiRequest r = request("closePayment", "1.0", "ci", "app", "sub", "dev", "tok", "o1", 1, 2, 600, 7, cards);
        assertTrue(r.isJsonBody());
        JSONObject body = new JSONObject(r.getBody());
        assertEquals(600, body.getInt("order_price"));
        assertEquals("card1", body.getJSONArray("gift_card_list").getString(0));
        assertFalse(body.has("app_orderid"));
    }

    interface Unannotated {
        /**
         * The second parameter has no annotation, so building must fail.
         */
        @POST("x")
        ResponseMarker<BaseResponse> call(@ParamAlias("a") String a, String b);
    }

    @Test
    public void aParameterWithNoAnnotationFailsTheBuild() throws Exception {
        Method m = Unannotated.class.getMethod("call", String.class, String.class);
        try {
            new ApiServiceMethod.ServiceMethodBuilder(new ServerConfig("sdk.service.example"), m).build();
            fail();
        } catch (RuntimeException e) {
            // The message counts parameters from 1, so the unannotated second one is "parameter
            // #2".
            assertTrue(e.getMessage(), e.getMessage().contains("parameter #2"));
        }
    }

    @Test
    public void jsonMapperFillsFieldsTaggedUnderEveryFormerName() {
        // "orderid" fills orderId, so a field can be read under a name other than its own.
        PayOrderResponse r = JsonMapper.fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":{\"orderid\":\"A1\","
                + "\"productid\":5,\"product_price\":6}}", PayOrderResponse.class);
        assertEquals(0, r.code);
        assertEquals("A1", r.data.orderId);
        assertEquals(5, r.data.productId);
        assertEquals(6.0, r.data.productPrice, 0);

        WechatTicketResponse w = JsonMapper.fromJson("{\"code\":0,\"data\":{\"url\":\"http://q/1.png\","
                + "\"ticket\":\"T9\"}}", WechatTicketResponse.class);
        assertEquals("http://q/1.png", w.getQrcodeUrl());
        assertEquals("T9", w.getWechatTicket());
    }

    static class Shapes {
        @Exported @JsonField("boxed") Integer boxed;
        @Exported @JsonField("text") String text;
        @Exported @JsonField("count") int count;
        @Exported @JsonField("names") List<String> names;
        @Exported @JsonField("ids") ArrayList<Long> ids;
        @Exported @JsonField("last") String last;
    }

    @Test
    public void jsonMapperFitsEachValueToItsFieldOrFailsWhole() {
        // Values are converted to the field's type: the number 12 becomes the string "12" and the
        // string "5" becomes the int 5. Broken JSON gives null, not a half-filled object.
        Shapes s = JsonMapper.fromJson("{\"boxed\":7,\"text\":12,\"count\":\"5\",\"last\":\"x\"}", Shapes.class);
        assertEquals(Integer.valueOf(7), s.boxed);
        assertEquals("12", s.text);
        assertEquals(5, s.count);
        assertEquals("x", s.last);
        assertNull(JsonMapper.fromJson("{\"count\":1,", Shapes.class));
    }

    @Test
    public void jsonMapperReadsAndWritesLists() throws Exception {
        Shapes s = JsonMapper.fromJson("{\"names\":[\"a\",\"b\"],\"ids\":[1,2]}", Shapes.class);
        assertEquals(Arrays.asList("a", "b"), s.names);
        assertEquals(Arrays.asList(1L, 2L), s.ids);

        // A JSON null list becomes an empty list, and reading goes on to the fields after it.
        s = JsonMapper.fromJson("{\"ids\":null,\"last\":\"x\"}", Shapes.class);
        assertTrue(s.ids.isEmpty());
        assertEquals("x", s.last);

        // Writing turns a null list field into an empty array instead of leaving it out.
        s.ids = null;
        assertEquals(0, new JSONObject(JsonMapper.toJson(s)).getJSONArray("ids").length());
    }
}
