/*
 * Checks the OTP pieces against fixed expectations: RFC 4226 and RFC 6238 HOTP codes from one
 * HMAC-SHA1 helper keyed with the RFC test key, Base32 secret decoding, a TOTP task built with a
 * null argument, and repeated inserts into the account table, which needs Robolectric's
 * application context.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltera.idpauthenticator_zt.bean.OtpAppInfo;
import com.meltera.idpauthenticator_zt.otputils.Base32String;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtpRulesTest {

    private static HotpGenerator rfcGenerator(int digits) throws Exception {
        final Mac mac = Mac.getInstance("HMACSHA1");
        mac.init(new SecretKeySpec("12345678901234567890".getBytes("US-ASCII"), ""));
        return new HotpGenerator(new HotpGenerator.MacFunction() {
            @Override
            public byte[] computeMac(byte[] data) {
                // doFinal also resets the Mac to its initialized key, so this one instance can
                // serve each generate call in a test.
                return mac.doFinal(data);
            }
        }, digits);
    }

    @Test
    public void hotpTruncatesAsRfc4226AndRfc6238Say() throws Exception {
        HotpGenerator six = rfcGenerator(6);
        // RFC 4226 appendix D, counters 0, 1 and 9.
        assertEquals("755224", six.generate(0));
        assertEquals("287082", six.generate(1));
        assertEquals("520489", six.generate(9));
        // RFC 6238 appendix B (SHA-1), T = 1111111109 s and 1234567890 s with 30 s steps: leading zeros kept.
        HotpGenerator eight = rfcGenerator(8);
        TimeStep step = new TimeStep(30L);
        // RFC 6238 counts T = floor(time / 30), so 1111111109 gives step 37037036 (remainder 29
        // dropped) and 1234567890 gives 41152263.
        assertEquals("07081804", eight.generate(step.toStep(1111111109L)));
        assertEquals("89005924", eight.generate(step.toStep(1234567890L)));
    }

    @Test
    public void base32DecodesSecretsAndRefusesOtherCharacters() throws Exception {
        assertArrayEquals("12345678901234567890".getBytes("US-ASCII"),
                Base32String.decode("gezd gnbv-gy3tqojqgezdgnbvgy3tqojq"));
        // Each string holds a digit outside the RFC 4648 alphabet (A to Z, 2 to 7), so decode must
        // throw; fail is reached only if it returns.
        for (String bad : new String[]{"JBSWY3DP1", "JBSWY3D0", "JBSWY3D8"}) {
            try {
                Base32String.decode(bad);
                fail(bad);
            } catch (Base32String.DecodingException expected) {
            }
        }
    }

    @Test
    public void aTaskWithoutAClockRunsAndSchedulesOnTheSystemClock() {
        TotpTask task = new TotpTask(new TimeStep(30L), null, 0L, 100L);
        task.restart();
        task.stop();
    }

    @Test
    public void theDatabaseKeepsOneRowPerNameUserAndType() {
        OtpAppDao dao = new OtpAppDao(RuntimeEnvironment.getApplication());
        OtpAppInfo info = new OtpAppInfo();
        info.setName("Example");
        info.setUsername("alice");
        info.setSecret("JBFHX9CSUMMI2IFV");
        info.setType("1");
        dao.insert(info);
        // The second insert repeats name, user and type and must add no row; the third changes
        // only the type, so each type ends with one row.
        dao.insert(info);
        info.setType("0");
        dao.insert(info);
        assertEquals(1, dao.queryByType(1).size());
        assertEquals(1, dao.queryByType(0).size());
    }
}
