/*
 * Checks helper rules under Robolectric: which strings count as mobile numbers or as empty, the
 * MD5 hex output, JsonUtil returning null for JSON of the wrong shape, and SharedPreferenceUtil
 * saving a User and reading it back.
 */
package cn.garredex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garredex.watercar.employee.vo.PushMsg;
import com.garredex.watercar.employee.vo.User;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void mobileNumbers() {
        // Accepted cases are 11 digits starting with 1, with second digits 3, 9 and 5.
        for (String ok : new String[]{"13800000001", "19912345678", "15000000000"}) {
            assertTrue(ok, StringUtils.isMobileNo(ok));
        }
        // Rejected cases: null, empty, second digit 2, 10 and 12 digits, leading 2, a trailing
        // letter, and a leading space.
        for (String bad : new String[]{null, "", "12800000001", "1380000000", "138000000012", "23800000001", "1380000000a", " 13800000001"}) {
            assertFalse(bad, StringUtils.isMobileNo(bad));
        }
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space is not empty, so isEmpty does no trimming.
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void md5OfUtf8Text() {
        // Expected digests are 32 lowercase hex characters. Empty input and Chinese text are
        // covered as well.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5.MD5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.MD5(""));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", Md5.MD5("密码"));
    }

    @Test
    public void jsonOfAnotherShapeIsNull() {
        // Malformed text, an array given for an object type, and an object given for a list type
        // each yield null rather than an exception.
        assertNull(JsonUtil.fromJson("not json {", PushMsg.class));
        assertNull(JsonUtil.fromJson("[1,2]", PushMsg.class));
        assertNull(JsonUtil.fromJson("{\"a\":1}", new TypeToken<List<String>>() {
        }));
        // Missing keys, here content, leave their fields null. The result needs a cast to PushMsg.
        PushMsg msg = (PushMsg) JsonUtil.fromJson("{\"userId\":\"1\",\"title\":\"t\"}", PushMsg.class);
        assertEquals("1", msg.getUserId());
        assertEquals("t", msg.getTitle());
    }

    @Test
    public void objectSavedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored under the key yet, so readObject gives null.
        assertNull(SharedPreferenceUtil.readObject(context, "user_info"));
        User user = (User) JsonUtil.fromJson("{\"id\":\"7\",\"realName\":\"张伟\"}", User.class);
        // Phone is set after parsing, which checks that a field changed through the setter
        // survives the round trip.
        user.setPhone("13800000001");
        SharedPreferenceUtil.saveObject(context, "user_info", user);
        // The object is read back under the same key and compared field by field.
        User back = (User) SharedPreferenceUtil.readObject(context, "user_info");
        assertEquals("7", back.getId());
        assertEquals("张伟", back.getRealName());
        assertEquals("13800000001", back.getPhone());
    }
}
